/*
 * Shows the build options (layout designs) of one product variant in a grid and forwards the
 * tapped option to the next step. On resume, a Loader handed to AppUtils.startThread reads the
 * product ID and variant SKU from the intent, queues product, variant and build-info requests on
 * one RequestBatch and starts it; the callbacks write product, productVariant and buildOptions
 * straight into the activity's fields. LoaderBatch.onFinish checks that all three are present,
 * sets dataFetched and calls configureStep, which picks the step text and column count by product
 * and builds the grid. A grid tap stores the option name and calls returnResult, which packs
 * product ID, SKU and that single name into an Intent for PIOActivity.startNextStep.
 */
package print.io;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import java.util.List;

import print.io.beans.Product;
import print.io.beans.producttemplate.ProductBuildOption;
import print.io.beans.productvariants.ProductVariant;
import print.io.beans.response.ProductsResponse;
import print.io.beans.response.ProductVariantsResponse;
import print.io.beans.response.ProductBuildInfoResponse;

import unnamed.Analytics;
import unnamed.DialogUtils;
import unnamed.Logger;
import unnamed.ProductGridAdapter;
import unnamed.RequestBatch;
import unnamed.AppUtils;
import unnamed.AddressService;
import unnamed.StringUtils;
import unnamed.DialogRequest;

/**
 *         This is a class which displays design options of a product.
 */
public class ActivityChooseGridLayout extends ActivitySideMenu {

	/**
	 * Static so the static nested Loader, LoaderBatch and callbacks can log through it without an
	 * activity instance.
	 */
	static final Logger log = new Logger(ActivityChooseGridLayout.class);

	/**
	 * Batch of the current load; each Loader run cancels the previous one before replacing it, and
	 * onPause cancels it too.
	 */
	RequestBatch dataFetcher;
	/**
	 * Set only by LoaderBatch.onFinish after every data check passes; onNewIntent clears it so the
	 * next onResume loads again.
	 */
	boolean dataFetched;

	/**
	 * These three are filled by the response callbacks; onFinish requires all of them non-null
	 * (and buildOptions non-empty) before configureStep reads them.
	 */
	ProductVariant productVariant;
	Product product;
	List<ProductBuildOption> buildOptions;

	private GridView gridView;
	private TextView stepText;

	private ProductGridAdapter adapter;

	/**
	 * Name of the tapped option, set by the grid listener just before returnResult sends it.
	 */
	private String selectedOptionName;

	/**
	 * Passed to ProductGridAdapter; configureStep sets it true only for wall calendars.
	 */
	private boolean photoStepOne;

	/**
	 * Upper bound for the grid's columns, set by configureStep to 4 or to 2 for flat cards and
	 * wall calendars; setupGrid may lower it further.
	 */
	private int columnCount;

	//-----------------------------------------------------------------------------------------
	// Private methods

	private void loadDataIfNeeded () {
		// Once data is in place, later resumes keep the built grid instead of fetching again.
		if (dataFetched) return;
		// Loader does the intent checks and starts the batch; results reach the screen only
		// through LoaderBatch.onFinish.
		AppUtils.startThread(new Loader(this));
	}

	@SuppressLint("NewApi")
	private void setupGrid () {

		// Adjust columns to not exceed the number of items.
		int columnCount = (buildOptions.size() >= this.columnCount) ? this.columnCount : buildOptions.size();

		// E.g. with a limit of 4, three options give 3 columns in one row and seven options give 4
		// columns over two rows.
		gridView.setNumColumns(columnCount);
		// The adapter receives the same effective column count and the photoStepOne flag chosen by
		// configureStep.
		adapter = new ProductGridAdapter(this, buildOptions, 0, columnCount, photoStepOne);
		gridView.setAdapter(adapter);

	}

	private void returnResult () {
		Intent intent = new Intent();

		intent.putExtra("PRODUCT_ID", product.getId());
		intent.putExtra("PRODUCT_VARIANT_SKU", productVariant.getSku());
		// Sent as a one-element list, the same extra the two-list screen fills with one or two
		// names.
		intent.putExtra("PRODUCT_BUILD_OPTION_NAMES", AppUtils.listOf(selectedOptionName));

		PIOActivity.startNextStep(this, intent);
	}


