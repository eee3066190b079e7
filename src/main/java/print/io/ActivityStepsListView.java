/*
 * Shows the size step for a print product: a row of option tiles (type or material) above a list
 * of variants, or only the size list for canvas. On resume, Loader fetches the product list and
 * the product's variants in one RequestBatch. The two callbacks write product, variants and
 * productOptions into the activity, and LoaderBatch.onFinish checks all three before updateSteps
 * fills the screen. Tapping a tile filters and sorts the variant list, and tapping a variant
 * passes the product id and SKU to the next step. dataLoaded prevents repeat loads until a new
 * intent arrives.
 */
package print.io;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import print.io.beans.CaseStyle;
import print.io.beans.Product;
import print.io.beans.productvariants.Option;
import print.io.beans.productvariants.ProductOption;
import print.io.beans.productvariants.ProductVariant;
import print.io.beans.response.ProductsResponse;
import print.io.beans.response.ProductVariantsResponse;
import print.io.imageloader.MyImageView;

import unnamed.VariantListAdapter;
import unnamed.Logger;
import unnamed.RequestBatch;
import unnamed.AppUtils;
import unnamed.Analytics;
import unnamed.ImageLoader;
import unnamed.DialogUtils;
import unnamed.AddressService;
import unnamed.DialogRequest;

public class ActivityStepsListView extends ActivitySideMenu
{
	static final Logger logger = new Logger(ActivityStepsListView.class);

	/**
	 * Batch of the current load. Each Loader run cancels the previous batch before replacing it,
	 * and onPause cancels it as well.
	 */
	RequestBatch batchTask;
	/**
	 * Set by LoaderBatch.onFinish once all data has arrived, so later onResume calls skip
	 * reloading; onNewIntent clears it.
	 */
	boolean dataLoaded;

	private TextView textStep1;
	private View layoutChooseShape;
	private View viewDummy1;
	private TextView textStep2;
	private ListView listView;

	Product product;
	/**
	 * Name of the product option whose values become tiles. updateSteps sets it only for the print
	 * type and print material products.
	 */
	private String optionName;
	private int itemWidth;

	private VariantListAdapter adapter;
	/**
	 * Filled by VariantsCallback; LoaderBatch.onFinish requires both lists to be non-empty before
	 * the screen is built.
	 */
	List<ProductVariant> variants;
	List<ProductOption> productOptions;

