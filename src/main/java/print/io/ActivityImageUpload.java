/*
 * Lets the user pick photos for one product from a set of photo sources, then hands them to the
 * next step. onCreate builds up to six source buttons, preselects any configured image URIs and
 * creates the holder through which the active navigator reads and changes the shared
 * selectedPhotos list. Each onResume either applies the product from the cart item or already
 * fetched data, or starts Loader, whose batched requests fill product, productVariant and
 * buildOptions before LoaderBatch calls applyProduct. applyProduct sets the selection limit and
 * opens the pending default source. Next routes to the customize or sticker-book screen, and an OK
 * result from it finishes this screen too.
 */
package print.io;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import print.io.beans.CustomizeProduct;
import print.io.beans.GenericPhoto;
import print.io.beans.Product;
import print.io.beans.cart.CartItem;
import print.io.beans.producttemplate.ProductBuildOption;
import print.io.beans.productvariants.ProductVariant;
import print.io.beans.response.ProductsResponse;
import print.io.beans.response.ProductVariantsResponse;
import print.io.beans.response.ProductBuildInfoResponse;
import print.io.photosource.PhotoSource;
import print.io.photosource.PhotoSourceNavigator;
import print.io.photosource.PhotoSourceNavigatorHolder;
import print.io.piopublic.PhotoData;
import print.io.view.TextViewFontLight;

import unnamed.Analytics;
import unnamed.AnalyticsEvent;
import unnamed.AppUtils;
import unnamed.CartHolder;
import unnamed.ConfirmationDialogs;
import unnamed.DialogUtils;
import unnamed.Logger;
import unnamed.RequestBatch;
import unnamed.StringUtils;
import unnamed.AddressService;
import unnamed.DialogRequest;

@SuppressLint("NewApi")
public class ActivityImageUpload extends ActivitySideMenu {
	static final Logger LOG = new Logger(ActivityImageUpload.class);

	/**
	 * One request code serves both next screens; onActivityResult only checks it for RESULT_OK.
	 */
	private static final int REQUEST_CODE_SELECT_STICKER_BOOK = 49153;

	/**
	 * Stays 0 until applyProduct runs, which updatePicNumText uses to skip drawing the counter.
	 */
	private int productId;

	/**
	 * The batch started by Loader; onPause cancels it, and a new Loader run cancels the old one
	 * first.
	 */
	RequestBatch loadingTask;

	/**
	 * Read from ADD_MORE_PHOTOS in applyProduct; when true the limit shrinks by
	 * alreadySelectedCount and an empty selection may proceed.
	 */
	private boolean addMorePhotos;
	private int maxImageCount;
	/**
	 * Makes applyProduct clear the selection only once per add-more round; startNextActivity
	 * resets it.
	 */
	private boolean selectionCleared;
	private int alreadySelectedCount;
	/**
	 * Set only in applyProduct's COASTERS branch, so it stays 0 for other products.
	 */
	private int coasterType;

	private View selectedSourceView;
	private TextView emptyText;
	private RelativeLayout previewContainer;
	private TextView selectAllButton;
	private TextViewFontLight picNumText;

	private PhotoSourceNavigator<?> navigator;
	private PhotoSourceNavigatorHolder navigatorHolder;

	/**
	 * Its service id is stamped on every newly selected photo in onPhotoSelected.
	 */
	private PhotoSource currentPhotoSource;
	/**
	 * The configured default source, held from onCreate until applyProduct opens it and clears it,
	 * so later resumes do not reopen it.
	 */
	private PhotoSource pendingPhotoSource;
	private List<GenericPhoto> initialPhotos;
	private List<GenericPhoto> selectedPhotos;
	/**
	 * Service id to source button, filled in onCreate; setSelectedSourceView looks up the chosen
	 * source's button here.
	 */
	private AbstractMap<Integer, View> photoSourceViews;

	private CartItem cartItem;
	private CustomizeProduct customizeProduct;

