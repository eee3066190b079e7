/*
 * Shows two lists of the same build options for a product variant, the second led by a
 * solid-background tile, and forwards both choices to the next step. On resume a Loader checks
 * PRODUCT_ID and PRODUCT_VARIANT_SKU from the intent, queues product, variant and build-info
 * requests on one RequestBatch, and LoaderBatch.onFinish calls configureStep once all three
 * results are present. configureStep resets the selection state and populateLists inflates one
 * tile per option into each list, tagging each tile with its index into buildOptions. Both click
 * listeners store the chosen name in selectedOptionNames and call returnResult, which sends the
 * intent only once a tile is selected in each list.
 */
package print.io;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import print.io.beans.Product;
import print.io.beans.producttemplate.ProductBuildOption;
import print.io.beans.productvariants.ProductVariant;
import print.io.beans.response.ProductsResponse;
import print.io.beans.response.ProductVariantsResponse;
import print.io.beans.response.ProductBuildInfoResponse;
import print.io.imageloader.MyImageView;

import unnamed.Analytics;
import unnamed.DialogUtils;
import unnamed.ImageLoader;
import unnamed.Logger;
import unnamed.RequestBatch;
import unnamed.StringUtils;
import unnamed.AppUtils;
import unnamed.AddressService;
import unnamed.DialogRequest;

/**
 *         This is a class which displays design options of a product.
 */
public class ActivityChooseGridLayoutTwoScollViews extends ActivitySideMenu {

	/**
	 * Static so the static nested Loader, LoaderBatch and callbacks can log through it.
	 */
	static final Logger log = new Logger(ActivityChooseGridLayoutTwoScollViews.class);

	/**
	 * Batch of the current load; cancelled in onPause and before each new Loader run replaces it.
	 */
	RequestBatch dataFetcher;
	/**
	 * Set only by LoaderBatch.onFinish after the data checks pass; onNewIntent clears it.
	 */
	boolean dataFetched;

	ProductVariant productVariant;
	Product product;
	/**
	 * Filled by BuildInfoCallback; both lists show this same set of options.
	 */
	List<ProductBuildOption> buildOptions;
	/**
	 * Two slots after configureStep: index 0 for the first list, index 1 for the second, where an
	 * empty string stands for the solid background.
	 */
	private List<String> selectedOptionNames;

	private TextView stepTwoText;
	private View stepTwoDummy;
	private TextView stepThreeText;
	private View stepThreeDummy;

	private LinearLayout shapeOneLayout;
	private LinearLayout shapeTwoLayout;

	/**
	 * Highlighted tile in each list; both must be non-null before returnResult sends anything, and
	 * configureStep clears both.
	 */
	private View selectedFirstView;
	private View selectedSecondView;
	/**
	 * A third of the screen width, e.g. 1080 px gives 360; passed to ImageLoader.displayDefault
	 * for every option tile.
	 */
	private int itemWidth;

	//-----------------------------------------------------------------------------------------
	// Private methods
	private void setStepsVisible (boolean visible) {
		// Shows or hides step 3's title, spacer and second list, so step-by-step mode can reveal
		// the second list only after a first pick.
		AppUtils.setViewsVisible(visible, findViewById(R.id.textview_step_3), findViewById(R.id.view_dummy_4), findViewById(R.id.layout_choose_shape_2));
	}

	private View.OnClickListener firstOptionListener = new View.OnClickListener() {
		@Override
		public void onClick (View view) {

			// The previous tile is cleared even when the same one is tapped again; it is
			// highlighted again just below.
			if (selectedFirstView != null) selectedFirstView.setBackgroundColor(Color.TRANSPARENT);
			selectedFirstView = view;
			AppUtils.setBackgroundResourceKeepPadding(view, R.drawable.bg_blue_phone_type);

			// Activate next step
			if (PIO.getConfig().isStepByStep()) setStepsVisible(true);

			// The tag is the buildOptions index set in populateLists.
			int position = (Integer) view.getTag();
			selectedOptionNames.set(0, buildOptions.get(position).getName());
			// Returns without sending until the second list also has a selection.
			returnResult();
		}
	};

	private View.OnClickListener secondOptionListener = new View.OnClickListener() {
		@Override
		public void onClick (View view) {

			if (selectedSecondView != null) selectedSecondView.setBackgroundColor(Color.TRANSPARENT);
			selectedSecondView = view;
			AppUtils.setBackgroundResourceKeepPadding(view, R.drawable.bg_blue_phone_type);

			int position = (Integer) view.getTag();
			// -1 tags the solid-background tile placed ahead of the option tiles.
			if (position >= 0) {
				selectedOptionNames.set(1, buildOptions.get(position).getName());
			} else {
				selectedOptionNames.set(1, ""); // Solid background is selected.
			}
			returnResult();
		}
	};


