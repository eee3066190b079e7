/*
 * Lets the user lay photos into each page (space) of a product design, move between pages and save
 * the finished design as a cart item. Data comes either from an edited cart item, whose variants
 * and build options are fetched in one request batch, or through ProductLoader; both end in
 * initFromIntent, which builds customizeProduct and starts loading. Page changes go through
 * loadPage, whose pageLoading flag is cleared by onImagesLoaded, which may auto-arrange an empty
 * page. Ordering waits on bitmapLatch, released by the thumbnail thread from prepareDrawingCache,
 * then stores the CartItem and finishes. onPause copies the selections into sessionState, and
 * initFromIntent reads them back.
 */
package print.io;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import print.io.beans.CaseStyle;
import print.io.beans.CustomizeProduct;
import print.io.beans.GenericPhoto;
import print.io.beans.cart.CartItem;
import print.io.beans.producttemplate.Layer;
import print.io.beans.producttemplate.LayerImageContainer;
import print.io.beans.producttemplate.ProductBuildOption;
import print.io.beans.producttemplate.Space;
import print.io.beans.producttemplate.SpaceResponse;
import print.io.beans.productvariants.ProductVariant;
import print.io.beans.response.ProductBuildInfoResponse;
import print.io.beans.response.ProductVariantsResponse;
import print.io.superactivities.SuperActivityCustomizeProduct;
import print.io.view.CustomizeProductView;

import unnamed.StringUtils;
import unnamed.InformationDialog;
import unnamed.DialogRequest;
import unnamed.ConfirmationDialogs;
import unnamed.AddressService;
import unnamed.Logger;
import unnamed.RequestBatch;
import unnamed.ProductGridAdapter;
import unnamed.AppUtils;
import unnamed.TitleSpinnerAdapter;
import unnamed.Analytics;
import unnamed.ThumbnailFiles;
import unnamed.DialogUtils;
import unnamed.AnalyticsEvent;

public class ActivityCustomizeProduct extends SuperActivityCustomizeProduct {

	static final Logger logger = new Logger(ActivityCustomizeProduct.class);