	/**
	 * product, productVariant and buildOptions are written by the loader callbacks; dataFetched is
	 * set by LoaderBatch.onFinish and cleared by onNewIntent.
	 */
	Product product;
	ProductVariant productVariant;
	List<ProductBuildOption> buildOptions;
	boolean dataFetched;

	
	/**
	 * @return true if the selection limit for this product is the computed max image count 
	 * 			rather than the per-product limit.  
	 */
	private boolean isVariantLimited() {
		// Listed products, and coasters of any type but 1, are capped at maxImageCount; every
		// other product is capped in isMaxPhotosSelected by
		// AppUtils.getOpacityForOption(productId) minus alreadySelectedCount.
		if (	productId == Constants.ProductIds.J ||
				productId == Constants.ProductIds.q ||
				productId == Constants.ProductIds.u || 
				productId == Constants.ProductIds.F ||
				productId == Constants.ProductIds.H || 
				(productId == Constants.ProductIds.COASTERS && coasterType != 1) 
				) {
			return true;
		}
		
		return false;
	}

	private void updatePicNumText() {
		// productId stays 0 until the product has been applied.
		if (productId != 0) {
			Resources r = getResources();
			if (addMorePhotos) {
				// In add-more mode only the count is shown, because the limit left over is not the
				// product's full limit.
				picNumText.setText(r.getQuantityString(R.plurals.Images, selectedPhotos.size(), selectedPhotos.size()));
			} else if (productId == Constants.ProductIds.METAL_POSTCARDS || productId == Constants.ProductIds.LUGGAGE_TAGS
					|| productId == Constants.ProductIds.PRESS_PRINT_POSTCARDS) {
				picNumText.setText(r.getQuantityString(R.plurals.Images, selectedPhotos.size(), selectedPhotos.size()));
			} else {
				// The plural form is picked by the limit while the shown argument is a ratio
				// string, e.g. 2 selected of 5 gives "2/5" in the plural form for 5.
				picNumText.setText(r.getQuantityString(R.plurals.Images, maxImageCount, selectedPhotos.size() + "/" + maxImageCount));
			}
		}
	}

	private Bundle buildPhotoBundle(List<GenericPhoto> photos) {
		Bundle bundle = new Bundle();
		for (GenericPhoto genericPhoto : photos) {
			// Photos are keyed by image URL, so two photos with the same URL end up as one entry,
			// the later one winning.
			bundle.putParcelable(genericPhoto.getImageUrl(), genericPhoto);
		}

		return bundle;
	}

	private void setSelectedSourceView(View selectedSourceView) {
		// The previously chosen button is deselected and re-enabled; the new one is disabled so
		// tapping the active source does nothing.
		if (this.selectedSourceView != null) {
			this.selectedSourceView.setSelected(false);
			this.selectedSourceView.setEnabled(true);
		}

		this.selectedSourceView = selectedSourceView;
		this.selectedSourceView.setSelected(true);
		this.selectedSourceView.setEnabled(false);
	}