	/**
	 * Variant from the last tapped row; openProductVariant reads its SKU.
	 */
	private ProductVariant selectedVariant;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_steps_listview);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// A quarter of the screen width, used as the size requested for remote tile images; for
		// example, a 1080 px wide screen gives 270.
		itemWidth = AppUtils.getScreenWidth(this) / 4;
		textStep1 = (TextView) findViewById(R.id.textview_step_1);
		layoutChooseShape = findViewById(R.id.layout_choose_shape);
		viewDummy1 = findViewById(R.id.view_dummy_1);
		textStep2 = (TextView) findViewById(R.id.textview_step_2);
		listView = (ListView) findViewById(R.id.listview_choose_size);
		listView.setOnItemClickListener(variantClickListener);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// Plays the slide-out-to-the-right transition instead of the default one when going back.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public void onClickHelp(View view)
	{
		String helpTitle = getString(R.string.canvas_title);
		String helpMessage = getString(R.string.help_text_canvas_choose_options_1);
		// Help defaults to the canvas text; only the product ids listed below replace it. Until the
		// product has loaded there is no id (-1), and the default shows.
		int productId = product != null ? product.getId() : -1;
		if (productId == Constants.ProductIds.WOOD_PRINTS)
		{
			helpTitle = getString(R.string.wood_prints_title);
			helpMessage = getString(R.string.help_product_wood_prints_step_1_2);
		}
		else if (productId == Constants.ProductIds.METAL_PRINTS)
		{
			helpTitle = getString(R.string.metal_prints_title);
			helpMessage = getString(R.string.help_product_metal_prints_step_1_2);
		}
		else if (productId == Constants.ProductIds.ACRYLIC_PRINTS)
		{
			helpTitle = getString(R.string.acrylic_prints_title);
			helpMessage = getString(R.string.help_product_acrylic_print_step_1_2);
		}
		else if (productId == Constants.ProductIds.FRAMED_PRINTS)
		{
			helpTitle = getString(R.string.framed_prints_title);
			helpMessage = getString(R.string.help_product_frame_print_step_1_2);
		}
		else if (productId == Constants.ProductIds.PRINT_MATERIAL_PRODUCT)
		{
			// default help text
		}
		else if (productId == Constants.ProductIds.CANVAS)
		{
			// default help text
		}
		DialogUtils.showTitledInfoDialog(this, helpMessage, helpTitle);
	}

	public void onClickBack(View view)
	{
		onBackPressed();
	}

	private View.OnClickListener optionClickListener = new View.OnClickListener()
	{
		// Tile currently highlighted. Its background is cleared when another tile is picked, while
		// tapping the same tile again keeps it highlighted.
		private View selectedView;

		@Override
		public void onClick(View view)
		{
			AppUtils.setBackgroundResourceKeepPadding(view, R.drawable.bg_blue_phone_type);
			if (selectedView != null && selectedView != view)
			{
				selectedView.setBackgroundColor(Color.TRANSPARENT);
			}
			selectedView = view;

			// filter for selected value
			incrementProgress();
			Option option = (Option) view.getTag();
			decrementProgress();
			// The Option comes from the tag that showShapeOptions set on the tile. Filtering runs
			// only while isActivityResumed is true, and a tile without an Option shows the retry
			// dialog instead.
			if (isActivityResumed())
			{
				if (option == null)
				{
					DialogUtils.showRetryDialog(ActivityStepsListView.this);
					return;
				}
				// Sorts by the option named Print Size, a name that is also handed to the adapter.
				filterVariantsByOption(option, "Print Size");
			}
		}
	};

	private AdapterView.OnItemClickListener variantClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			view.setSelected(true);
			// The item at the tapped position is a ProductVariant from the filtered list the
			// adapter was built with.
			selectedVariant = (ProductVariant) parent.getItemAtPosition(position);
			openProductVariant();
		}
	};

	private void openProductVariant()
	{
		// The next step receives the product id and the chosen variant's SKU; its outcome comes
		// back through onActivityResult.
		Intent intent = new Intent();
		intent.putExtra("PRODUCT_ID", product.getId());
		intent.putExtra("PRODUCT_VARIANT_SKU", selectedVariant.getSku());
		PIOActivity.startNextStep(this, intent);
	}

	/**
	 * Rebuilds the list adapter from variants, keeping those that have an option whose value
	 * equals the chosen option's value, or all variants when option is null. The sort key is the
	 * option id of the first value of the product option whose name matches sizeOptionName
	 * ignoring case. For example, sizeOptionName Size matches a product option named SIZE. When no
	 * name matches, the list keeps its response order.
	 */
	private void filterVariantsByOption(Option option, String sizeOptionName)
	{
		// obtain size option id
		String sizeOptionId;

		// build filtered variant list
		List<ProductVariant> filteredVariants;
		if (option != null)
		{
			List<ProductVariant> tmpFiltered = new ArrayList<>();
			for (int index = 0; index < variants.size(); index++)
			{
				for (Option variantOption : variants.get(index).getOptions())
				{
					// Compares value text only, across every option the variant carries.
					if (variantOption.getValue().equals(option.getValue()))
					{
						tmpFiltered.add(variants.get(index));
					}
				}
			}
			filteredVariants = tmpFiltered;
		}
		else
		{
			// if option not exists, show all
			filteredVariants = variants;
		}

		sizeOptionId = null;
		for (ProductOption productOption : productOptions)
		{
			if (productOption.getName().equalsIgnoreCase(sizeOptionName))
			{
				sizeOptionId = productOption.getValues().get(0).getOptionId();
				break;
			}
		}

		// sort variants by size option
		if (sizeOptionId != null)
		{
			AppUtils.sortVariantsByOption(filteredVariants, sizeOptionId);
		}

		// create variant list adapter with selected type
		adapter = new VariantListAdapter(this, filteredVariants, sizeOptionName);
		// Setting a new adapter replaces the whole list shown.
		listView.setAdapter(adapter);
	}

	/**
	 * Runs only after a successful load. Canvas gets just the size heading, written into the
	 * second step text, while the shape views keep their layout state. Other products reveal the
	 * shape row and both step headings. optionName must be set here before showShapeOptions reads
	 * it.
	 */
	protected void updateSteps()
	{
		Analytics.getInstance(this).trackScreen("Steps - Steps ListView:" + product.getName());
		int productId = product.getId();
		if (productId == Constants.ProductIds.CANVAS)
		{
			textStep2.setText(Html.fromHtml(getString(R.string.step_1_choose_size)));
		}
		else
		{
			AppUtils.setViewsVisible(true, textStep1);
			AppUtils.setViewsVisible(true, layoutChooseShape);
			AppUtils.setViewsVisible(true, viewDummy1);
			textStep1.setText(Html.fromHtml(getString(R.string.step_1_prints)));
			textStep2.setText(Html.fromHtml(getString(R.string.step_2_prints)));
		}

		if (productId == Constants.ProductIds.PRINT_TYPE_PRODUCT)
		{
			optionName = "Print Type";
		}
		else if (productId == Constants.ProductIds.PRINT_MATERIAL_PRODUCT)
		{
			optionName = "Print Material";
		}

		showShapeOptions();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Loads on every resume until dataLoaded is set, so a load cancelled in onPause starts
		// again when the screen returns.
		scheduleDataLoad();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// The reload reads the product ID from getIntent, so the new intent must replace it.
		setIntent(intent);
		dataLoaded = false;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if (batchTask != null) { batchTask.cancel(); }
	}

	private void scheduleDataLoad()
	{
		if (dataLoaded) return;
		AppUtils.startThread(new Loader(this));
	}

	/**
	 * Canvas skips the tiles and shows every variant sorted by the Size option. Other products get
	 * one tile per value of the option named optionName, and each tile is tagged with its Option
	 * for optionClickListener.
	 */
	private void showShapeOptions()
	{
		if (product.getId() == Constants.ProductIds.CANVAS)
		{
			filterVariantsByOption(null, "Size");
		}
		else
		{
			LinearLayout layoutTypes = (LinearLayout) findViewById(R.id.linearlayout_choose_shape);
			// Clears tiles from an earlier load so that a reload does not duplicate them.
			layoutTypes.removeAllViews();
			View viewToSelect = null;

			ProductOption shapeOption = ProductOption.findByName(productOptions, optionName);
			if (shapeOption != null)
			{
				for (Option shapeOptionValue : shapeOption.getValues())
				{
					View v = inflater.inflate(R.layout.item_canvas_wrap_shape, layoutTypes, false);
					MyImageView imageViewShape = (MyImageView) v.findViewById(R.id.imageview_shape);
					// Known material names use bundled drawables: matte and lustre share one,
					// glossy and gloss share another, and metallic has its own. Any other
					// CaseStyle, or a name CaseStyle does not recognise, loads the option's image
					// URL at itemWidth with a placeholder.
					CaseStyle materialType = CaseStyle.fromName(shapeOptionValue.getValue());
					if (materialType != null)
					{
						switch (materialType)
						{
							case MATTE:
							case LUSTRE:

								imageViewShape.setImageResource(R.drawable.material_type_matte);
								break;
							case GLOSSY:
							case GLOSS:

								imageViewShape.setImageResource(R.drawable.material_type_glossy);
								break;
							case METALLIC:
								imageViewShape.setImageResource(R.drawable.material_type_metallic);
								break;
							default:
								ImageLoader.displayDefault(this, shapeOptionValue.getImageUrl(), imageViewShape, R.drawable.placeholder_flag_new, itemWidth, null);
								break;
						}
					}
					else
					{
						ImageLoader.displayDefault(this, shapeOptionValue.getImageUrl(), imageViewShape, R.drawable.placeholder_flag_new, itemWidth, null);
					}

					((TextView) v.findViewById(R.id.textview_shape)).setText(shapeOptionValue.getValue());
					v.setTag(shapeOptionValue);
					v.setOnClickListener(optionClickListener);
					layoutTypes.addView(v);
					// Remembers the first tile added for preselection.
					if (viewToSelect == null)
					{
						viewToSelect = v;
					}
				}
			}

			// preselect the first shape unless in step by step mode
			if (viewToSelect != null && !PIO.getConfig().isStepByStep())
			{
				// The simulated tap runs the same highlighting and filtering as a user tap. In
				// step-by-step mode nothing is filtered until the user taps a tile.
				optionClickListener.onClick(viewToSelect);
				return;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK for REQUEST_CODE means the later steps completed, so this screen passes
		// RESULT_OK back and closes, letting the chain of screens unwind.
		if (requestCode == PIOActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK)
		{
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	/**
	 * Starts a load: cancels any earlier batch, reads PRODUCT_ID from the current intent, and
	 * queues the product list and variants requests in one new batch. A missing id (default -1)
	 * logs an error and closes the activity.
	 */
	static class Loader
			implements Runnable
	{
		int productId;
		final ActivityStepsListView activity;

		Loader(final ActivityStepsListView activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			this.activity.incrementProgress();
			if (this.activity.batchTask != null) {
				this.activity.batchTask.cancel();
			}
			this.activity.awaitLoaderThread();
			this.productId = this.activity.getIntent().getIntExtra("PRODUCT_ID", -1);
			if (this.productId == -1) {
				ActivityStepsListView.logger.error("Product ID must be defined for this activity.");
				this.activity.finish();
				return;
			}
			// The batch must exist before the two requests are registered with it, and it starts
			// only after both are added.
			this.activity.batchTask = new LoaderBatch(this, this.activity);
			AddressService.getAllProducts(this.activity.batchTask, this.activity, new ProductListCallback(this));
			AddressService.getProductVariants(this.productId, this.activity.batchTask, this.activity, new VariantsCallback(this));
			this.activity.batchTask.start();
			this.activity.decrementProgress();
		}
	}

	static class LoaderBatch
			extends RequestBatch
	{
		final Loader parent;

		LoaderBatch(final Loader parent, final ActivitySideMenu menu) {
			super(menu);
			this.parent = parent;
		}

		/**
		 * Succeeds only when the product was found and both variants and productOptions are
		 * non-empty; dataLoaded then stops later reloads and updateSteps builds the screen.
		 * Otherwise an API error dialog shows and dataLoaded stays false, so the next onResume
		 * tries again.
		 */
		@Override
		public void onFinish() {
			if (this.parent.activity.product != null && !AppUtils.isCollectionEmpty(this.parent.activity.variants) && !AppUtils.isCollectionEmpty(this.parent.activity.productOptions)) {
				ActivityStepsListView.logger.debug("Data fetched successfully.");
				this.parent.activity.dataLoaded = true;
				this.parent.activity.updateSteps();
				return;
			}
			DialogUtils.showApiError(this.parent.activity);
			ActivityStepsListView.logger.error("Something was not fetched by batch API call.");
		}

		@Override
		public void onReset() {
			// A reset of the batch closes the activity.
			this.parent.activity.finish();
		}
	}

	/**
	 * Picks the requested product out of the product list for the steps list.
	 */
	static class ProductListCallback
			extends DialogRequest<ProductsResponse>
	{
		final Loader parent;

		ProductListCallback(final Loader parent) {
			this.parent = parent;
		}

		@Override
		public void onResponse(final ProductsResponse response) {
			// Null when no product has this id; the batch's onFinish then reports an error.
			this.parent.activity.product = Product.findById(response.getProducts(), this.parent.productId);
		}
	}

	/**
	 * Keeps the variants and the option lists (types, materials, sizes) for the steps list.
	 */
	static class VariantsCallback
			extends DialogRequest<ProductVariantsResponse>
	{
		final Loader parent;

		VariantsCallback(final Loader parent) {
			this.parent = parent;
		}

		@Override
		public void onResponse(final ProductVariantsResponse response) {
			// Empty lists make the batch's onFinish report an error.
			this.parent.activity.variants = response.getProductVariants();
			this.parent.activity.productOptions = response.getProductOptions();
		}
	}
}