	private void loadDataIfNeeded () {
		// Once data is in place, later resumes keep the built lists instead of fetching again.
		if (dataFetched) return;
		AppUtils.startThread(new Loader(this));
	}

	//-----------------------------------------------------------------------------------------
	// Step setup

	final void configureStep () {
		// Runs only from LoaderBatch.onFinish, after product, productVariant and buildOptions were
		// checked.
		Analytics.getInstance(this).trackScreen("Steps - Choose Grid Layout Two ScrollViews:" + product.getName());
		// Throw pillows
		if (product.getId() == Constants.ProductIds.THROW_PILLOWS) {
			final Spanned secondStepHtml = Html.fromHtml(getResources().getString(R.string.step_2_throw_pillow));
			final Spanned thirdStepHtml = Html.fromHtml(getResources().getString(R.string.step_3_throw_pillow));
			stepTwoText.setText(secondStepHtml);
			AppUtils.setViewsVisible(true, stepTwoDummy);
			stepThreeText.setText(thirdStepHtml);
			AppUtils.setViewsVisible(true, stepThreeDummy);
		}

		// Fresh selection state on each configuration, so a reload never sends choices made for
		// the previous product.
		selectedOptionNames = AppUtils.listOf("", "");

		selectedFirstView = null;
		selectedSecondView = null;

		populateLists();
	}

	@Override public void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == PIOActivity.REQUEST_CODE && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	private void populateLists () {

		// Clearing first keeps a reload from appending a second set of tiles to each list.
		shapeOneLayout.removeAllViews();
		shapeTwoLayout.removeAllViews();

		// Populating first layout.
		for (int i = 0; i < buildOptions.size(); i++) {
			// Inflated without attaching, so each tile is added explicitly with addView after it
			// is set up.
			View view = inflater.inflate(R.layout.list_item_throw_pillow, shapeOneLayout, false);
			MyImageView image = (MyImageView) view.findViewById(R.id.imageview_phone_case);
			TextView text = (TextView) view.findViewById(R.id.textview_phone_photos_count);
			image.setLoadingView(view.findViewById(R.id.progress));
			ImageLoader.displayDefault(this, buildOptions.get(i).getImageUrl(), image, 0, itemWidth, null);

			// The photo count comes from the option's first space; e.g. 2 image layers gives the
			// plural Photos string for 2.
			int number = buildOptions.get(i).getSpaceResponses().get(0).getImageLayersCount();
			text.setText(getResources().getQuantityString(R.plurals.Photos, number, number));

			// Tag i links the tile back to buildOptions for firstOptionListener.
			view.setTag(i);
			view.setOnClickListener(firstOptionListener);

			shapeOneLayout.addView(view);
		}

		// Populating second layout.
		// Print solid background first.
		View view = inflater.inflate(R.layout.list_item_throw_pillow, shapeTwoLayout, false);
		// The solid tile shows a bundled drawable, so its loading indicator is hidden at once.
		view.findViewById(R.id.progress).setVisibility(View.GONE);
		ImageView image = (ImageView) view.findViewById(R.id.imageview_phone_case);
		image.setImageResource(R.drawable.throw_pillow_solid);
		TextView text = (TextView) view.findViewById(R.id.textview_phone_photos_count);
		text.setText(R.string.solid_background);
		view.setTag(-1);
		view.setOnClickListener(secondOptionListener);
		shapeTwoLayout.addView(view);

		// Populate the rest.
		for (int i = 0; i < buildOptions.size(); i++) {
			View view1 = inflater.inflate(R.layout.list_item_throw_pillow, shapeTwoLayout, false);
			MyImageView image1 = (MyImageView) view1.findViewById(R.id.imageview_phone_case);
			TextView text1 = (TextView) view1.findViewById(R.id.textview_phone_photos_count);
			image1.setLoadingView(view1.findViewById(R.id.progress));
			ImageLoader.displayDefault(this, buildOptions.get(i).getImageUrl(), image1, 0, itemWidth, null);

			int number = buildOptions.get(i).getSpaceResponses().get(0).getImageLayersCount();
			text1.setText(getResources().getQuantityString(R.plurals.Photos, number, number));

			view1.setTag(i);
			view1.setOnClickListener(secondOptionListener);
			shapeTwoLayout.addView(view1);
		}
	}

