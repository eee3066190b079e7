package print.io;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import print.io.beans.CountryCode;
import print.io.beans.Product;
import print.io.beans.productvariants.Option;
import print.io.beans.productvariants.ProductOption;
import print.io.beans.productvariants.ProductVariant;
import print.io.beans.response.ProductsResponse;
import print.io.beans.response.ProductVariantsResponse;
import print.io.imageloader.MyImageView;

import unnamed.Analytics;
import unnamed.DialogUtils;
import unnamed.ImageLoader;
import unnamed.Logger;
import unnamed.MutableRef;
import unnamed.RequestBatch;
import unnamed.StringUtils;
import unnamed.TextFormats;
import unnamed.AppUtils;
import unnamed.AddressService;
import unnamed.DialogRequest;

/**
 * Two-step product chooser: step one lists the values of the shape option, and step two lists the
 * sizes available with the chosen shape. Picking a size opens the next screen with the matching
 * variant's SKU.
 */
public class ActivityCanvasWrapsGrid extends ActivitySideMenu {
	
	static final Logger logger = new Logger(ActivityCanvasWrapsGrid.class);
	
	private TextView stepOneText;
	private TextView stepTwoText;
	private LinearLayout shapeContainer;
	private LinearLayout sizeContainer;

    RequestBatch fetchTask;
    /**
     * Set only after a fetch returns product, variants and options. While true, onResume does not
     * fetch again.
     */
    boolean dataLoaded;
    
    Product product;
    List<ProductVariant> variants;
    List<ProductOption> productOptions;
    
	private int shapeItemWidth;
	private int sizeItemWidth;
	
	private Option selectedShape;
	private Option selectedSize;
	private List<Option> sizeOptions;
	
	private String shapeOptionName;
	private String sizeOptionName;
	
