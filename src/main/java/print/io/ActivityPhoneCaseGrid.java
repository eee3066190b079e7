/*
 * Shows one tile per distinct value of a product's choice option (phone model, tablet model,
 * blanket size or size), lets the user pick one, then offers the chosen variant's build options in
 * a grid and passes the product ID, variant SKU and chosen option name on to the next step.
 * Loading starts in onResume: a Loader runnable builds a request batch whose two callbacks fill
 * product and variants, and the batch's onFinish calls configureSteps. configureSteps gathers and
 * orders the option values, and populateOptions turns them into tiles. Tapping a tile fetches
 * build info for that variant's SKU, and tapping a grid cell returns the selection. The dataLoaded
 * flag stops a reload on each resume until a new intent arrives.
 */
package print.io;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import print.io.beans.CountryCode;
import print.io.beans.Product;
import print.io.beans.producttemplate.ProductBuildOption;
import print.io.beans.productvariants.Option;
import print.io.beans.productvariants.ProductVariant;
import print.io.beans.response.ProductBuildInfoResponse;
import print.io.beans.response.ProductsResponse;
import print.io.beans.response.ProductVariantsResponse;
import print.io.imageloader.MyImageView;

import unnamed.AddressService;
import unnamed.Analytics;
import unnamed.DialogRequest;
import unnamed.DialogUtils;
import unnamed.ImageLoader;
import unnamed.Logger;
import unnamed.ProductGridAdapter;
import unnamed.RequestBatch;
import unnamed.StringUtils;
import unnamed.TextFormats;
import unnamed.AppUtils;

/**
 * Option-selection screen that relies on the side-menu base activity for progress, inflater,
 * country and currency.
 */
public class ActivityPhoneCaseGrid extends ActivitySideMenu {
	static final Logger log = new Logger(ActivityPhoneCaseGrid.class);

	// Saved State
	Product product;
	/**
	 * Filled by VariantsCallback; each variant carries the option list that configureSteps and
	 * populateOptions filter by optionLabel.
	 */
	List<ProductVariant> variants;
	/**
	 * Set from the tapped tile's tag; its SKU drives the build-info request and goes into the
	 * result intent.
	 */
	private ProductVariant selectedVariant;

	//Build Options
	private List<ProductBuildOption> buildOptions;

	// Views
	private GridView gridView;
	/**
	 * Hidden until a multi-option variant's build options arrive, then shown together with the
	 * step 2 text.
	 */
	private View dummyView;
	private TextView step1Text;
	private TextView step2Text;

	// Adapter
	private ProductGridAdapter adapter;

	/**
	 * Option name used to pick the relevant option out of each variant, set per product in
	 * configureSteps.
	 */
	private String optionLabel;
	/**
	 * True after a batch finished with both product and variants, so onResume skips reloading;
	 * onNewIntent clears it.
	 */
	boolean dataLoaded;