	private void returnResult () {
		// Not all options are selected.
		if (selectedSecondView == null || selectedFirstView == null) return;

		// An empty second option is left out.
		ArrayList<String> names = new ArrayList<String>(selectedOptionNames);
		// E.g. ["Layout A", ""] is sent as ["Layout A"], while ["Layout A", "Layout B"] is sent as
		// is.
		if (StringUtils.isEmpty(names.get(1))) names.remove(1);

		Intent intent = new Intent();

		intent.putExtra("PRODUCT_ID", product.getId());
		intent.putExtra("PRODUCT_VARIANT_SKU", productVariant.getSku());
		intent.putExtra("PRODUCT_BUILD_OPTION_NAMES", names);

		// The next step's OK result returns through onActivityResult, which closes this screen
		// with RESULT_OK too.
		PIOActivity.startNextStep(this, intent);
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

	//-----------------------------------------------------------------------------------------------
	// Public methods

	@Override
	public void onClickHelp (View view) {
		// Canvas text and title are the fallback when the product is not a throw pillow.
		String helpText = getString(R.string.help_text_canvas_choose_options_2);
		String title = getString(R.string.canvas_title);

		if (product.getId() == Constants.ProductIds.THROW_PILLOWS) {
			helpText = getString(R.string.help_product_throw_pillow_step_3_4);
			title = getString(R.string.throw_pillow_title);
		}

		DialogUtils.showTitledInfoDialog(this, helpText, title);
	}

	public void onClickBack (View view) {
		onBackPressed();
	}

	@Override
	public void onCreate (Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_choose_grid_layout_two_scoll_views);

		// Prevent keyboard popup.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Computed once here from the screen width and used for every tile in populateLists.
		itemWidth = AppUtils.getScreenWidth(this) / 3;

		stepTwoText = (TextView) findViewById(R.id.textview_step_2);
		stepTwoDummy = findViewById(R.id.view_dummy_3);
		stepThreeText = (TextView) findViewById(R.id.textview_step_3);
		stepThreeDummy = findViewById(R.id.view_dummy_4);
		shapeOneLayout = (LinearLayout) findViewById(R.id.linearlayout_choose_shape_1);
		shapeTwoLayout = (LinearLayout) findViewById(R.id.linearlayout_choose_shape_2);

		// No help in this activity.
		findViewById(R.id.layout_help).setVisibility(View.GONE);

		// In step-by-step mode the second list starts hidden until firstOptionListener shows it.
		if (PIO.getConfig().isStepByStep()) setStepsVisible(false);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/**
	 * Unlike the grid screen's Loader there is no skipped-options path here: a variant SKU is
	 * always required.
	 */
	static class Loader implements Runnable {

		int							productId;
		String						variantSku;

		final ActivityChooseGridLayoutTwoScollViews	activity;

		Loader(
				ActivityChooseGridLayoutTwoScollViews activity)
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
			productId = activity.getIntent().getIntExtra(
					"PRODUCT_ID", -1);
			// getIntExtra yields the default -1 when PRODUCT_ID is absent, which ends the screen.
			if (productId == -1) {
				ActivityChooseGridLayoutTwoScollViews.log
						.warn("Product ID must be defined for this activity.");
				activity.finish();
				return;
			}

			variantSku = activity.getIntent().getStringExtra(
					"PRODUCT_VARIANT_SKU");

			// A missing or empty SKU also ends the screen, since both the variant lookup and the
			// build-info request need it.
			if (StringUtils.isEmpty(variantSku)) {
				ActivityChooseGridLayoutTwoScollViews.log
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
			AddressService.getProductVariants(productId,
					activity.dataFetcher, activity,
					new VariantsCallback(this));
			// With the SKU known, build info is requested in the same batch as the variants rather
			// than after them.
			AddressService.getProductBuildInfo(variantSku,
					activity.dataFetcher, activity,
					new BuildInfoCallback(this));
			// start() sends the queued requests; LoaderBatch.onFinish then checks what the
			// callbacks stored.
			activity.dataFetcher.start();
			activity.decrementProgress();
		}
	}

	static class LoaderBatch extends RequestBatch {

		LoaderBatch(Loader owner,
				ActivitySideMenu activity)
		{
			super(activity);
			this.owner = owner;
		}

		final Loader owner;

		/**
		 * Any missing piece shows an API error and leaves dataFetched false, so the lists stay
		 * empty until a later resume loads again.
		 */
		@Override
		public void onFinish() {

			// check if data is loaded
			if (owner.activity.product == null
					|| owner.activity.productVariant == null
					|| AppUtils.isCollectionEmpty(owner.activity.buildOptions)) {
				// Some data is missing.
				ActivityChooseGridLayoutTwoScollViews.log
						.warn("Something was not fetched by batch API call.");
				DialogUtils
						.showApiError(owner.activity);
				return;
			}

			ActivityChooseGridLayoutTwoScollViews.log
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
	 * Keeps the build options (the front and back layouts) of the chosen variant.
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
}