	//-----------------------------------------------------------------------------------------
	// Step setup

	protected void configureStep () {
		// configureStep runs only from LoaderBatch.onFinish, so product is non-null here.
		Analytics.getInstance(this).trackScreen("Steps - Choose Grid Layout:" + product.getName());
		// The defaults are reset on every call so a reload for another product does not keep the
		// previous product's 2 columns or photo-step flag.
		columnCount = 4;
		photoStepOne = false;

		// Acrylic, metal and wood prints
		if (product.getId() == Constants.ProductIds.ACRYLIC_PRINTS || product.getId() == Constants.ProductIds.METAL_PRINTS || product.getId() == Constants.ProductIds.WOOD_PRINTS) {
			stepText.setText(Html.fromHtml(getResources().getString(R.string.step_3_choose_photo_layout_design)));
		}

		// Shower curtains, beach bags, mousepads (step 1)
		else if (product.getId() == Constants.ProductIds.SHOWER_CURTAINS || product.getId() == Constants.ProductIds.BEACH_BAGS || product.getId() == Constants.ProductIds.MOUSEPADS) {
			stepText.setText(Html.fromHtml(getResources().getString(R.string.step_1_choose_photo_layout_design)));
		}

		else if (product.getId() == Constants.ProductIds.THROW_PILLOWS || product.getId() == Constants.ProductIds.ACRYLIC_BLOCKS) {
			stepText.setText(Html.fromHtml(getResources().getString(R.string.step_2_choose_photo_layout_design)));
		}

		// Flat cards
		else if (product.getId() == Constants.ProductIds.FLAT_CARDS) {
			stepText.setText(Html.fromHtml(getResources().getString(R.string.step_3_choose_photo_layout_design)));
			columnCount = 2;
		}

		// Wall Calendar
		else if (product.getId() == Constants.ProductIds.WALL_CALENDARS) {
			stepText.setText(Html.fromHtml(getResources().getString(R.string.step_1_choose_photo_layout_design)));
			columnCount = 2;
			photoStepOne = true;
		}

		// Products matching no branch keep the layout's own step text, 4 columns and photoStepOne
		// false.
		setupGrid();
	}

	@Override protected void onNewIntent (Intent intent) {
		super.onNewIntent(intent);
		// The reload reads the product ID from getIntent, so the new intent must replace it.
		setIntent(intent);
		// Forces onResume to run a new Loader for the product in the new intent.
		dataFetched = false;
	}

	@Override public void onPause () {
		super.onPause();
		// A load cancelled here leaves dataFetched false, so the next onResume starts a new
		// Loader.
		if (dataFetcher != null) dataFetcher.cancel();
	}

	@Override public void onResume () {
		super.onResume();
		loadDataIfNeeded();
	}