	/**
	 * Each listener keeps its own last-clicked view, so only one item per container stays
	 * highlighted.
	 */
	private OnClickListener shapeClickListener = new OnClickListener() {
		private View selectedView;
		
		@Override
		public void onClick(View view) {
			AppUtils.setBackgroundResourceKeepPadding(view, R.drawable.bg_blue_phone_type);
			if (selectedView != null && selectedView != view) {
				selectedView.setBackgroundColor(Color.TRANSPARENT);
			}
			selectedView = view;
			// Balanced by decrementProgress on the UI thread once the size list is built.
			incrementProgress();
			
			selectedShape = (Option)view.getTag();
			// Each click's worker builds its own list for its own shape, so sizes from a previously
			// chosen shape never carry over; the UI thread shows it only while that shape is still
			// the chosen one, so a quicker second tap is not mixed in.
			final Option shape = selectedShape;
			final List<Option> options = new ArrayList<Option>();
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					final MutableRef<Boolean> result = new MutableRef<Boolean>(false);
					if (shape != null) {
						// Figure out which options should appear in Step 2 (via "options", which becomes the "sizeOptions" member variable).
						for (ProductVariant variant : variants) {
					    	for (Option option : variant.getOptions()) {
					            if (option.getName().equalsIgnoreCase(shapeOptionName)) {
					            	// Only variants with the selected shape.
									if (option.getValue().equalsIgnoreCase(shape.getValue())) {
										// Loop through options again and find this variant's size option.
										for (Option o : variant.getOptions()) {
							            	if (o.getName().equalsIgnoreCase(sizeOptionName)) {
							            		// Several variants share a size option; contains
							            		// relies on Option equality to keep one entry per
							            		// size.
							            		if (!options.contains(o)) {
							            			options.add(o);
							            		}
							            		// Only the first size option of the variant is
							            		// taken.
							            		break;
							            	}
							            }
										break;
									}
					            }
					        }
						}
						// This sort order is the order step two shows the sizes in.
						Collections.sort(options);
						// Stays false only when the clicked view carried no Option tag, which
						// leads to the retry dialog.
						result.value = true;
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							decrementProgress();
							// No UI work once the activity is no longer resumed or another shape
							// was tapped since; the progress count is still decremented first.
							if (!isResumed() || shape != selectedShape) {
								return;
							}
							if (!result.value) {
								DialogUtils.showRetryDialog(ActivityCanvasWrapsGrid.this);
								return;
							}
							
							// Add all the product variants that have this shape and this size.
							sizeOptions = options;
							showSizes();
						}
					});
				}
			}).start();
		}
	};
	
	private OnClickListener sizeClickListener = new OnClickListener() {
		
		private View selectedView;
		
		@Override
		public void onClick(View view) {
			AppUtils.setBackgroundResourceKeepPadding(view, R.drawable.bg_blue_phone_type);
			if (selectedView != null && selectedView != view) {
				selectedView.setBackgroundColor(Color.TRANSPARENT);
			}
			selectedView = view;
			
			selectedSize = (Option)view.getTag();
			
			MutableRef<Intent> intentRef = new MutableRef<Intent>();
			
			// Canvas wraps and framed prints go to ActivityCanvasWrapsNext, and acrylic, metal,
			// wood and flat cards go to ActivityChooseGridLayout. Any other product gets an Intent
			// with no target.
			if (product.getId() == Constants.ProductIds.CANVAS_WRAPS || product.getId() == Constants.ProductIds.FRAMED_PRINTS) {
				intentRef.value = new Intent(ActivityCanvasWrapsGrid.this, ActivityCanvasWrapsNext.class);
			} else if (product.getId() == Constants.ProductIds.ACRYLIC_PRINTS ||
					product.getId() == Constants.ProductIds.METAL_PRINTS ||
					product.getId() == Constants.ProductIds.WOOD_PRINTS ||
					product.getId() == Constants.ProductIds.FLAT_CARDS) {
				intentRef.value = new Intent(ActivityCanvasWrapsGrid.this, ActivityChooseGridLayout.class);
			} else {
				intentRef.value = new Intent();
			}

			// We need to pass the variant SKU forward.
			ProductVariant matchingVariant = null;
			for (ProductVariant variant : variants) {
				// With no shape option name, every variant counts as matching the shape.
				boolean foundShape = (shapeOptionName == null);
				boolean foundSize = false;
				for (Option option : variant.getOptions()) {
					if (!foundSize) {
						if (option.getName().equalsIgnoreCase(selectedSize.getName()) &&
								option.getValue().equalsIgnoreCase(selectedSize.getValue())) {
							foundSize = true;
							// An option that matched the size is not also tested as the shape.
							continue; // check next option
						}
					}
					if (!foundShape) {
						if (option.getName().equalsIgnoreCase(selectedShape.getName()) &&
								option.getValue().equalsIgnoreCase(selectedShape.getValue())) {
							foundShape = true;
							continue;
						}
					}
				}
				// The first variant carrying both the chosen size and the chosen shape is used.
				if (foundShape && foundSize) {
					matchingVariant = variant;
					break;
				}
			}
			
			intentRef.value.putExtra("PRODUCT_VARIANT_SKU", matchingVariant.getSku());
			
			intentRef.value.putExtra("PRODUCT_ID", product.getId());
			if (shapeOptionName != null) {
				intentRef.value.putExtra("OPTION_SHAPE", selectedShape);
			}
			intentRef.value.putExtra("OPTION_SIZE", selectedSize);
			
			// onActivityResult checks for this same request code.
			startActivityForResult(intentRef.value, PIOActivity.REQUEST_CODE);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	};

	/**
	 * Called when a user presses the Back button.
	 * 
	 * @param view The Back button.
	 */
	public void onClickBack(View view) {
		onBackPressed();
	}

	/**
	 * Called when a user presses the help button.
	 * 
	 * @param view The help button.
	 */
	@Override
	public void onClickHelp(View view) {
		String title = getString(R.string.canvas_title);
		String message = getString(R.string.help_text_canvas_choose_options_1);
		if (product == null) {
			// default help text until the product has loaded
		} else if (product.getId() == Constants.ProductIds.WOOD_PRINTS) {
			title = getString(R.string.wood_prints_title);
			message = getString(R.string.help_product_wood_prints_step_1_2);
		} else if (product.getId() == Constants.ProductIds.METAL_PRINTS) {
			title = getString(R.string.metal_prints_title);
			message = getString(R.string.help_product_metal_prints_step_1_2);
		} else if (product.getId() == Constants.ProductIds.ACRYLIC_PRINTS) {
			title = getString(R.string.acrylic_prints_title);
			message = getString(R.string.help_product_acrylic_print_step_1_2);
		} else if (product.getId() == Constants.ProductIds.FRAMED_PRINTS) {
			title = getString(R.string.framed_prints_title);
			message = getString(R.string.help_product_frame_print_step_1_2);
		} else if (product.getId() == Constants.ProductIds.FLAT_CARDS) {
			title = getString(R.string.flat_cards_title);
			message = getString(R.string.help_product_flat_cards_step_1_2);
		}
		DialogUtils.showTitledInfoDialog(this, message, title);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_canvas_wraps_grid);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Shape items use a third of the screen width and size items half, e.g. 1080 px gives 360
		// and 540.
		shapeItemWidth = AppUtils.getScreenWidth(this) / 3;
		sizeItemWidth = AppUtils.getScreenWidth(this) / 2;
		stepOneText = (TextView)findViewById(R.id.textview_step_1);
		stepTwoText = (TextView)findViewById(R.id.textview_step_2);
		
		shapeContainer = (LinearLayout)findViewById(R.id.linearlayout_choose_shape);
		sizeContainer = (LinearLayout)findViewById(R.id.linearlayout_choose_size);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The reload reads the product ID from getIntent, so the new intent must replace it.
		setIntent(intent);
		// Makes the next onResume fetch again.
		dataLoaded = false;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (fetchTask != null) {
			// onResume starts a new fetch while dataLoaded is still false.
			fetchTask.cancel();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		loadData();
	}
	
	private void loadData() {
		if (dataLoaded) {
			return;
		}
	    // The fetch runs off the UI thread; on success its batch sets dataLoaded and calls
	    // configureSteps.
	    AppUtils.startThread(new Loader(this));
	}
	
	protected void configureSteps() {
		
		Analytics.getInstance(this).trackScreen("Steps - Canvas Wraps Grid:" + product.getName());
		
		int id = product.getId();
		
		if (id == Constants.ProductIds.CANVAS_WRAPS) {
			
			stepOneText.setText(Html.fromHtml(getString(R.string.step_1_canvas_wraps)));
			stepTwoText.setText(Html.fromHtml(getString(R.string.step_2_choose_size)));
			
		} else if (id == Constants.ProductIds.ACRYLIC_PRINTS || id == Constants.ProductIds.METAL_PRINTS || id == Constants.ProductIds.WOOD_PRINTS) {
			
			stepOneText.setText(Html.fromHtml(getString(R.string.step_1_acrylic_metal)));
			stepTwoText.setText(Html.fromHtml(getString(R.string.step_2_choose_size)));
			
		} else if (id == Constants.ProductIds.FRAMED_PRINTS) { // Frame prints
			
			stepOneText.setText(Html.fromHtml(getString(R.string.step_1_framed_prints)));
			stepTwoText.setText(Html.fromHtml(getString(R.string.step_2_choose_size)));
			
		} else if (id == Constants.ProductIds.FLAT_CARDS) { // Flat cards
			
			stepOneText.setText(Html.fromHtml(getString(R.string.step_1_choose_single_double_sided)));
			stepTwoText.setText(Html.fromHtml(getString(R.string.step_2_choose_size)));
			
		}
		
		// Defaults apply to canvas wraps and any product not listed below. The branches override
		// per product, and names are compared ignoring case.
		shapeOptionName = "Shape";
		sizeOptionName = "Canvas Size";
		
		// Frame prints.
		if (id == Constants.ProductIds.FRAMED_PRINTS) {
			shapeOptionName = "Print Type";
			sizeOptionName = "Print Size";
		}
		// Acrylic prints.
		else if (id == Constants.ProductIds.ACRYLIC_PRINTS) {
			sizeOptionName = "Print Size";
		}
		// Metal prints.
		else if (id == Constants.ProductIds.METAL_PRINTS) {
			sizeOptionName = "Metal Print Size";
		}
		// Wood prints.
		else if (id == Constants.ProductIds.WOOD_PRINTS) {
			sizeOptionName = "Wood Size";
		}
		// Flat cards
		else if (id == Constants.ProductIds.FLAT_CARDS) {
			shapeOptionName = "Side";
			sizeOptionName = "Size";
		}
		
		if (shapeOptionName == null) {
			// Show the sizes of all variants directly.
			showAllSizes();
		} else {
			// Show the options in Step 1.
			showShapes();
		}
	}
	
	private void showShapes() {
		findViewById(R.id.layout_choose_shape_separator).setVisibility(View.VISIBLE);
		shapeContainer.removeAllViews();
		
		View firstView = null;
		// Only the first ProductOption named like the shape option is rendered; the break below
		// ends the search.
		for (ProductOption productOption : productOptions) {
			// We need the ProductOption whose name is the shape option name.
			if (!productOption.getName().equalsIgnoreCase(shapeOptionName)) {
				continue;
			}
			
			// For each option in this ProductOption, render a view.
			for (Option option : productOption.getValues()) {
				View view = inflater.inflate(R.layout.item_canvas_wrap_shape, shapeContainer, false);
				ImageLoader.displayDefault(this, option.getImageUrl(), (MyImageView)view.findViewById(R.id.imageview_shape), R.drawable.placeholder_flag_new, shapeItemWidth, null);
				((TextView)view.findViewById(R.id.textview_shape)).setText(option.getValue());
				view.setTag(option);
				view.setOnClickListener(shapeClickListener);
				shapeContainer.addView(view);
				if (firstView == null) {
					firstView = view;
				}
			}
			break;
		}
		
		if (firstView != null) {
			// Outside step-by-step mode the first shape is selected at once, which fills step two.
			if (!PIO.getConfig().isStepByStep()) {
				shapeClickListener.onClick(firstView);
			}
		}
	}
	
	private void showAllSizes() {
		// One item per variant that has a size option, placed in the shape container; variants
		// without a size option are left out.
		shapeContainer.removeAllViews();
		for (ProductVariant variant : variants) {
			Option option = Option.findByName(variant.getOptions(), sizeOptionName);
			if (option != null) {
				shapeContainer.addView(createSizeItem(variant, option, R.layout.item_canvas_wrap_size, shapeContainer));
			}
		}
	}
	
	private View createSizeItem(ProductVariant variant, Option option, int layoutId, LinearLayout container) {
		View view = inflater.inflate(layoutId, container, false);
		view.setMinimumWidth(sizeItemWidth);
		
		ImageLoader.displayDefault(this, option.getImageUrl(), (MyImageView)view.findViewById(R.id.imageview_canvas_wrap_size), R.drawable.placeholder_canvas_wraps, sizeItemWidth, null);
		
		// Use the default value for the US or when there is no centimeter value.
		int productId = product.getId();
		// True in the US or when the option has no cm value; then the plain value is shown,
		// otherwise the cm value.
		boolean usUnits = CountryCode.US.equalsCode(getCountry().getCode()) || StringUtils.isEmpty(option.getCmValue());
		if (productId == Constants.ProductIds.FRAMED_PRINTS) { // frame prints
			
			// Set the product size.
			String[] sizeStrings = null;
			if (usUnits) {
				sizeStrings = option.getValue().split(" ");
			} else {
				sizeStrings = option.getCmValue().split(" ");
			}
			// Expects the first space-separated token to be two integers joined by "x"; anything
			// else throws when parsed or indexed.
			String[] sizes = sizeStrings[0].split("x");
			int[] sizeInts = {Integer.valueOf(sizes[0]), Integer.valueOf(sizes[1])};
			TextView frameSizeText = (TextView)view.findViewById(R.id.textview_canvas_wrap_size_1);
			frameSizeText.setVisibility(View.VISIBLE);
			
			StringBuilder displayString = new StringBuilder();
			// Frame size adds 6 to each dimension in US units or 15 in cm. For example, "8x10 in"
			// shows "14x16 in" before the frame string, and "20x25 cm" shows "35x40 cm".
			displayString.append(String.valueOf(sizeInts[0] + (usUnits ? 6 : 15)));
			displayString.append("x");
			displayString.append(String.valueOf(sizeInts[1] + (usUnits ? 6 : 15)));
			displayString.append(" ");
			displayString.append(sizeStrings.length > 1 ? sizeStrings[1] + " " : "");
			displayString.append(getString(R.string.frame));
			frameSizeText.setText(displayString);
			
			// Set the print size.
			TextView printSizeText = (TextView)view.findViewById(R.id.textview_canvas_wrap_size);
			
			displayString = new StringBuilder();
			displayString.append(usUnits ? option.getValue() : option.getCmValue());
			displayString.append(" ");
			displayString.append(getString(R.string.print));
			printSizeText.setText(displayString);

		} else {
			((TextView)view.findViewById(R.id.textview_canvas_wrap_size)).setText(usUnits ? option.getValue() : option.getCmValue());
		}
		
		((TextView)view.findViewById(R.id.textview_canvas_wrap_price)).setText(TextFormats.formatCurrency(getCurrency(), variant.getPriceInfo().getPrice()));
		
		// sizeClickListener reads the Option back from this tag.
		view.setTag(option);
		view.setOnClickListener(sizeClickListener);
		return view;
	}
	
	/**
	 * Fills step two with one item per size, in sizeOptions order. Each item is priced from the
	 * first variant that has the selected shape and that size.
	 */
	private void showSizes() {
		findViewById(R.id.textview_step_2).setVisibility(View.VISIBLE);
		sizeContainer.removeAllViews();
		
		for (int i=0; i<sizeOptions.size(); i++) {
			Option sizeOption = sizeOptions.get(i);

			// Add the ProductVariant that has this size.
			inner: for (ProductVariant variant : variants) {
				boolean foundShape = false;
				
				// Make sure that both options are in this variant.
				for (Option option : variant.getOptions()) {
					if (option.getName().equalsIgnoreCase(shapeOptionName) &&
						option.getValue().equalsIgnoreCase(selectedShape.getValue())) {
						foundShape = true;
					}
				}
				if (!foundShape) {
					continue inner;
				}
				
				Option variantSize = null;
				for (Option option : variant.getOptions()) {
					// Uses Option equality, the same test that removed duplicates from
					// sizeOptions.
					if (option.equals(sizeOption)) {
						variantSize = option;
						break;
					}
				}
				if (variantSize == null) {
					continue inner;
				}
				
				// Loop through child views of sizeView.
				boolean foundChildSize = false;
				// A size whose value is already shown (ignoring case) is skipped, so later
				// variants of the same size add nothing.
				for (int k=0; k<sizeContainer.getChildCount(); k++) {
					View child = sizeContainer.getChildAt(k);
					if (variantSize.getValue().equalsIgnoreCase(((Option)child.getTag()).getValue())) {
						foundChildSize = true;
						break;
					}
				}
				if (foundChildSize) {
					continue inner;
				}
				
				sizeContainer.addView(createSizeItem(variant, variantSize, R.layout.item_canvas_wrap_size, sizeContainer));
			}
			
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When the next screen reports success, this one also finishes with RESULT_OK, passing the
		// result back up the chain.
		if (requestCode == PIOActivity.REQUEST_CODE && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Reverse of the slide used when opening the next screen.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/**
	 * Runs on a worker thread: it cancels any earlier fetch, then queues the product and variant
	 * requests on one batch.
	 */
	static class Loader implements Runnable {

		final ActivityCanvasWrapsGrid activity;
		int productId; 

		/**
		 * Constructs a new instance of {@link Runnable} used to fetch product information in {@link ActivityCanvasWrapsGrid#loadData}.
		 *
		 * @param activity The activity this {@link Runnable} is called from.
		 */
		Loader(ActivityCanvasWrapsGrid activity) {
			this.activity = activity;
		}

		@Override
		public void run() {

			activity.incrementProgress();

			// If a previous fetch is still running, stop it.
			if (activity.fetchTask != null) {
				activity.fetchTask.cancel();
			}
			activity.awaitLoaderThread();

			// Get the product ID that we passed to this activity.
			productId = activity.getIntent().getIntExtra("PRODUCT_ID", -1);

			// Make sure that an ID was passed in.
			if (productId == -1) {
				// -1 is the default returned when the PRODUCT_ID extra is missing.
				ActivityCanvasWrapsGrid.logger.error("Product ID must be defined for this activity.");
				activity.finish();
				activity.decrementProgress();
				return;
			}

			activity.fetchTask = new LoaderBatch(this, activity);

			AddressService.getAllProducts(activity.fetchTask, activity, new ProductListCallback(this));

			AddressService.getProductVariants(productId, activity.fetchTask, activity, new VariantsCallback(this));

			// Both requests are added before start, so onFinish runs once for the whole batch.
			activity.fetchTask.start();
			activity.decrementProgress();
		}
	}

	/**
	 * Completion handling for the product fetch started by Loader.
	 */
	static class LoaderBatch extends RequestBatch {

		final Loader runnable;

		/**
		 * Constructs a request batch and binds it to the given {@link ActivitySideMenu}.
		 *
		 * @param runnable The runnable that starts this request batch.
		 * @param activity The activity to bind to the request batch.
		 */
		LoaderBatch(Loader runnable, ActivitySideMenu activity) {
			super(activity);
			this.runnable = runnable;
		}


		@Override
		public void onReset() {
			// A reset batch finishes the activity.
			runnable.activity.finish();
		}

		@Override
		public void onFinish() {
			// All three must be present and non-empty, because configureSteps and the click listeners
			// iterate them without null checks.
			if (runnable.activity.product != null &&
				!AppUtils.isCollectionEmpty(runnable.activity.variants) &&
				!AppUtils.isCollectionEmpty(runnable.activity.productOptions)) {

				ActivityCanvasWrapsGrid.logger.info("Data fetched successfully.");
				runnable.activity.dataLoaded = true;
				runnable.activity.configureSteps();

			} else {

				DialogUtils.showApiError(runnable.activity);
				ActivityCanvasWrapsGrid.logger.error("Something was not fetched by batch API call.");

			}
		}
	}

	/**
	 * Picks the requested product out of the product list fetched by Loader.
	 */
	static class ProductListCallback extends DialogRequest<ProductsResponse> {

		final Loader runnable;

		ProductListCallback(Loader runnable) {
			this.runnable = runnable;
		}

		@Override
		public void onResponse(ProductsResponse response) {
			// Null when no product has this id; the batch's onFinish then reports an error.
			runnable.activity.product = Product.findById(response.getProducts(), runnable.productId);
		}
	}

	/**
	 * Keeps the variants and the option lists (shapes, sizes) fetched by Loader.
	 */
	static class VariantsCallback extends DialogRequest<ProductVariantsResponse> {

		final Loader runnable;

		VariantsCallback(Loader runnable) {
			this.runnable = runnable;
		}

		@Override
		public void onResponse(ProductVariantsResponse response) {
			// Empty lists make the batch's onFinish report an error.
			runnable.activity.variants = response.getProductVariants();
			runnable.activity.productOptions = response.getProductOptions();
		}
	}
}