	private void bindPhotoSourceView(View v, final PhotoSource photoSource) {
		ImageView icon = (ImageView) v.findViewById(R.id.imageview_photo_icon);
		TextView text = (TextView) v.findViewById(R.id.textview_photo_text);

		// Zero width with weight 1 makes the buttons in one row share its width equally.
		v.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		icon.setImageDrawable(photoSource.getSelectImagesIcon(this));
		text.setText(photoSource.getName(this));
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same label is sent as both action and label, with value 0.
				String label = String.format("Photosource - %s", photoSource.getName(ActivityImageUpload.this));
				Analytics.getInstance(ActivityImageUpload.this).trackEvent(new AnalyticsEvent("Photo Sources",
						label, label, 0L));

				selectPhotoSource(photoSource);
			}
		});
	}

	private void selectPhotoSource(final PhotoSource photoSource) {
		setSourceListVisible(false);
		setEmptyMessageVisible(false);

		// The current navigator is paused before any switch; a cancelled or failed login resumes
		// it.
		if (navigator != null) {
			navigator.pause();
		}

		// An authorized source is switched to at once; otherwise switching waits for the login
		// callback.
		if (photoSource.isAuthorized(this)) {
			currentPhotoSource = photoSource;
			navigator = photoSource.createPhotoSourceNavigator(navigatorHolder);
			selectAllButton.setVisibility(View.GONE);
			setSelectedSourceView(photoSourceViews.get(photoSource.getServiceId()));

			// The old source's preview is removed before the new navigator draws into the same
			// container.
			previewContainer.removeAllViews();

			navigator.showPreview(previewContainer);
		} else {
			photoSource.login(this, new PhotoSource.AuthorizationCompleteCallback() {
				@Override
				public void call(final boolean cancelled, final boolean success, final String message) {
					// The callback touches views, so its work goes through runOnUiOrQueue.
					runOnUiOrQueue(new Runnable() {
						@Override
						public void run() {
							// A cancelled login resumes the paused navigator and does not switch
							// to the new source; only a successful login switches.
							if (cancelled) {
								if (navigator != null) {
									navigator.resume();
									setEmptyMessageVisible(!navigator.hasPrintableMedia());
								}
							} else if (success) {
								currentPhotoSource = photoSource;
								navigator = photoSource.createPhotoSourceNavigator(navigatorHolder);
								selectAllButton.setVisibility(View.GONE);
								setSelectedSourceView(photoSourceViews.get(photoSource.getServiceId()));

								previewContainer.removeAllViews();

								navigator.showPreview(previewContainer);
							} else {
								if (navigator != null) {
									navigator.resume();
									setEmptyMessageVisible(!navigator.hasPrintableMedia());
								}

								DialogUtils.showMessage(ActivityImageUpload.this,
										getString(R.string.failed_to_login_to_photo_source, photoSource.getName(ActivityImageUpload.this)));

							}
						}
					});
				}
			});
		}
	}

	private void setSourceListVisible(boolean visible) {
		AppUtils.setViewsVisible(visible, findViewById(R.id.scrollview_select_photos_from));
	}

	private void setEmptyMessageVisible(boolean visible) {
		if (visible) {
			emptyText.setText(R.string.no_printable_media);
			emptyText.setVisibility(View.VISIBLE);
		} else {
			emptyText.setVisibility(View.GONE);
		}
	}

	private void loadProductInfo() {
		// Fetched data is reused only if the intent's variant SKU matches it ignoring case;
		// onNewIntent clears dataFetched to force a refetch.
		if (dataFetched &&
				productVariant != null &&
				productVariant.getSku().equalsIgnoreCase(getIntent().getStringExtra("PRODUCT_VARIANT_SKU"))) {
			// Data for this variant was already fetched.
			applyProduct();
		} else if (cartItem != null) {
			// A cart item already carries product, variant and customization, so nothing is
			// fetched.
			applyProduct();
		} else {
			// The fetch runs on a background thread; LoaderBatch.onFinish calls applyProduct once
			// all data is in.
			AppUtils.startThread(new Loader(this));
		}
	}

	final void applyProduct() {
		// Take the product details from the cart item when one is being edited, otherwise from the fetched data.
		if (cartItem != null) {
			product = cartItem.getProduct();
			productId = cartItem.getProductId();
			productVariant = cartItem.getProductVariant();
			customizeProduct = cartItem.getCustomizeProduct();
		} else {
			productId = product.getId();
			customizeProduct = AppUtils.buildCustomizeProduct(productId, productVariant, buildOptions,
					getIntent().getStringArrayListExtra("PRODUCT_BUILD_OPTION_NAMES"),
					getIntent().getIntExtra("PRODUCT_COASTERS_TYPE", 1));
		}
		
		// The limit comes from the image layer count, the coaster type, or the variant's max
		// images.
		if (AppUtils.isKnownOption(productId)) {
			maxImageCount = customizeProduct.getTotalImageLayersCount();
		} else if (productId == Constants.ProductIds.COASTERS) {
			if (cartItem != null) {
				coasterType = cartItem.getProductType();
			} else {
				// Defaults to 1 when the intent has no coaster type.
				coasterType = getIntent().getIntExtra("PRODUCT_COASTERS_TYPE", 1);
			}
			
			// The coaster type doubles as the limit, e.g. type 4 allows 4 photos.
			maxImageCount = coasterType;
		} else {
			maxImageCount = productVariant.getMaxImages();
		}

		addMorePhotos = getIntent().getBooleanExtra("ADD_MORE_PHOTOS", false);
		alreadySelectedCount = getIntent().getIntExtra("ALREADY_SELECTED_PHOTOS_COUNT", 0);
		if (addMorePhotos) {
			// applyProduct runs on every onResume, so without the flag later resumes would drop
			// photos picked since the first one.
			if (!selectionCleared) {
				selectionCleared = true;
				selectedPhotos.clear();
			}

			// E.g. limit 5 with ALREADY_SELECTED_PHOTOS_COUNT 2 leaves 3 to pick.
			maxImageCount -= alreadySelectedCount;
		}
		// The hint follows the limit, which is known only from here on.
		if (maxImageCount > 1) {
			findViewById(R.id.multiphoto).setVisibility(View.VISIBLE);
			findViewById(R.id.singlephoto).setVisibility(View.GONE);
		} else {
			findViewById(R.id.multiphoto).setVisibility(View.GONE);
			findViewById(R.id.singlephoto).setVisibility(View.VISIBLE);
		}

		updatePicNumText();
		// The default source is opened only now, after the limits it checks against are set.
		applyPendingPhotoSource();

		if (navigator != null) {
			// Lets the navigator redraw against a selection that may just have been cleared.
			navigator.updateSelectedPhotos();
		}

		Analytics.getInstance(this).trackScreen("Select Photos:" + product.getName());
	}

	private void applyPendingPhotoSource() {
		if (pendingPhotoSource != null) {
			selectPhotoSource(pendingPhotoSource);
			pendingPhotoSource = null;
		}
	}

	public void startNextActivity() {
		// In add-more mode an empty selection may still continue.
		if (selectedPhotos.isEmpty() && !addMorePhotos) {
			Toast.makeText(this, "Please select at least one image", Toast.LENGTH_SHORT).show();
			return;
		} else {
			Intent i = null;
			// Known options go to customizing, secondary options to the sticker book, coasters by
			// type (4 sticker book, 1 customizing); any other case leaves i null and nothing
			// starts.
			if (AppUtils.isKnownOption(productId)) {
				i = new Intent(this, ActivityCustomizeProduct.class);
			} else if (AppUtils.isSecondaryOption(productId)) {
				i = new Intent(this, ActivityStickerBook.class);
			} else if (productId == Constants.ProductIds.COASTERS) {
				int coasterType;
				if (cartItem != null) {
					coasterType = cartItem.getProductType();
				} else {
					coasterType = getIntent().getIntExtra("PRODUCT_COASTERS_TYPE", 1);
				}

				if (coasterType == 4) {
					i = new Intent(this, ActivityStickerBook.class);
				} else if (coasterType == 1) {
					i = new Intent(this, ActivityCustomizeProduct.class);
				}
			}

			if (i != null) {
				i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// All extras of this screen's intent are passed on first, then the keys below
				// overwrite their values.
				i.putExtras(getIntent());
				i.putExtra("PRODUCT_ID", productId);
				i.putExtra("PRODUCT_VARIANT_SKU", productVariant.getSku());
				i.putExtra("PHOTOS", buildPhotoBundle(selectedPhotos));
				i.putExtra("ADD_MORE_PHOTOS", addMorePhotos);

				if (addMorePhotos) {
					// Lets the next add-more round clear the selection again.
					selectionCleared = false;
				}

				startActivityForResult(i, REQUEST_CODE_SELECT_STICKER_BOOK);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				// When editing a cart item this screen closes once the next one has started.
				if (cartItem != null) {
					finish();
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes an OK result back up the chain and closes this screen.
		if (requestCode == REQUEST_CODE_SELECT_STICKER_BOOK && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// The navigator gets back presses first; if it returns true, nothing else happens.
		if (!(navigator != null && navigator.onNavigateBack())) {
			if (navigator != null) {
				navigator.pause();
			}

			if (cartItem == null) {
				super.onBackPressed();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			} else {
				startNextActivity();
			}
		}
	}

	public void onClickBack(View v) {
		onBackPressed();
	}

	@Override
	public void onClickHelp(View v) {
		String title = getString(R.string.select_photos_title);
		String message = null;
		
		if (productId == Constants.ProductIds.CANVAS) {
			message = getString(R.string.help_select_photos_canvas);
		} else if (productId == Constants.ProductIds.METAL_POSTCARDS) {
			message = getString(R.string.help_select_photos_metal_magnets);
		} else if (productId == Constants.ProductIds.H ||
					productId == Constants.ProductIds.u || 
					productId == Constants.ProductIds.q ||
					productId == Constants.ProductIds.v || 
					productId == Constants.ProductIds.COASTERS ||
					productId == Constants.ProductIds.m || 
					productId == Constants.ProductIds.M || 
					productId == Constants.ProductIds.F || 
					productId == Constants.ProductIds.J ) {
			message = getString(R.string.help_select_photos_general, product.getName());
		} else if (productId == Constants.ProductIds.b || productId == Constants.ProductIds.l
				|| productId == Constants.ProductIds.a || productId == Constants.ProductIds.P
				|| productId == Constants.ProductIds.O || productId == Constants.ProductIds.G
				|| productId == Constants.ProductIds.E || productId == Constants.ProductIds.x
				|| productId == Constants.ProductIds.n || productId == Constants.ProductIds.k
				|| productId == Constants.ProductIds.K || productId == Constants.ProductIds.s 
				|| productId == Constants.ProductIds.PRESS_PRINT_POSTCARDS || productId == Constants.ProductIds.i
				|| productId == Constants.ProductIds.d || productId == Constants.ProductIds.c
				|| productId == Constants.ProductIds.I) {
			// The product name fills three places in the format string.
			message = getString(R.string.help_select_photos_general_2, product.getName(), product.getName(),
					product.getName());
		}
		DialogUtils.showTitledInfoDialog(this, message, title);
	}

	public void onClickNext(View v) {
		// Warns only for known options and coasters outside add-more mode, e.g. 2 of 5 chosen
		// shows a dialog naming 2 and 5 images, and only confirming continues.
		if (!addMorePhotos && selectedPhotos.size() < maxImageCount
				&& (AppUtils.isKnownOption(productId) || productId == Constants.ProductIds.COASTERS)) {
			Resources r = getResources();

			String images = r.getQuantityString(R.plurals.images, selectedPhotos.size(), selectedPhotos.size());
			String maxImages = r.getQuantityString(R.plurals.images, maxImageCount, maxImageCount);

			String title = getString(R.string.less_photos, images, maxImages);
			String ok = getString(R.string.continue_with, images);
			DialogUtils.showSpannedDialog(this, Html.fromHtml(title), ok, new ConfirmationDialogs.Listener() {
				@Override
				public void onResult(boolean ok) {
					if (ok) {
						startNextActivity();
					}
				}
			});

		} else {
			startNextActivity();
		}
	}

	public void onClickSelectAllButton(View v) {
		if (navigator != null) {
			navigator.selectionButtonOnClick();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_image_upload);
		previewContainer = (RelativeLayout) findViewById(R.id.photosource_preview);
		emptyText = (TextView) findViewById(R.id.textview_empty);
		picNumText = (TextViewFontLight) findViewById(R.id.textview_pic_num);
		selectAllButton = (TextView) findViewById(R.id.textview_select_all_button);

		// The source chooser stays visible until a source's preview takes over.
		setSourceListVisible(true);
		photoSourceViews = new LinkedHashMap<Integer, View>();

		List<PhotoSource> photoSources = PIO.getConfig().getPhotoSources();
		if (AppUtils.isCollectionNotEmpty(photoSources)) {
			LinearLayout top = (LinearLayout) findViewById(R.id.dummy_1);
			LinearLayout bottom = (LinearLayout) findViewById(R.id.dummy_2);
			top.removeAllViews();
			bottom.removeAllViews();

			int count = photoSources.size();
			// At most six sources get buttons; any beyond the sixth are left out.
			count = count > 6 ? 6 : count;

			// Up to three sources fit the top row, so the bottom row is hidden.
			if (count < 4) {
				bottom.setVisibility(View.GONE);
			}

			int topCount, bottomCount;
			// E.g. 5 sources give 3 on top and 2 below; 4 are split 2 and 2.
			switch (count) {
			case 1:
			case 2:
			case 3:
				topCount = count;
				bottomCount = 0;
				break;
			case 4:
				topCount = 2;
				bottomCount = 2;
				break;
			case 5:
				topCount = 3;
				bottomCount = 2;
				break;
			case 6:
				topCount = 3;
				bottomCount = 3;
				break;
			default:
				topCount = bottomCount = 3;
				break;
			}

			for (int i = 0; i < topCount; i++) {
				View v = inflater.inflate(R.layout.item_photo_source, top, false);
				bindPhotoSourceView(v, photoSources.get(i));
				top.addView(v);
				photoSourceViews.put(photoSources.get(i).getServiceId(), v);
			}

			for (int i = 0; i < bottomCount; i++) {
				View v = inflater.inflate(R.layout.item_photo_source, bottom, false);
				// Bottom row continues the list right after the top row's sources.
				bindPhotoSourceView(v, photoSources.get(i + topCount));
				bottom.addView(v);
				photoSourceViews.put(photoSources.get(i + topCount).getServiceId(), v);
			}

			// Stored rather than opened, since applyProduct opens it once the product is known.
			pendingPhotoSource = PIO.getConfig().getDefaultPhotoSource();
		}

		initialPhotos = new ArrayList<GenericPhoto>();
		if (AppUtils.isCollectionNotEmpty(PIO.getConfig().getImageUris())) {
			for (String url : PIO.getConfig().getImageUris()) {
				if (StringUtils.isNotEmpty(url)) {
					// Each photo's index is its position in the list, so indices run 0..n-1; empty
					// URLs are skipped and leave no gaps. DENSITY_MEDIUM is 160, the service id of
					// PreselectedPhotoSource, which downloads these photos.
					initialPhotos.add(new GenericPhoto(url, url, 0, 0, DisplayMetrics.DENSITY_MEDIUM, initialPhotos
							.size()));
				}
			}
		}

		// Preselected URIs start out as the selection.
		selectedPhotos = new ArrayList<GenericPhoto>();
		selectedPhotos.addAll(initialPhotos);
		initialPhotos.clear();

		// The navigator's only link back to this screen: selection, limits, progress and the
		// select-all button.
		navigatorHolder = new PhotoSourceNavigatorHolder() {
			@Override
			public void dismissProgressDialog() {
				decrementProgress();
			}

			@Override
			public FragmentActivity getActivity() {
				return ActivityImageUpload.this;
			}

			@Override
			public List<PhotoData> getSelectedPhotos() {
				// Hands out a copy, so the navigator cannot change the selection list directly.
				return new ArrayList<PhotoData>(selectedPhotos);
			}

			@Override
			public boolean isMaxPhotosSelected() {
				if (isVariantLimited()) {
					// maxImageCount already leaves out alreadySelectedCount, e.g. limit 5, 2
					// already chosen: full at 3 selected.
					return selectedPhotos.size() == maxImageCount;
				}
				
				// E.g. if AppUtils.getOpacityForOption returns 10 and 4 are already selected, the
				// selection is full at 6.
				return selectedPhotos.size() == AppUtils.getOpacityForOption(productId) - alreadySelectedCount;
			}

			@Override
			public int onPhotoSelected(PhotoData photoData) {
				if (!isMaxPhotosSelected()) {
					// New photos go at the end, so their index is the current size; -1 is returned
					// when full.
					int indexOfPhoto = selectedPhotos.size();
					int serviceId = currentPhotoSource.getServiceId();
					selectedPhotos.add(new GenericPhoto(photoData, serviceId, indexOfPhoto));
					
					updatePicNumText();
					return indexOfPhoto;
				} else {
					Toast.makeText(ActivityImageUpload.this, R.string.max_image_count_exceed_thickprints_photo_select,
							Toast.LENGTH_SHORT).show();

					return -1;
				}
			}

			@Override
			public void onPhotoUnselected(String photoUrl) {
				// A URL that is not selected leaves the list unchanged.
				GenericPhoto photoToRemove = GenericPhoto.findByImageUrl(selectedPhotos, photoUrl);
				if (photoToRemove != null) {
					if (selectedPhotos.remove(photoToRemove)) {
						int index = photoToRemove.getIndexOfPhoto();

						// Indices above the removed one move down, keeping them 0..n-1, e.g.
						// removing 1 from 0,1,2 leaves 0,1.
						for (GenericPhoto genericPhoto : selectedPhotos) {
							if (genericPhoto.getIndexOfPhoto() > index) {
								genericPhoto.setIndexOfPhoto(genericPhoto.getIndexOfPhoto() - 1);
							}
						}

						updatePicNumText();
					}
				}
			}

			@Override
			public void onPreviewChanged() {
				setSourceListVisible(false);
				// A preview change hides the chooser and shows the empty text when the source has
				// no printable media.
				setEmptyMessageVisible(!navigator.hasPrintableMedia());
			}

			@Override
			public void setSelectionButtonMode(SelectionButtonMode mode) {
				if (mode == SelectionButtonMode.SELECT_ALL) {
					// Select all is hidden once the limit is reached, since no more photos could
					// be added.
					if (isMaxPhotosSelected()) {
						selectAllButton.setVisibility(View.GONE);
					} else {
						selectAllButton.setText(getString(R.string.select_all));
						selectAllButton.setVisibility(View.VISIBLE);
					}
				} else if (mode == SelectionButtonMode.DESELECT_ALL) {
					selectAllButton.setText(getString(R.string.deselect_all));
					selectAllButton.setVisibility(View.VISIBLE);
				} else if (mode == SelectionButtonMode.NONE) {
					selectAllButton.setVisibility(View.GONE);
				}
			}

			@Override
			public DialogFragment showInformationDialog(String message) {
				return DialogUtils.showMessage(ActivityImageUpload.this, message);
			}

			@Override
			public void showProgressDialog() {
				incrementProgress();
			}
		};
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// Clearing the flag makes the next onResume fetch data for the new intent.
		dataFetched = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (loadingTask != null) {
			// Stops requests still running when the screen leaves the foreground.
			loadingTask.cancel();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Replaces the selection built in onCreate, including preselected URIs, with the saved
		// one.
		selectedPhotos = new ArrayList<GenericPhoto>();
		Bundle photosBundle = savedInstanceState.getBundle("PHOTOS");
		if (photosBundle != null) {
			for (String key : photosBundle.keySet()) {
				selectedPhotos.add((GenericPhoto) photosBundle.getParcelable(key));
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Read on every resume; null means a new product is being set up rather than a cart item
		// edited.
		cartItem = CartHolder.item;
		loadProductInfo();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBundle("PHOTOS", buildPhotoBundle(selectedPhotos));
	}

	/**
	 * Holds the product id and SKU that the request callbacks read when they store results on the
	 * activity.
	 */
	static class Loader implements Runnable {
		int productId;
		String variantSku;
		final ActivityImageUpload activity;

		Loader(final ActivityImageUpload activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			this.activity.incrementProgress();
			// Any earlier batch is cancelled before a new one replaces it.
			if (this.activity.loadingTask != null) {
				this.activity.loadingTask.cancel();
			}
			this.activity.awaitLoaderThread();
			final boolean productOptionsSkipped = this.activity.getIntent().getBooleanExtra("PRODUCT_OPTIONS_SKIPPED", false);
			this.productId = this.activity.getIntent().getIntExtra("PRODUCT_ID", -1);
			// -1 marks a missing PRODUCT_ID extra.
			if (this.productId == -1) {
				ActivityImageUpload.LOG.error("Product ID must be defined for this activity.");
				this.activity.finish();
				return;
			}
			this.variantSku = this.activity.getIntent().getStringExtra("PRODUCT_VARIANT_SKU");
			// The SKU may be missing only when options were skipped; VariantsCallback then takes
			// the first variant.
			if (!productOptionsSkipped && StringUtils.isEmpty(this.variantSku)) {
				ActivityImageUpload.LOG.error("Product variant SKU must be defined.");
				this.activity.finish();
				return;
			}
			this.activity.loadingTask = new LoaderBatch(this, this.activity);
			// Both requests join the same batch before it starts; build info is added later from
			// VariantsCallback.
			AddressService.getAllProducts(this.activity.loadingTask, this.activity, new ProductListCallback(this));
			AddressService.getProductVariants(this.productId, this.activity.loadingTask, this.activity, new VariantsCallback(this));
			this.activity.loadingTask.start();
			this.activity.decrementProgress();
		}
	}

	static class LoaderBatch extends RequestBatch {
		final Loader parent;

		LoaderBatch(Loader parent, ActivitySideMenu activity) {
			super(activity);
			this.parent = parent;
		}

		@Override
		public void onFinish() {
			// All three results must be present, with build options non-empty; otherwise an API
			// error is shown and the product is not applied.
			if ((parent.activity.product != null) && (parent.activity.productVariant != null) && (!AppUtils.isCollectionEmpty(parent.activity.buildOptions))) {
				ActivityImageUpload.LOG.debug("Data fetched successfully.");
				parent.activity.dataFetched = true;
				parent.activity.applyProduct();
				return;
			}
			DialogUtils.showApiError(parent.activity);
			ActivityImageUpload.LOG.error("Something was not fetched by batch API call.");
		}

		@Override
		public void onReset() {
			parent.activity.finish();
		}
	}

	static class ProductListCallback extends DialogRequest<ProductsResponse> {
		final Loader parent;

		ProductListCallback(Loader parent) {
			super();
			this.parent = parent;
		}

		@Override
		public void onResponse(ProductsResponse response) {
			parent.activity.product = Product.findById(response.getProducts(), parent.productId);
		}
	}

	static class VariantsCallback extends DialogRequest<ProductVariantsResponse> {
		final Loader parent;

		VariantsCallback(final Loader parent) {
			this.parent = parent;
		}

		@Override
		public void onResponse(final ProductVariantsResponse response) {
			// An empty list leaves productVariant unset, so onFinish reports an error.
			if (response.getProductVariants().isEmpty()) {
				return;
			}
			if (StringUtils.isNotEmpty(this.parent.variantSku)) {
				// findBySku may return null, in which case no build info is requested.
				this.parent.activity.productVariant = ProductVariant.findBySku(response.getProductVariants(), this.parent.variantSku);
			}
			else {
				this.parent.activity.productVariant = response.getProductVariants().get(0);
			}
			if (this.parent.activity.productVariant != null) {
				// The build info request is added to the same loadingTask batch.
				AddressService.getProductBuildInfo(this.parent.activity.productVariant.getSku(), this.parent.activity.loadingTask, this.parent.activity, new BuildInfoCallback(this));
			}
		}
	}

	static class BuildInfoCallback extends DialogRequest<ProductBuildInfoResponse> {
		final VariantsCallback parent;

		BuildInfoCallback(VariantsCallback parent) {
			super();
			this.parent = parent;
		}

		@Override
		public void onResponse(ProductBuildInfoResponse response) {
			// Stores the options that LoaderBatch.onFinish requires before applying the product.
			parent.parent.activity.buildOptions = response.getOptions();
		}
	}
}