	@Override public void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The next step's OK result closes this screen too and passes RESULT_OK further back.
		if (requestCode == PIOActivity.REQUEST_CODE && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	//-----------------------------------------------------------------------------------------------
	// Public methods

	@Override
	public void onClickHelp (View view) {
		// Canvas text and title are the fallback for any product not listed below.
		String helpText = getString(R.string.help_text_canvas_choose_options_2);
		String title = getString(R.string.canvas_title);

		int productId = product.getId();
		if (productId == Constants.ProductIds.WOOD_PRINTS) {
			helpText = getString(R.string.help_product_wood_prints_step_3_4);
			title = getString(R.string.wood_prints_title);
		} else if (productId == Constants.ProductIds.SHOWER_CURTAINS) {
			helpText = getString(R.string.help_product_shower_curtain_step_1_2);
			title = getString(R.string.shower_curtain_title);
		} else if (productId == Constants.ProductIds.PHONE_CASES) {
			helpText = getString(R.string.pop_up_choose_options_step_1_2);
			title = getString(R.string.phone_case_title);
		} else if (productId == Constants.ProductIds.ACRYLIC_BLOCKS) {
			helpText = getString(R.string.help_product_acrilic_block_step_3_4);
			title = getString(R.string.acrylic_block_title);
		} else if (productId == Constants.ProductIds.BEACH_BAGS) {
			helpText = getString(R.string.help_product_beach_bag_step_1_2);
			title = getString(R.string.beach_bag_title);
		} else if (productId == Constants.ProductIds.METAL_PRINTS) {
			helpText = getString(R.string.help_product_metal_print_step_3_4);
			title = getString(R.string.metal_prints_title);
		} else if (productId == Constants.ProductIds.ACRYLIC_PRINTS) {
			helpText = getString(R.string.help_product_acrylic_print_step_3_4);
			title = getString(R.string.acrylic_prints_title);
		} else if (productId == Constants.ProductIds.MOUSEPADS) {
			helpText = getString(R.string.help_product_mousepad_step_1_2);
			title = getString(R.string.mousepad_title);
		} else if (productId == Constants.ProductIds.FLAT_CARDS) {
			helpText = getString(R.string.help_product_flat_cards_step_1_2);
			title = getString(R.string.flat_cards_title);
		} else if (productId == Constants.ProductIds.WALL_CALENDARS) {
			helpText = getString(R.string.help_product_wall_calendars_step_1);
			title = getString(R.string.wall_calendars_title);
		}
		DialogUtils.showTitledInfoDialog(this, helpText, title);
	}

	public void onClickBack (View view) {
		onBackPressed();
	}

	@Override
	public void onCreate (Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_choose_grid_layout);

		stepText = (TextView) findViewById(R.id.textview_step_2);
		gridView = (GridView) findViewById(R.id.gridview_phone_case);

		// A tap both highlights the cell and moves on at once; there is no separate confirm
		// action.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            private View selectedView;

            public void onItemClick (AdapterView<?> parent, View view, int position, long id) {

				AppUtils.setBackgroundResourceKeepPadding(view, R.drawable.bg_blue_phone_type);

                // The old highlight is cleared only when a different cell is tapped; tapping the
                // same cell again keeps it highlighted.
                if (selectedView != null && selectedView != view) {
                    selectedView.setBackgroundColor(Color.TRANSPARENT);
                }
                selectedView = view;
                // position indexes buildOptions directly because the adapter was built from that
                // same list.
                selectedOptionName = buildOptions.get(position).getName();
				returnResult();
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/**
	 * Keeps the intent values read in run so the response callbacks can match products and
	 * variants against them.
	 */
	static class Loader implements Runnable {

		int					productId;
		String				variantSku;

		final ActivityChooseGridLayout activity;

		Loader(ActivityChooseGridLayout activity)
		{
			this.activity = activity;
		}

		@Override
		public void run() {
			// incrementProgress and decrementProgress bracket the checks and batch setup below.
			activity.incrementProgress();
			// An earlier batch is cancelled and awaitLoaderThread called before a new batch
			// replaces dataFetcher.
			if (activity.dataFetcher != null)
				activity.dataFetcher.cancel();
			activity.awaitLoaderThread();

			// Extract local data.
			boolean skipped = activity.getIntent()
					.getBooleanExtra(
							"PRODUCT_OPTIONS_SKIPPED", false);
			// getIntExtra yields the default -1 when PRODUCT_ID is absent, which ends the screen
			// below.
			productId = activity.getIntent().getIntExtra(
					"PRODUCT_ID", -1);
			if (productId == -1) {
				ActivityChooseGridLayout.log
						.warn("Product ID must be defined for this activity.");
				activity.finish();
				return;
			}

			variantSku = activity.getIntent().getStringExtra(
					"PRODUCT_VARIANT_SKU");

			// PRODUCT_OPTIONS_SKIPPED true means no variant was chosen earlier: a missing SKU is
			// then allowed and FirstVariantCallback picks the variant instead.
			if (!skipped && StringUtils.isEmpty(variantSku)) {
				ActivityChooseGridLayout.log
						.warn("Product variant SKU must be defined.");
				activity.finish();
				return;
			}

			/*
			 * Prepare batch.
			 */
			activity.dataFetcher = new LoaderBatch(this, activity);

			// Every load is added to the batch before the batch is started.
			AddressService.getAllProducts(activity.dataFetcher,
					activity, new ProductListCallback(this));

			// load
			if (!skipped) {
				// With the SKU known, variants and build info are requested side by side in the
				// same batch.
				AddressService.getProductVariants(productId,
						activity.dataFetcher, activity,
						new VariantsCallback(this));
				AddressService.getProductBuildInfo(variantSku,
						activity.dataFetcher, activity,
						new BuildInfoCallback(this));
			} else {
				// Without a SKU the build-info request can only be queued once
				// FirstVariantCallback knows the first variant.
				AddressService.getProductVariants(productId,
						activity.dataFetcher, activity,
						new FirstVariantCallback(this));
			}
			// start() sends the queued requests; LoaderBatch.onFinish then checks what the
			// callbacks stored.
			activity.dataFetcher.start();
			activity.decrementProgress();
		}
	}

	/**
	 * Batch whose completion hook validates the loaded fields and configures the screen, and whose
	 * reset hook closes it.
	 */
	static class LoaderBatch extends RequestBatch {

		LoaderBatch(Loader owner,
				ActivitySideMenu activity)
		{
			super(activity);
			this.owner = owner;

		}

		final Loader owner;

		/**
		 * Any missing piece shows an API error and leaves dataFetched false, so the screen stays
		 * unconfigured until a later resume loads again.
		 */
		@Override
		public void onFinish() {

			// check if data is loaded
			if (owner.activity.product == null
					|| owner.activity.productVariant == null
					|| AppUtils.isCollectionEmpty(owner.activity.buildOptions)) {
				// Some data is missing.
				ActivityChooseGridLayout.log
						.warn("Something was not fetched by batch API call.");
				DialogUtils
						.showApiError(owner.activity);
				return;
			}

			ActivityChooseGridLayout.log
					.info("Data fetched successfully.");
			owner.activity.dataFetched = true;// loaded
			owner.activity.configureStep();// initialize step
		}

		/**
		 * A reset of the batch finishes the activity rather than retrying.
		 */
		@Override
		public void onReset() {
			owner.activity.finish();
		}
	}

	/**
	 * Picks the requested product out of the product list.
	 */
	static class ProductListCallback extends DialogRequest<ProductsResponse> {

		final Loader owner;

		ProductListCallback(Loader owner)
		{
			this.owner = owner;
		}

		@Override
		public void onResponse(ProductsResponse response) {
			// Null when no product has this id; the batch's onFinish then reports an error.
			owner.activity.product = Product.findById(response.getProducts(), owner.productId);
		}
	}

	/**
	 * Picks the variant of PRODUCT_VARIANT_SKU; its build info is loaded alongside by
	 * BuildInfoCallback.
	 */
	static class VariantsCallback extends DialogRequest<ProductVariantsResponse> {

		final Loader owner;

		VariantsCallback(Loader owner)
		{
			this.owner = owner;
		}

		@Override
		public void onResponse(ProductVariantsResponse response) {
			// Null for an unknown SKU; the batch's onFinish then reports an error.
			owner.activity.productVariant = ProductVariant.findBySku(response.getProductVariants(), owner.variantSku);
		}
	}

	/**
	 * Keeps the build options (the layouts shown in the grid) of the chosen variant.
	 */
	static class BuildInfoCallback extends DialogRequest<ProductBuildInfoResponse> {

		final Loader owner;

		BuildInfoCallback(Loader owner)
		{
			this.owner = owner;
		}

		@Override
		public void onResponse(ProductBuildInfoResponse response) {
			// A null or empty list makes the batch's onFinish report an error.
			owner.activity.buildOptions = response.getOptions();
		}
	}

	/**
	 * With the product details skipped there is no SKU: takes the first variant and queues its build
	 * info in the same batch.
	 */
	static class FirstVariantCallback extends DialogRequest<ProductVariantsResponse> {

		final Loader owner;

		FirstVariantCallback(Loader owner)
		{
			this.owner = owner;
		}

		@Override
		public void onResponse(ProductVariantsResponse response) {
			// An empty list leaves productVariant unset, and the batch's onFinish reports an error.
			if (response.getProductVariants().isEmpty()) return;
			// The first variant is taken as the default; the check above guarantees the list has
			// one.
			owner.activity.productVariant = response.getProductVariants().get(0);
			// The build-info request joins the same dataFetcher batch, so onFinish can see
			// buildOptions from it.
			AddressService.getProductBuildInfo(owner.activity.productVariant.getSku(),
					owner.activity.dataFetcher, owner.activity,
					new BuildInfoCallback(owner));
		}
	}
}