	// Batch loader
	RequestBatch loadTask;
	/**
	 * A quarter of the screen width, passed to the image loader for each tile picture.
	 */
	private int imageWidth;
	/**
	 * True for the sized product types: the first tile is not auto-selected and a tap returns the
	 * first build option directly.
	 */
	private boolean singleOption;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_case_grid);

		// Sizing images to 1/4 of the screen
		imageWidth = AppUtils.getScreenWidth(this) / 4;

		// Views
		step1Text = (TextView) findViewById(R.id.textview_step_1);
		dummyView = findViewById(R.id.view_dummy_2);
		step2Text = (TextView) findViewById(R.id.textview_step_2);

		gridView = (GridView) findViewById(R.id.gridview_phone_case);

		// Help (i) is hidden in this activity
		findViewById(R.id.layout_help).setVisibility(View.GONE);

		// Listener
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid adapter is built from buildOptions, so the clicked position indexes
				// into that same list.
				returnSelection(buildOptions.get(position).getName());
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The reload reads the product ID from getIntent, so the new intent must replace it.
		setIntent(intent);
		// Lets the next onResume run loadData again for the new product.
		dataLoaded = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Fetch everything
		loadData();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancel load
		if (loadTask != null)
			loadTask.cancel();
	}

	/**
	 * Shared by every tile: highlights the tapped one, records its variant and requests that
	 * variant's build options.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		// Only this last tile is reset, so at most one tile stays highlighted.
		private View lastSelectedView;

		@Override        
		public void onClick(View view) {
			AppUtils.setBackgroundResourceKeepPadding(view, R.drawable.bg_blue_phone_type);
			// De-select old view if needed
			if (lastSelectedView != null && lastSelectedView != view)
				lastSelectedView.setBackgroundColor(Color.TRANSPARENT);
			lastSelectedView = view;

			//store sku of the previously selected variant
			String preSelectedVariantSKU = "";
			// The previous SKU is captured before selectedVariant is overwritten, so a repeat tap
			// on the same variant can be detected.
			if (selectedVariant != null) {
				preSelectedVariantSKU = selectedVariant.getSku();
			}

			//store the selected Product Variant
			selectedVariant = (ProductVariant) view.getTag();

			// Skip if nothing is selected, or the same variant again unless it is a single option product
			if (selectedVariant == null || (!singleOption && preSelectedVariantSKU.equalsIgnoreCase(selectedVariant.getSku())))
				return;

			// The response arrives through DialogRequest; buildOptions is replaced on each
			// successful selection.
			AddressService.getProductBuildInfo(selectedVariant.getSku(), ActivityPhoneCaseGrid.this, new DialogRequest<ProductBuildInfoResponse>() {
				@Override
				public void onResponse(ProductBuildInfoResponse response) {
					buildOptions = response.getOptions();
					// Sized products need no second step, so the first build option is returned at
					// once.
					if (singleOption) {
						// Return after first selection
						returnSelection(buildOptions.get(0).getName());
					} else {
						dummyView.setVisibility(View.VISIBLE);
						step2Text.setVisibility(View.VISIBLE);
						// A new adapter replaces the grid contents, so a different variant's
						// options never mix with the previous ones.
						adapter = new ProductGridAdapter(ActivityPhoneCaseGrid.this, buildOptions, 0);
						gridView.setAdapter(adapter);
					}
				}
			});

		}
	};

	/**
	 * Levenshtein edit distance kept in a single row: m[j] holds the cost for the current prefix
	 * of s against the first j characters of t. For example, "kitten" against "sitting" gives 3.
	 */
	private int editDistance(String s, String t) {
		int m[] = new int[t.length() + 1];
		for (int i = 0; i < m.length; ++i)
			m[i] = i;

		for (int i = 1; i <= s.length(); ++i) {
			// corner holds the previous row's value at j-1, which is the diagonal cell of the full
			// table.
			int corner = i - 1;
			m[0] = i;
			for (int j = 1; j <= t.length(); ++j) {
				int upper = m[j];
				int left = m[j - 1];
				// Insertion or deletion costs one more than the left or upper neighbour.
				int minValue = Math.min(left, upper) + 1;
				int diagonal = corner;
				if (s.charAt(i - 1) != t.charAt(j - 1))
					++diagonal;
				// Diagonal adds one only when the characters differ, which makes it a
				// substitution; otherwise it is a free match.
				m[j] = Math.min(minValue, diagonal);
				// The old m[j] becomes the diagonal for column j+1 in the same row.
				corner = upper;
			}
		}

		// After all rows of s, the last cell is the distance between the two full strings.
		return m[t.length()];
	}

	/**
	 * Builds the result intent for the next step from the current product and selectedVariant, so
	 * both must already be set.
	 */
	private void returnSelection(String optionSelected) {
		Intent resultIntent = new Intent();
		resultIntent.putExtra("PRODUCT_ID", product.getId());
		resultIntent.putExtra("PRODUCT_VARIANT_SKU", selectedVariant.getSku());
		// The extra carries a list, although this screen only ever returns one option name.
		resultIntent.putExtra("PRODUCT_BUILD_OPTION_NAMES", AppUtils.listOf(new String[]{optionSelected}));
		// The next step may return RESULT_OK, which onActivityResult passes on before finishing
		// this screen.
		PIOActivity.startNextStep(this, resultIntent);
	}

	/**
	 * Adds one tile for each option in the given order, using the first variant that has it for
	 * its picture price and tag, and skipping values already shown.
	 */
	private void populateOptions(List<Option> options) {
		LinearLayout llPhotos = (LinearLayout) findViewById(R.id.linearlayout_photos);
		// Blanket tiles are centred horizontally in the row instead of using the default layout.
		if(product.getId() == Constants.ProductIds.FLEECE_BLANKET || product.getId() == Constants.ProductIds.WOVEN_BLANKET){
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
			llPhotos.setLayoutParams(layoutParams);

		}
		// Cleared first, so a new intent's product does not add its tiles to the previous ones.
		llPhotos.removeAllViews();
		View firstView = null;

		// Nothing to show without variants
		if (variants == null)
			return;

		// Tiles are added in the order of options, so the sorting in configureSteps decides the
		// on-screen order.
		for (Option option : options) {
			// Each size
			for (ProductVariant variant : variants) {
				for (Option variantOption : variant.getOptions()) {
					// Only options named optionLabel count; other options of the variant are
					// ignored.
					if (variantOption.getName().equalsIgnoreCase(optionLabel)) {
						// Check option and current option
						if (variantOption.equals(option)) {
							// Check if already setup
							boolean exists = false;
							// Compare everything
							for (int i = 0; i < llPhotos.getChildCount(); ++i) {
								// The text a tile of this option shows (set below): blankets show
								// the plain value in the US and the cm value elsewhere, other
								// products the plain value.
								String selectedOption = product.getId() == Constants.ProductIds.FLEECE_BLANKET || product.getId() == Constants.ProductIds.WOVEN_BLANKET
										? (CountryCode.US.equalsCode(getCountry().getCode()) ? option.getValue() : option.getCmValue()) : option.getValue();
								// Duplicates are found by the visible label, compared
								// case-insensitively, so two options with the same text produce a
								// single tile.
								String currentValue = ((TextView) llPhotos.getChildAt(i).findViewById(R.id.textview_phone_type)).getText().toString();
								if (currentValue.equalsIgnoreCase(selectedOption)) {
									exists = true;
									break;
								}
							}

							// Add if new
							if (!exists) {
								// Inflated without attaching; the tile is added below only once it
								// is filled in.
								View v = inflater.inflate(R.layout.item_phone_case, llPhotos, false);
								MyImageView imgView = (MyImageView) v.findViewById(R.id.imageview_phone_case);
								// The image is sized to imageWidth.
								ImageLoader.displayDefault(this, option.getImageUrl(), imgView, 0, imageWidth, null);
								((TextView) v.findViewById(R.id.textview_phone_price)).setText(TextFormats.formatCurrency(getCurrency(), variant.getPriceInfo().getPrice()));

								// Blankets show the plain value in the US and the cm value elsewhere
								if (product.getId() == Constants.ProductIds.FLEECE_BLANKET || product.getId() == Constants.ProductIds.WOVEN_BLANKET)
									((TextView) v.findViewById(R.id.textview_phone_type)).setText(CountryCode.US.equalsCode(getCountry().getCode()) ? option.getValue() : option.getCmValue());
								else
									((TextView) v.findViewById(R.id.textview_phone_type)).setText(option.getValue());

								// Tag and on click
								v.setTag(variant);
								// The variant tag is what itemClickListener reads to learn which
								// variant the tile stands for.
								v.setOnClickListener(itemClickListener);

								// Add
								llPhotos.addView(v);
								// The first tile added is remembered for auto-selection once all
								// tiles exist.
								if (firstView == null)
									firstView = v;
							}

							// Break out!
							break;
						}
					}
				}
			}
		}

		// Select the first view automatically when all loading done
		if (!singleOption && firstView != null) {
			// Outside step-by-step mode the first tile is selected as if tapped, which loads its
			// build options straight away.
			if (!PIO.getConfig().isStepByStep())
				itemClickListener.onClick(firstView);
		}
	}

	/**
	 * The three sized product IDs are the single-option types; every other product goes through
	 * the second step.
	 */
	private boolean isSingleOptionType(int productTypeId) {
		//Return False in case of multiple option product types
		return productTypeId == Constants.ProductIds.SIZED_PRODUCT_1 || productTypeId == Constants.ProductIds.SIZED_PRODUCT_2 || productTypeId == Constants.ProductIds.SIZED_PRODUCT_3;
	}

	/**
	 * Pairs an option with its edit distance from the device model so that close matches can be
	 * sorted first.
	 */
	class ScoredOption {
		public Option option;
		public int distance;
		public ScoredOption(Option option, int distance) {
			this.option = option;
			this.distance = distance;
		}
	}

	/**
	 * Reorders the phone options in place: entries matching the device model first by distance,
	 * then unmatched ones, then the three brand-keyword groups in a fixed order, each
	 * alphabetical. With a model "ab-12" (length 5, maxDistance 2), "ab-13" has distance 1 and is
	 * scored, while "cd-34" has distance 4 and goes to the plain list.
	 */
	private void sortOptions(List<Option> options) {
		Comparator<Option> sorter = new Comparator<Option>() {
			@Override
			public int compare(Option lhs, Option rhs) {
				return lhs.getValue().compareTo(rhs.getValue());
			}
		};

		// For smartphone models
		Comparator<ScoredOption> scoredSorter = new Comparator<ScoredOption>() {
			// Equal distances fall back to the option value so that the order stays stable between
			// loads.
			public int compare(ScoredOption lhs, ScoredOption rhs) {
				if (lhs.distance == rhs.distance)
					return lhs.option.getValue().compareTo(rhs.option.getValue());
				// Both distances lie between 0 and maxDistance, so the subtraction cannot
				// overflow.
				return lhs.distance - rhs.distance;
			}
		};

		// Lists
		List<ScoredOption> scored = new ArrayList<ScoredOption>();
		List<Option> plain = new ArrayList<Option>();
		List<Option> iphones = new ArrayList<Option>();
		List<Option> blackberries = new ArrayList<Option>();
		List<Option> lumias = new ArrayList<Option>();
		// Lowercased so that the contains and distance checks ignore case.
		String currentModel = StringUtils.toLowerCase(Build.MODEL);
		int size = currentModel.length();
		// Only options closer than half the model name's length count as near matches.
		int maxDistance = size / 2;

		// Sort into groups based on relevance
		for (Option option : options) {
			// The brand-keyword checks run before the model match, so such options always land in
			// their brand group.
			String value = StringUtils.toLowerCase(option.getValue()).trim();
			if (value.contains("iphone")) {
				iphones.add(option);
			} else if (value.contains("blackberry")) {
				blackberries.add(option);
			} else if (value.contains("lumia")) {
				lumias.add(option);
			} else if (value.contains(currentModel)) {
				// Remember distance for sort
				scored.add(new ScoredOption(option, 0));
			} else {
				// Options that do not contain the model name are scored by edit distance against
				// the whole lowercased value.
				int dist = editDistance(currentModel, value);
				if (dist < maxDistance) {
					scored.add(new ScoredOption(option, dist));
				} else {
					plain.add(option);
				}
			}
		}

		// Sort all
		Collections.sort(scored, scoredSorter);
		Collections.sort(plain, sorter);
		Collections.sort(iphones, sorter);
		Collections.sort(blackberries, sorter);
		Collections.sort(lumias, sorter);
		// The caller's list is cleared and refilled, so its reference stays valid for
		// populateOptions.
		options.clear();
		// Put everything in the final order
		for (ScoredOption score : scored) {
			options.add(score.option);
		}
		// The final order puts unmatched options first among the rest, then the three keyword
		// groups.
		options.addAll(plain);
		options.addAll(lumias);
		options.addAll(iphones);
		options.addAll(blackberries);
	}

	/**
	 * Starts the background load unless a finished load is still valid; onResume calls this every
	 * time the screen comes back.
	 */
	private void loadData() {
		if (dataLoaded) {
			return;
		}
		// The Loader runs on a separate thread and fires the requests through a batch.
		AppUtils.startThread(new Loader(this));
	}

	/**
	 * Runs after a successful batch: sets the step texts and optionLabel for the product, collects
	 * its distinct options and builds the tiles.
	 */
	protected void configureSteps() {
		// Track the screen
		Analytics.getInstance(this).trackScreen("Steps - Phone Case Grid:" + product.getName());

		if (product.getId() == Constants.ProductIds.PHONE_CASE) {
			step1Text.setText(Html.fromHtml(getString(R.string.step_1_phone)));
			step2Text.setText(Html.fromHtml(getString(R.string.step_2_choose_photo_layout_design)));
			// These labels must match the option names in the variant data exactly, apart from
			// case.
			optionLabel = "Phone Model for Case";
		} else if (product.getId() == Constants.ProductIds.TABLET_CASE) {
			step1Text.setText(Html.fromHtml(getString(R.string.step_1_tablet)));
			step2Text.setText(Html.fromHtml(getString(R.string.step_2_choose_photo_layout_design)));
			optionLabel = "Tablet Model for Case";
		} else if (product.getId() == Constants.ProductIds.FLEECE_BLANKET || product.getId() == Constants.ProductIds.WOVEN_BLANKET) {
			step1Text.setText(Html.fromHtml(getString(R.string.step_1_flece_blanket)));
			step2Text.setText(Html.fromHtml(getString(R.string.step_2_flece_blanket)));
			optionLabel = "Blanket Size";
		} else if (product.getId() == Constants.ProductIds.SIZED_PRODUCT_3
				|| product.getId() == Constants.ProductIds.SIZED_PRODUCT_2
				|| product.getId() == Constants.ProductIds.SIZED_PRODUCT_1) {
			step1Text.setText(Html.fromHtml(getString(R.string.step_1_choose_size)));
			optionLabel = "Size";
		}
		//single option product
		singleOption = isSingleOptionType(product.getId());
		// Save all phone options
		List<Option> phoneOptions = new ArrayList<Option>();
		// Distinctness relies on Option.equals, so each option value is added once however many
		// variants share it.
		for (ProductVariant variant : variants) {
			for (Option option : variant.getOptions()) {
				if (optionLabel.equalsIgnoreCase(option.getName())) {
					// Check if already added, and add
					if (!phoneOptions.contains(option))
						phoneOptions.add(option);
				}
			}
		}

		// Sort options for phone case
		if (product.getId() == Constants.ProductIds.PHONE_CASE) {
			// Phone cases get device-relevance ordering; other products use Option's natural
			// order.
			sortOptions(phoneOptions);
		} else {
			// Sort phone options
			Collections.sort(phoneOptions);
		}

		// Add phones types per image
		populateOptions(phoneOptions);
	}

	// Result handler
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When the next step finishes with success, this screen reports success too and closes, so
		// the whole flow unwinds.
		if (requestCode == PIOActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Slide animation in the opposite direction for going back.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	public void onClickBack(View v) {
		onBackPressed();
	}

	@Override
	public void onClickHelp(View view) {
		// Does nothing until the product has loaded.
		if (product != null) {
			int id = product.getId();
			String helpMessage = null;
			String title = null;

			if (id == Constants.ProductIds.WOVEN_BLANKET) {
				helpMessage = getString(R.string.help_product_woven_blanket_step_1_2);
				title = getString(R.string.woven_blanket_title);
			} else if (id == Constants.ProductIds.TABLET_CASE) {
				helpMessage = getString(R.string.help_product_tablet_cases_step_1_2);
				title = getString(R.string.tablet_case_title);
			} else if (id == Constants.ProductIds.PHONE_CASE) {
				helpMessage = getString(R.string.help_product_phone_case_step_1_2);
				title = getString(R.string.phone_case_title);
			} else if (id == Constants.ProductIds.FLEECE_BLANKET) {
				helpMessage = getString(R.string.help_product_fleece_blanket_step_1_2);
				title = getString(R.string.fleece_blanket_title);
			}
			// Products other than the four listed get no message or title text.
			DialogUtils.showTitledInfoDialog(this, helpMessage, title);
		}
	}

	/**
	 * Background start of a load: cancels any running batch, reads the product ID from the current
	 * intent, and fires the product list and variant requests as one batch.
	 */
	static class Loader implements Runnable {
		final ActivityPhoneCaseGrid grid;
		/**
		 * Read in run and later used by ProductListCallback to find the product in the list.
		 */
		int productId;

		Loader(ActivityPhoneCaseGrid grid) {
			this.grid = grid;
		}

		@Override
		public void run() {
			// The progress indicator is bracketed by the decrement on both the early-exit and the
			// normal path.
			grid.incrementProgress();
			// Cancel load task if it's running
			if (grid.loadTask != null)
				grid.loadTask.cancel();
			// Runs after the old batch is cancelled and before the new one is created.
			grid.awaitLoaderThread();

			// Read the product id from the intent
			productId = grid.getIntent().getIntExtra("PRODUCT_ID", -1);
			// The screen cannot work without a product ID, so it closes instead of loading.
			if (productId == -1) {
				ActivityPhoneCaseGrid.log.error("Product ID must be defined for this activity.");
				grid.finish();
				grid.decrementProgress();
				return;
			}
			// Load task
			grid.loadTask = new LoaderBatch(this, grid);

			// Fire
			AddressService.getAllProducts(grid.loadTask, grid, new ProductListCallback(this));
			// Both requests join the same batch, so onFinish runs after both have answered.
			AddressService.getProductVariants(productId, grid.loadTask, grid, new VariantsCallback(this));
			// The progress count drops as soon as the requests are started, not when they finish.
			grid.loadTask.start();
			grid.decrementProgress();
		}
	}

	/**
	 * Request batch for a single load that turns the collected results into the screen or an
	 * error.
	 */
	static class LoaderBatch extends RequestBatch {
		final Loader parent;

		LoaderBatch(Loader parent, ActivitySideMenu activity) {
			super(activity);
			this.parent = parent;
		}

		@Override
		public void onReset() {
			// A batch reset closes the screen.
			parent.grid.finish();
		}

		@Override
		public void onFinish() {
			// Either result can be missing: the product is not in the list, or no variants came
			// back.
			if (parent.grid.product == null || AppUtils.isCollectionEmpty(parent.grid.variants)) {
				// Show error alert
				DialogUtils.showApiError(parent.grid);
				ActivityPhoneCaseGrid.log.error("Something was not fetched by batch API call.");
			} else {
				ActivityPhoneCaseGrid.log.info("Data fetched successfully.");
				// Set before configureSteps so that a later resume does not refetch.
				parent.grid.dataLoaded = true;
				// Update phone types
				parent.grid.configureSteps();
			}
		}
	}

	/**
	 * Picks the requested product out of the product list for the grid.
	 */
	static class ProductListCallback extends DialogRequest<ProductsResponse> {
		/**
		 * Gives access to the activity and to the product ID that was read.
		 */
		final Loader parent;

		ProductListCallback(Loader parent) {
			this.parent = parent;
		}

		@Override
		public void onResponse(ProductsResponse response) {
			// Null when no product has this id; the batch's onFinish then reports an error.
			parent.grid.product = Product.findById(response.getProducts(), parent.productId);
		}
	}

	/**
	 * Keeps the variants of the requested product for the grid.
	 */
	static class VariantsCallback extends DialogRequest<ProductVariantsResponse> {
		/**
		 * Gives access to the activity whose variants field is filled.
		 */
		final Loader parent;

		VariantsCallback(Loader parent) {
			this.parent = parent;
		}

		@Override
		public void onResponse(ProductVariantsResponse response) {
			// An empty list makes the batch's onFinish report an error.
			parent.grid.variants = response.getProductVariants();
		}
	}
}