	/**
	 * Filled by the variants request in fetchProductDetails; onActivityResult looks up the variant
	 * chosen on the case-style screen in this list by SKU.
	 */
	List<ProductVariant> productVariants;
	/**
	 * The batch in flight, if any; it is cancelled before a new one is built and in onPause, so
	 * its callbacks do not act on a paused screen.
	 */
	RequestBatch batchTask;
	/**
	 * Key under which onSaveInstanceState stores currentPage and onCreate reads it back.
	 */
	private final String stateKey = "instance_state_current_page";
	/**
	 * Index into customizeProduct's spaces of the page on screen; navigation code changes it only
	 * after loadPage has accepted the new page.
	 */
	private int currentPage;
	private TextView currentPageText;
	private Spinner pageSpinner;
	/**
	 * Number of spaces, set in initFromIntent; a page below pageCount - 1 shows Next, the last one
	 * shows the cart controls.
	 */
	private int pageCount;
	private CustomizeProduct customizeProduct;
	private View editToolsView;
	private View productOptionsView;
	private View tooltipView;
	private boolean tooltipShown;
	/**
	 * Created with a count of one by prepareDrawingCache and counted down once the thumbnail
	 * thread ends; the order thread waits on it so the cart item gets the preview file.
	 */
	private CountDownLatch bitmapLatch;
	/**
	 * Space chosen by the last accepted loadPage; the order thread replaces it with the view's
	 * edited space.
	 */
	private Space currentSpace;
	private TextView saveToCartText;
	private TextView nextText;
	private ImageView cartImage;
	private TextView cartBadgeText;
	/**
	 * Set while an order is being built so a second tap does not add a second item; cleared when a
	 * page is found incomplete or the wait is interrupted.
	 */
	private boolean ordering;
	/**
	 * True once initFromIntent has run; onPause saves the selections only then, otherwise it flags
	 * restoreNeeded.
	 */
	private boolean initialized;
	/**
	 * True from the start of a page load until onImagesLoaded clears it.
	 */
	private AtomicBoolean pageLoading = new AtomicBoolean();
	/**
	 * True while autoArrangeImages places photos; loadPage and ordering refuse to start during it.
	 */
	private AtomicBoolean arranging = new AtomicBoolean();
	/**
	 * Starts at the same value onActivityResult uses when the color extra is absent.
	 */
	private int selectedColor = -2;
	private CaseStyle selectedMaterial = null;
	/**
	 * Cart position of the item being edited, or -1 for a new item; onClickOrder replaces the item
	 * at this position.
	 */
	private int cartItemPosition;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customize_product);

		// assign UI components
		overlayLayout = (RelativeLayout) findViewById(R.id.root_layout);
		headerLayout = (LinearLayout) findViewById(R.id.layout_photos_container);
		photoContainer = (LinearLayout) findViewById(R.id.linearlayout_photos);
		currentPageText = (TextView) findViewById(R.id.textview_current_page);
		pageSpinner = (Spinner) findViewById(R.id.spinner_product_page_titles);
		editToolsView = findViewById(R.id.edit_tools);
		productOptionsView = findViewById(R.id.layout_product_options);
		saveToCartText = (TextView) findViewById(R.id.textview_save_to_cart);
		nextText = (TextView) findViewById(R.id.textview_next_edit);
		cartImage = (ImageView) findViewById(R.id.imageview_cart);
		cartBadgeText = (TextView) findViewById(R.id.textview_overlay_num_items);
		tooltipView = findViewById(R.id.layout_tooltip);

		// The tab bar is shrunk to one pixel instead of being removed, so later lookups of
		// R.id.tab_bar in resetTabs and loadPage still find it.
		if (!PIO.getConfig().isShowOptionsInCustomize()) {
			View tabBar = findViewById(R.id.tab_bar);
			RelativeLayout.LayoutParams tabBarParams = (RelativeLayout.LayoutParams) tabBar.getLayoutParams();
			tabBarParams.height = 1;

			tabBar.setLayoutParams(tabBarParams);
		}

		productView = (CustomizeProductView) findViewById(R.id.customize_product_view);
		// The ternary disables adding only when photo sources are disabled and not re-enabled for
		// this screen; in every other case adding stays on.
		productView.setAddEnabled(PIO.getConfig().isPhotosourcesDisabled()
				&& !PIO.getConfig().isPhotoSourcesEnabledInCustomizeProduct() ? false
						: true);
		productView.setup(this, overlayLayout);
		productView
				.setCustomizeProductViewListener(new CustomizeProductView.CustomizeProductListener() {

					// Holds the error dialog while it is shown, so repeated load failures open
					// just one dialog; the dialog's result clears it.
					private InformationDialog loadingDialog;

					@Override
					public void onImageLoadFailed() {
						// The failure can be reported off the UI thread, so the dialog is shown
						// from a posted runnable.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (loadingDialog == null) {
									loadingDialog = DialogUtils
											.showMessage(ActivityCustomizeProduct.this,
													getString(R.string.problem_downloading_product_details),
													new InformationDialog.Listener() {
														@Override
														public void onResult(
																boolean cancelled) {
															loadingDialog = null;
														}
													});
								}
							}
						});
					}

					@Override
					public void onAddClicked() {
						Analytics
								.getInstance(ActivityCustomizeProduct.this)
								.trackEvent(new AnalyticsEvent(
										"Customization Screen Buttons",
										"Customize Screen - Add More Photos",
										"Customize Screen - Add More Photos", 0L));
						addMorePhotos();
					}

					// A photo was placed, moved or removed: the strip's check marks follow.
					@Override
					public void onLayerChanged() {
						scheduleRefresh();
					}

					// Runs off the UI thread once the design art is scaled; the layers' photos are
					// drawn into their slots from here.
					@Override
					public void onImagesLoaded() {
						productView.populateAllSubimages();
						if (productView.getSpace().isEmpty()) {
							// autoArrangeIfNeeded posts its work to the UI thread, so calling it
							// from this thread is allowed.
							autoArrangeIfNeeded();
						}

						// compareAndSet lowers the progress count just once per accepted loadPage
						// and frees pageLoading, so the next page load can start.
						if (pageLoading.compareAndSet(true, false)) {
							decrementProgress();
						}
					}
				});

		// A saved page index is restored here; onDownloadFinished later loads that page.
		currentPage = 0;
		if (savedInstanceState != null) {
			currentPage = savedInstanceState.getInt(stateKey, 0);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Once the tooltip has faded out, it stays hidden when the screen returns.
		if (tooltipShown) {
			tooltipView.setVisibility(View.GONE);
		}

		// Runs on every resume, so coming back from another screen reloads data and reapplies any
		// selections kept in sessionState.
		loadData();
	}

	@Override
	public void onPause() {
		super.onPause();

		if (batchTask != null) {
			batchTask.cancel();
		}

		// Before the first initialization there are no selections to save, so the session is only
		// marked as needing restoration.
		if (initialized) {
			sessionState.selectedColor = selectedColor;
			sessionState.caseStyle = selectedMaterial;
			sessionState.customizeProduct = customizeProduct;
			sessionState.variant = productVariant;
		} else {
			sessionState.restoreNeeded = true;
		}
	}

	private void loadData() {
		// fetch product details from the network when a photo selection is given
		if (editedCartItem != null) {
			// The edited cart item supplies both the product id for the variants request and the
			// variant SKU for the build-info request.
			fetchProductDetails();
		} else {
			loadCachedData();
		}
	}

	/**
	 * Runs on a worker thread: cancels any earlier batch, waits for the loader thread, then
	 * registers both requests on one RequestBatch and starts it. The response callbacks fill
	 * productVariants and buildOptions, and onFinish checks them.
	 */
	private void fetchProductDetails() {
		AppUtils.startThread(new Runnable() {
			@Override
			public void run() {
				incrementProgress();

				if (batchTask != null) {
					batchTask.cancel();
				}

				awaitLoaderThread();
				batchTask = new RequestBatch(ActivityCustomizeProduct.this) {
					@Override
					public void onFinish() {
						// check if we received all data necessary
						if (AppUtils.isCollectionEmpty(productVariants)
								|| AppUtils.isCollectionEmpty(buildOptions)) {
							DialogUtils.showApiError(ActivityCustomizeProduct.this);
							logger.warn("Something was not fetched by batch API call.");
							return;
						}
						logger.info("Data fetched successfully.");
						initFromIntent();
					}

					@Override
					public void onReset() {
						// A reset batch closes the screen.
						finish();
					}
				};

				AddressService.getProductVariants(editedCartItem.getProductId(),
						batchTask, ActivityCustomizeProduct.this,
						new DialogRequest<ProductVariantsResponse>() {
							@Override
							public void onResponse(ProductVariantsResponse response) {
								productVariants = response.getProductVariants();
							}
						});

				AddressService.getProductBuildInfo(editedCartItem
						.getProductVariant().getSku(), batchTask,
						ActivityCustomizeProduct.this,
						new DialogRequest<ProductBuildInfoResponse>() {
							@Override
							public void onResponse(
									ProductBuildInfoResponse response) {

								buildOptions = response
										.getOptions();
							}
						});
				batchTask.start();

				decrementProgress();
			}
		});
	}

	private void loadCachedData() {
		// Product, variants and build info come through ProductLoader's batch, which calls
		// initFromIntent on the UI thread once all of them are in.
		AppUtils.startThread(new ProductLoader(this));
	}

	/**
	 * Reads the screen's extras, then takes the design either from the edited cart item or by
	 * building a new one from the product, variant, build options and extras. It then lets
	 * sessionState override those values, sizes the page count and starts the photo download.
	 */
	final void initFromIntent() {
		Intent intent = getIntent();

		// -1 when the extra is absent, which onClickOrder treats as a new cart entry.
		cartItemPosition = intent.getIntExtra(
				"CART_ITEM_POSITION", -1);
		allowBackExit = intent.getBooleanExtra("EDIT", false);
		isCustomizing = intent.getBooleanExtra(
				"BLOCK_AUTO_ARRANGE", false);

		if (editedCartItem != null) {
			product = editedCartItem.getProduct();
			productVariant = editedCartItem.getProductVariant();
			customizeProduct = editedCartItem.getCustomizeProduct();
			selectedColor = editedCartItem.getSelectedColor();
			selectedMaterial = editedCartItem.getSelectedMaterialType();

			productView.setProductPreviewBitmapUrl(editedCartItem
					.getProductImage());
		} else {
			// A new design starts with the color derived from the product id and variant and with
			// no material.
			selectedColor = AppUtils.getOptionColor(product.getId(),
					productVariant);
			selectedMaterial = null;
			// The coaster type defaults to 1, the same default onClickOrder uses when it sets a
			// quantity of four.
			customizeProduct = AppUtils.buildCustomizeProduct(product.getId(),
					productVariant, buildOptions,
					intent.getStringArrayListExtra("PRODUCT_BUILD_OPTION_NAMES"),
					intent.getIntExtra("PRODUCT_COASTERS_TYPE", 1));
		}

		// Set before the sessionState override, so any later onPause saves the values chosen here.
		initialized = true;

		// When the session has not been restored, the values kept in sessionState override those
		// just taken from the photo selection or the intent, once onPause has saved them there (a
		// pause before the first initialization saves none).
		if (!sessionRestored && sessionState.customizeProduct != null) {
			selectedColor = sessionState.selectedColor;
			selectedMaterial = sessionState.caseStyle;
			customizeProduct = sessionState.customizeProduct;
			productVariant = sessionState.variant;
		}

		// One page per space; for example, two spaces give front and back labels in loadPage.
		this.pageCount = customizeProduct.getSpaces().size();

		setupPageSpinner();
		// The photos are downloaded into the strip first; onDownloadFinished then shows the page,
		// and onImagesLoaded arranges an empty page.
		startLoading();

		Analytics.getInstance(this).trackScreen("Customize Product:" + product.getName());
	}

	private void setupPageSpinner() {
		// Only the multi-page product gets the title spinner; the null-adapter check keeps a
		// reload on resume from adding a second adapter and listener.
		if (product.getId() == Constants.ProductIds.MULTI_PAGE_PRODUCT
				&& pageSpinner.getAdapter() == null) {
			pageSpinner.setAdapter(new TitleSpinnerAdapter(this));
			pageSpinner
					.setOnItemSelectedListener(new OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							// When loadPage moves the spinner to its page, currentPage already
							// equals that page, so onPageSelected returns without loading again.
							onPageSelected(position);
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}
					});

			AppUtils.setViewsVisible(true, pageSpinner);
		}
	}

	private void showTooltip() {
		// A configured value of -1 turns the tooltip off; any other value is in seconds, so 3
		// fades the tooltip out after 3000 ms.
		if (PIO.getConfig().getDoubleTapBalloonVisibilityTime() == -1
				|| tooltipView == null) {
			return;
		}

		tooltipView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Recorded so onResume hides the tooltip instead of showing it again.
				tooltipShown = true;
				AppUtils.fadeOut(ActivityCustomizeProduct.this, tooltipView);
			}
		}, 1000 * PIO.getConfig().getDoubleTapBalloonVisibilityTime());
	}

	/**
	 * Fills the current space's image layers in layer order with photos picked by shuffledIndices,
	 * then hides the slot borders and the auto-arrange panel. arranging is set for the whole run,
	 * so no page load or order starts midway.
	 */
	private void autoArrangeImages() {
		arranging.set(true);
		List<Integer> indices = shuffledIndices();

		int position = 0;
		for (Layer layer : currentSpace.getLayers()) {
			// Without any photo there is no index, and the spaces stay empty.
			if (layer.getType() == Layer.LayerType.IMAGE && !indices.isEmpty()) {
				PhotoItem photoItem = sessionState.photoViews
						.get(indices.get(position++));
				productView.saveLayerImage(photoItem.imageView, photoItem, layer);
			}
		}
		productView.fadeOut();
		arranging.set(false);

		hideAutoArrange();
	}

	// one random photo index per image layer; photos repeat when there are fewer photos than layers
	private List<Integer> shuffledIndices() {
		int photoCount = sessionState.photoViews.size();
		int space = currentSpace.getImageLayersCount();

		List<Integer> indices = new ArrayList<Integer>(Math.max(space,
				photoCount));

		// Example with 3 photos and 5 image layers: the shuffle gives something like [2,0,1]; the
		// fill loop then copies random existing entries, e.g. [2,0,1,0,2]. With 5 photos and 2
		// layers, only the first two shuffled entries are kept.
		if (photoCount > 0) {
			for (int i = 0; i < photoCount; i++) {
				indices.add(i);
			}
			Collections.shuffle(indices);

			while (indices.size() > space) {
				indices.remove(indices.size() - 1);
			}
			while (indices.size() < space) {
				// The random position is drawn from the entries already in the list, so only real
				// photo indices are repeated.
				int index = (int) (indices.size() * Math.random());
				indices.add(indices.get(index));
			}

		}
		return indices;
	}

	/**
	 * The help video starts here only while the PLAY_HELP_VIDEO preference is true;
	 * onActivityResult clears it once the video screen returns RESULT_OK.
	 */
	private void hideAutoArrange() {
		findViewById(R.id.layout_auto_arrange).setVisibility(View.GONE);

		if (getPreferences().getBoolean("PLAY_HELP_VIDEO", false)) {
			showHelpVideo();
		}
	}

	/**
	 * Shown on the last page: the save-to-cart controls and a refreshed cart badge replace Next.
	 */
	private void showEditControls() {
		saveToCartText.setVisibility(View.VISIBLE);
		cartImage.setVisibility(View.VISIBLE);
		cartBadgeText.setVisibility(View.VISIBLE);

		updateCartBadge();

		nextText.setVisibility(View.GONE);
	}

	/**
	 * INVISIBLE rather than GONE keeps the cart controls' space, so the Next text does not shift
	 * the layout.
	 */
	private void showNextButton() {
		saveToCartText.setVisibility(View.INVISIBLE);
		cartImage.setVisibility(View.INVISIBLE);
		cartBadgeText.setVisibility(View.INVISIBLE);

		nextText.setText(R.string.next);
		nextText.setVisibility(View.VISIBLE);
	}

	/**
	 * Moves to the next page. For a pillow it first asks whether the back should copy the front;
	 * on yes, the next space is replaced by a clone of the current one.
	 */
	private void advancePage() {
		if (product.getId() == Constants.ProductIds.PILLOW) {
			DialogUtils.showConfirmDialog(
					this,
					getString(R.string.same_look_for_back_side_pillow),
					new ConfirmationDialogs.Listener() {
						@Override
						public void onResult(boolean positiveButtonClicked) {
							if (positiveButtonClicked) {
								customizeProduct
										.getSpaces()
										.set(currentPage + 1,
												(Space) customizeProduct
														.getSpaces()
														.get(currentPage)
														.clone());

								List<Layer> currentPageLayers = customizeProduct
										.getSpaces().get(currentPage)
										.getLayers(Layer.LayerType.IMAGE);
								List<Layer> nextPageLayers = customizeProduct
										.getSpaces().get(currentPage + 1)
										.getLayers(Layer.LayerType.IMAGE);

								// Each back image layer gets its own new container filled by
								// copyFrom, rather than the one reached through the cloned space.
								for (int i = 0; i < currentPageLayers.size(); i++) {
									LayerImageContainer layerImageContainer = new LayerImageContainer();
									layerImageContainer
											.copyFrom(currentPageLayers.get(i)
													.getContainer());
									nextPageLayers.get(i).setContainer(
											layerImageContainer);
								}
							}
							// If loadPage refuses, for example while another page is still
							// loading, the page index stays where it was.
							if (loadPage(currentPage + 1)) {
								currentPage += 1;
							}
						}
					});
		} else {
			if (loadPage(currentPage + 1)) {
				currentPage += 1;
			}
		}
	}

	/**
	 * The drawing cache is built on the UI thread; a worker then saves it as the thumbnail and
	 * records the file as the preview URL. Callers use it while page 0 is on screen, so the
	 * preview shows the first page.
	 */
	private void prepareDrawingCache() {
		productView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		productView.buildDrawingCache();
		bitmapLatch = new CountDownLatch(1);

		AppUtils.startThread(new Runnable() {
			@Override
			public void run() {
				try {
					Bitmap b = productView.getDrawingCache();
					String file = ThumbnailFiles.saveThumbnail(
							ActivityCustomizeProduct.this, b, product.getId());
					productView.setProductPreviewBitmapUrl(file);
				} catch (IOException e) {
					e.printStackTrace();
					DialogUtils.showMessage(
							ActivityCustomizeProduct.this,
							getString(R.string.complete_design));
				}
				// Counted down after both the success and the IOException path, so the order
				// thread's wait ends either way.
				bitmapLatch.countDown();
			}
		});
	}

	/**
	 * Returns all four tabs to unselected, colored-icon looks; the tab click handlers then restyle
	 * the tapped tab white on its color.
	 */
	private void resetTabs() {
		TextView textTab = (TextView) findViewById(R.id.tab_bar).findViewById(
				R.id.textview_text);
		TextView editTab = (TextView) findViewById(R.id.tab_bar).findViewById(
				R.id.textview_effects);
		TextView layoutTab = (TextView) findViewById(R.id.tab_bar)
				.findViewById(R.id.textview_layout);
		TextView optionsTab = (TextView) findViewById(R.id.tab_bar)
				.findViewById(R.id.textview_options);

		textTab.setSelected(false);
		editTab.setSelected(false);
		layoutTab.setSelected(false);
		optionsTab.setSelected(false);

		textTab.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.icon_abc_blue, 0, 0);
		textTab.setTextColor(getResources().getColor(R.color.blue_light));
		textTab.setBackgroundResource(R.drawable.bg_selector_transparent);

		editTab.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.icon_effects_green2, 0, 0);
		editTab.setTextColor(getResources().getColor(R.color.green));
		editTab.setBackgroundResource(R.drawable.bg_selector_transparent);

		layoutTab.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.icon_layout_red2, 0, 0);
		layoutTab.setTextColor(getResources().getColor(R.color.orange));
		layoutTab.setBackgroundResource(R.drawable.bg_selector_transparent);

		optionsTab.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.icon_options_purple2, 0, 0);
		optionsTab.setTextColor(getResources().getColor(R.color.purple));
		optionsTab.setBackgroundResource(R.drawable.bg_selector_transparent);
	}

	/**
	 * Posted to the UI thread because onImagesLoaded calls it from another thread. Without photos
	 * nothing happens. A single image layer, or auto-arrange switched on in the config, arranges
	 * at once; otherwise the panel lets the user choose a random or a manual layout.
	 */
	private void autoArrangeIfNeeded() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (sessionState.photoViews.size() == 0) {
					return;
				}

				if (currentSpace.getImageLayersCount() == 1) {
					autoArrangeImages();
				} else if (PIO.getConfig().isAutoArrange()) {
					autoArrangeImages();
				} else {
					findViewById(R.id.layout_auto_arrange).setVisibility(
							View.VISIBLE);
				}
			}
		});
	}

	private void showHelpVideo() {
		Intent intent = new Intent(this, ActivityAnimatedHelp.class);
		intent.putExtra(
				"VIDEO_URL",
				"android.resource://" + getPackageName() + "/"
						+ R.raw.customize_help_video);
		// The request code is matched in onActivityResult to clear the autoplay preference.
		startActivityForResult(intent, 56797);
		// show inter-activity transition
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	/**
	 * The grid's adapter is replaced on every call, but the click listener is installed only once.
	 * A tap replaces the current page's space with one built from the option's first SpaceResponse
	 * and reapplies the design.
	 */
	private void showProductOptions(final View optionView) {
		GridView productOptionsGrid = (GridView) findViewById(R.id.gridview_product_options);
		productOptionsGrid.setAdapter(new ProductGridAdapter(this,
				buildOptions, 0));
		productOptionsView.setVisibility(View.VISIBLE);

		// set listener for selection
		if (productOptionsGrid.getOnItemClickListener() == null) {
			productOptionsGrid
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							ProductBuildOption buildOption = (ProductBuildOption) parent
									.getItemAtPosition(position);
							final List<SpaceResponse> spaceResponses = buildOption
									.getSpaceResponses();
							customizeProduct
									.getSpaces()
									.set(currentPage,
											new Space(spaceResponses.get(0)));

							productOptionsView.setVisibility(View.GONE);
							resetTabs();
							optionView.setSelected(false);

							if (editedCartItem == null) {
								ArrayList<String> buildOptionNames = getIntent()
										.getStringArrayListExtra(
												"PRODUCT_BUILD_OPTION_NAMES");
								// A calendar's months come with its one name: a page past the
								// names has none of its own to replace.
								if (currentPage < buildOptionNames.size()) {
									buildOptionNames.set(currentPage, buildOptions
											.get(position).getName());
								}

								// Written back to the intent so that a later initFromIntent builds
								// the design with the changed option name.
								getIntent()
										.putExtra(
												"PRODUCT_BUILD_OPTION_NAMES",
												buildOptionNames);
							}

							applyCustomizeProduct(customizeProduct);
						}
					});
		}
	}

	/**
	 * Keeps the edited cart item pointing at the same design, reloads the current page and offers
	 * auto-arrange for it.
	 */
	private void applyCustomizeProduct(CustomizeProduct customizeProduct) {
		this.customizeProduct = customizeProduct;
		if (editedCartItem != null) {
			editedCartItem.setCustomizeProduct(this.customizeProduct);
		}
		loadPage(currentPage);
		autoArrangeIfNeeded();
	}

	private boolean loadPage(final int page) {
		// Only one page load runs at a time. The flag is set here and cleared in onImagesLoaded.
		// Callers change currentPage only when this returns true, so a refused load leaves the
		// page index unchanged.
		if (!arranging.get() && pageLoading.compareAndSet(false, true)) {
			// currentSpace is set at once on the calling thread; the views are updated later on
			// the UI thread.
			currentSpace = customizeProduct.getSpaces().get(page);
			if (currentSpace != null) {
				// This progress step is lowered in onImagesLoaded when it clears pageLoading.
				incrementProgress();
				AppUtils.startThread(new Runnable() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								productView
										.setSpace(currentSpace, selectedColor);
								updateSelectionIndicators();

								if (productView
										.getSpace().isEmpty()) {
									// the slot borders show where photos go
									productView.fadeIn();
								}

								// The multi-page product shows its page in the spinner, not the
								// label. Otherwise: one page has no label, two pages read front or
								// back side, and more pages read a number one above the index, so
								// page 2 shows 3.
								if (product.getId() == Constants.ProductIds.MULTI_PAGE_PRODUCT) {
									AppUtils.setViewsVisible(false, currentPageText);
								} else if (pageCount < 2) {
									AppUtils.setViewsVisible(false, currentPageText);
								} else if (pageCount == 2) {
									currentPageText
											.setText(page == 0 ? R.string.front_side
													: R.string.back_side);
									AppUtils.setViewsVisible(true, currentPageText);
								} else {
									currentPageText.setText(getString(
											R.string.page_number, page + 1));
									AppUtils.setViewsVisible(true, currentPageText);
								}

								if (pageSpinner.getAdapter() != null) {
									pageSpinner.setSelection(page);
								}

								AppUtils.setViewsVisible(
										PIO.getConfig().isShowPhotosInCustomize(),
										headerLayout);

								boolean showHelpButton = !PIO.getConfig().isHelpButtonHiddenInCustomizeProduct();
								AppUtils.setViewsVisible(showHelpButton, findViewById(R.id.imageview_help_circle));

								findViewById(R.id.tab_bar).setVisibility(
										View.VISIBLE);

								// Example with three pages: pages 0 and 1 show Next, page 2 shows
								// the cart controls.
								if (page < pageCount - 1) {
									showNextButton();
								} else {
									showEditControls();
								}

								if (product.getId() == Constants.ProductIds.PHONE_CASE
										|| product.getId() == Constants.ProductIds.TABLET_CASE) {
									((TextView) findViewById(R.id.textview_info_text)).setText(R.string.phone_tablet_customize_info_text);
									findViewById(R.id.textview_info_text).setVisibility(View.VISIBLE);
								} else if (product.getId() ==  Constants.ProductIds.BEACH_BAG) {
									((TextView) findViewById(R.id.textview_info_text)).setText(R.string.beach_bag_customize_info_text);
									findViewById(R.id.textview_info_text).setVisibility(View.VISIBLE);
								}
							}
						});
					}
				});
				return true;
			}
		}

		return false;
	}

	private void onPageSelected(int position) {
		// Out-of-range indices and the page already on screen are ignored.
		if (position < 0 || position >= pageCount || position == currentPage) {
			return;
		}

		// Leaving the first page captures its thumbnail while it is still drawn.
		if (currentPage == 0) {
			prepareDrawingCache();
		}

		if (loadPage(position)) {
			currentPage = position;
		}
	}

	/**
	 * Starts the tooltip timer, shows the current page, which may come from the saved state, and
	 * lowers the progress count.
	 */
	@Override
	protected void onDownloadFinished() {
		showTooltip();
		loadPage(currentPage);
		decrementProgress();
	}

	public void goToPreviousPage() {
		// onBackPressed calls this only when the current page is not the first.
		if(loadPage(currentPage - 1)) {
			currentPage -= 1;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A help video that ends with RESULT_OK turns off its automatic replay.
		if (requestCode == 56797) {
			if (resultCode == RESULT_OK) {
				getPreferences()
						.edit()
						.putBoolean("PLAY_HELP_VIDEO", false)
						.commit();
			}
		} else if (requestCode == 49159) {
			if (resultCode == RESULT_OK) {
				getIntent().putExtra("BLOCK_AUTO_ARRANGE", true);
				getIntent().putExtra("CREATED_FROM_PREVIEW", true);
				sessionState.selectedColor = data.getIntExtra(
						"PRODUCT_COLOR", -2);
				sessionState.caseStyle = CaseStyle.fromName(data.getStringExtra("PRODUCT_MATERIAL_TYPE"));

				// The variant changes only when a non-empty SKU comes back; the SKU is also stored
				// in the intent.
				if (StringUtils.isNotEmpty(data
						.getStringExtra("PRODUCT_VARIANT_SKU"))) {
					sessionState.variant = ProductVariant
							.findBySku(
									productVariants,
									data.getStringExtra("PRODUCT_VARIANT_SKU"));
					getIntent().putExtra(
							"PRODUCT_VARIANT_SKU",
							data.getStringExtra("PRODUCT_VARIANT_SKU"));
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back steps one page at a time and leaves the screen only from the first page.
		if (currentPage != 0) {
			goToPreviousPage();
		} else {
			super.onBackPressed();

			// show intra-activity transition
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_right);
		}
	}

	// listeners
	public void onClickBack(View v) {
		onBackPressed();
	}

	/**
	 * Closes the open panels, then opens the case color and style screen with the current SKU,
	 * color and material name (null when none); its result comes back under request code 49159.
	 */
	public void onClickChangeBackground(View v) {
		Analytics
				.getInstance(this)
				.trackEvent(new AnalyticsEvent("Customization Screen Buttons",
						"Customize Screen - Change Background",
						"Customize Screen - Change Background", 0L));
		resetTabs();
		editToolsView.setVisibility(View.GONE);
		productOptionsView.setVisibility(View.GONE);

		if (AppUtils.isNotCustomOption(product.getId())) {
			Intent intentCaseStyle = new Intent(this,
					ActivityCaseColorStyle.class);
			intentCaseStyle.putExtra("PRODUCT_ID", product.getId());
			intentCaseStyle.putExtra("PRODUCT_VARIANT_SKU",
					productVariant.getSku());
			intentCaseStyle.putExtra("PRODUCT_COLOR",
					selectedColor);
			intentCaseStyle.putExtra("PRODUCT_MATERIAL_TYPE",
					selectedMaterial != null ? selectedMaterial.getName() : null);

			startActivityForResult(intentCaseStyle, 49159);
		} else {
			Toast.makeText(getApplicationContext(),
					R.string.feature_not_available, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Highlights the effects tab and shows a coming-soon message; no editing happens.
	 */
	public void onClickEditTools(View v) {
		Analytics.getInstance(this).trackEvent(
				new AnalyticsEvent("Customization Screen Buttons",
						"Customize Screen - Effects",
						"Customize Screen - Effects", 0L));
		resetTabs();
		v.setSelected(true);

		((TextView) v).setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.icon_effects_white2, 0, 0);
		((TextView) v).setTextColor(Color.WHITE);
		((TextView) v).setBackgroundColor(getResources().getColor(
				R.color.green));

		Toast.makeText(getApplicationContext(), R.string.coming_soon,
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClickHelp(View v) {
		Analytics
				.getInstance(this)
				.trackEvent(new AnalyticsEvent("Customization Screen Buttons",
						"Customize Screen - Help",
						"Customize Screen - Help", 0L));
		// The help video stays one tap away through onClickInfo.
		DialogUtils.showInfoDialog(this, getString(R.string.help_text_canvas_customize));
	}

	/**
	 * The help video can also be opened here by tapping, apart from its automatic start in
	 * hideAutoArrange.
	 */
	public void onClickInfo(View v) {
		showHelpVideo();
	}

	/**
	 * Toggles the product options grid for products that allow it; otherwise a not-available
	 * message is shown.
	 */
	public void onClickLayout(View v) {
		Analytics
				.getInstance(this)
				.trackEvent(new AnalyticsEvent("Customization Screen Buttons",
						"Customize Screen - Layout",
						"Customize Screen - Layout", 0L));
		resetTabs();
		editToolsView.setVisibility(View.GONE);

		if (AppUtils.isNotMatOption(product.getId())) {
			if (productOptionsView.isShown()) {
				v.setSelected(false);
				productOptionsView.setVisibility(View.GONE);
			} else {
				v.setSelected(true);
				((TextView) v).setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.icon_layout, 0, 0);
				((TextView) v).setTextColor(Color.WHITE);
				((TextView) v).setBackgroundColor(getResources().getColor(
						R.color.orange));
				showProductOptions(v);
			}
		} else {
			Toast.makeText(getApplicationContext(),
					R.string.feature_not_available, Toast.LENGTH_SHORT).show();
		}
	}

	public void onClickManualDragDrop(View v) {
		Analytics
				.getInstance(this)
				.trackEvent(new AnalyticsEvent("Customization Screen Buttons",
						"Customize Screen - Manual Drag and Drop",
						"Customize Screen - Manual Drag and Drop", 0L));
		hideAutoArrange();
	}

	/**
	 * Toggles the edit tools panel; the options grid is closed first so only one panel is open.
	 */
	public void onClickOptions(View v) {
		Analytics
				.getInstance(this)
				.trackEvent(new AnalyticsEvent("Customization Screen Buttons",
						"Customize Screen - Options",
						"Customize Screen - Options", 0L));
		resetTabs();

		productOptionsView.setVisibility(View.GONE);
		if (editToolsView.isShown()) {
			v.setSelected(false);
			editToolsView.setVisibility(View.GONE);
		} else {
			v.setSelected(true);
			((TextView) v).setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.icon_options_white2, 0, 0);
			((TextView) v).setTextColor(Color.WHITE);
			((TextView) v).setBackgroundColor(getResources().getColor(
					R.color.purple));
			editToolsView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * On an incomplete page, only a message is shown. On a full page that is not the last, the
	 * next page is loaded. On the last page, every space is checked, and the first incomplete one
	 * is shown instead. Otherwise a worker waits for the thumbnail, strips bitmaps, stores the
	 * page and adds or replaces the cart item, then finishes.
	 */
	@SuppressLint("NewApi")
	public void onClickOrder(View view) {
		// The page is copied so the worker writes its space into the slot of the page that was
		// ordered.
		final int page = currentPage;

		if (!productView.getSpace().isFull()) {
			DialogUtils.showMessage(this, getString(R.string.complete_design));
		} else if (page == 0) {
			prepareDrawingCache();
		}

		if (productView.getSpace().isFull()) {
			if (page < pageCount - 1) {
				advancePage();
			} else if (!arranging.get() && !ordering) {
				ordering = true;

				for (int i = 0; i < customizeProduct.getSpaces().size(); i++) {
					if (!customizeProduct.getSpaces().get(i).isFull()) {
						DialogUtils.showMessage(this,
								getString(R.string.complete_design));
						onPageSelected(i);
						ordering = false;
						return;
					}
				}

				// The progress count is raised only if the thumbnail is still being saved.
				if (bitmapLatch.getCount() != 0) {
					incrementProgress();
				}

				AppUtils.startThread(new Runnable() {
					@Override
					public void run() {
						try {
							bitmapLatch.await();
							productView.clearBitmaps();
							customizeProduct.stripBitmaps();

							// The view holds the latest edits of the displayed page, so its space
							// is what gets stored.
							currentSpace = productView.getSpace();
							customizeProduct.getSpaces().set(page,
									currentSpace);

							// Coasters of type 1, also the default when the extra is missing, set
							// the space's quantity to four.
							if (product.getId() == Constants.ProductIds.COASTERS
									&& getIntent()
											.getIntExtra(
													"PRODUCT_COASTERS_TYPE",
													1) == 1) {
								currentSpace
										.setQuantity(4);
							}

							CartItem cartItem = new CartItem(
									product.getId(),
									product.getName(),
									productView.getProductPreviewBitmapUrl(),
									1,
									productVariant.getPriceInfo().getPrice(),
									customizeProduct,
									product,
									productVariant,
									selectedColor,
									selectedMaterial,
									1);

							// include selected photos information
							ArrayList<String> images = new ArrayList<String>();
							ArrayList<String> json = new ArrayList<String>();
							if (sessionState.photos != null) {
								for (GenericPhoto photo : sessionState.photos) {
									images.add(photo.getImageUrl());
									json.add(photo.toJson().toString());
								}
							}
							if (images.size() != 0) {
								cartItem.setSelectedPhotosNames(images);
								cartItem.setSelectedPhotosJson(json);
							}

							// Editing replaces the item at its old position and keeps its
							// quantity; resetting the position to -1 makes any later order add a
							// new item.
							if (cartItemPosition != -1) {
								CartItem removedItem = getShoppingCart()
										.removeItem(cartItemPosition);
								cartItem.setQuantity(removedItem.getQuantity());
								getShoppingCart().addItem(cartItem, cartItemPosition);
								cartItemPosition = -1;
							} else {
								getShoppingCart().addItem(cartItem);
							}

							// The session ends before finishing, so the selections kept in
							// sessionState are not applied to the next design.
							sessionState.endSession();

							syncCart();
							decrementProgress();

							setResult(RESULT_OK);
							finish();

							overridePendingTransition(R.anim.slide_in_right,
									R.anim.slide_out_left);
						} catch (InterruptedException e) {
							ordering = false;
							decrementProgress();
							e.printStackTrace();
						}
					}
				});
			}
		}
	}

	public void onClickPreviewWall(View v) {
		// The wall shows the design as it is drawn now; one file is reused for every preview.
		productView.buildDrawingCache();
		// The write happens on the UI thread; if it fails, the preview screen still receives the
		// path.
		File previewFile = new File(getCacheDir(), "preview_on_wall.png");
		try {
			FileOutputStream out = new FileOutputStream(previewFile);
			productView.getDrawingCache().compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(this, ActivityPreviewOnWall.class);
		intent.putExtra("PRODUCT_IMAGE", previewFile.getAbsolutePath());
		startActivity(intent);
	}

	/**
	 * Arranges the current page at once, whether or not the auto-arrange panel is showing.
	 */
	public void onClickRandomAutoArrange(View v) {
		Analytics
				.getInstance(this)
				.trackEvent(new AnalyticsEvent("Customization Screen Buttons",
						"Customize Screen - Auto Random Arrange",
						"Customize Screen - Auto Random Arrange", 0L));
		autoArrangeImages();
	}

	/**
	 * Closes both panels and then shuffles; the view argument is not read by
	 * onClickRandomAutoArrange, so null is passed.
	 */
	public void onClickRandomize(View v) {
		Analytics.getInstance(this).trackEvent(
				new AnalyticsEvent("Customization Screen Buttons",
						"Customize Screen - Shuffle",
						"Customize Screen - Shuffle", 0L));
		resetTabs();

		editToolsView.setVisibility(View.GONE);
		productOptionsView.setVisibility(View.GONE);

		onClickRandomAutoArrange(null);
	}

	/**
	 * Highlights the text tab and shows a coming-soon message; no text is added.
	 */
	public void onClickText(View v) {
		Analytics
				.getInstance(this)
				.trackEvent(new AnalyticsEvent("Customization Screen Buttons",
						"Customize Screen - Text",
						"Customize Screen - Text", 0L));
		resetTabs();
		editToolsView.setVisibility(View.GONE);
		productOptionsView.setVisibility(View.GONE);

		v.setSelected(true);

		((TextView) v).setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.icon_abc_white2, 0, 0);
		((TextView) v).setTextColor(Color.WHITE);
		((TextView) v).setBackgroundColor(getResources().getColor(
				R.color.blue_light));

		Toast.makeText(getApplicationContext(), R.string.coming_soon,
				Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the page index so onCreate can reopen the same page after recreation.
		outState.putInt(stateKey, currentPage);
	}

}
