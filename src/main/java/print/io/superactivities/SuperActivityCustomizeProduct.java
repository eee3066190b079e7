/*
 * Base screen for customizing a product from selected photos. It merges photos from the intent, or
 * from a cart item being edited, into a static session, downloads them into a picture cache
 * folder, and shows each one as a thumbnail in a strip. Each thumbnail first answers touches with
 * a "not ready" toast; once its file is displayed, it can be dragged onto the sub-image the
 * product view highlights. A CountDownLatch sized to the photo count is counted down as each
 * download finishes; when the queue drains, a background thread waits on it, reports any failures
 * and calls onDownloadFinished. SessionState keeps the data across activity instances until the
 * session is ended.
 */
package print.io.superactivities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

import print.io.ActivityImageUpload;
import print.io.ActivitySideMenu;
import print.io.PIO;
import print.io.PIOActivity;
import print.io.R;
import print.io.beans.CaseStyle;
import print.io.beans.CustomizeProduct;
import print.io.beans.GenericPhoto;
import print.io.beans.Product;
import print.io.beans.cart.CartItem;
import print.io.beans.producttemplate.Layer;
import print.io.beans.producttemplate.ProductBuildOption;
import print.io.beans.producttemplate.Space;
import print.io.beans.productvariants.ProductVariant;
import print.io.imageloader.MyImageView;
import print.io.view.CustomizeProductView;

import unnamed.ConfirmationDialogs;
import unnamed.CartHolder;
import unnamed.AppUtils;
import unnamed.DialogUtils;
import unnamed.ImageLoader;
import unnamed.PhotoDownloader;
import unnamed.CacheableBitmapDrawable;

@SuppressLint("ClickableViewAccessibility")
public abstract class SuperActivityCustomizeProduct extends ActivitySideMenu {
	
	/**
	 * Both handlers are static and are recreated in each onCreate on the main thread's looper, so
	 * views and progress values posted from other threads are applied there, in posting order.
	 */
	private static Handler imageAddHandler;
	private static Handler progressHandler;
	
	/**
	 * Views and photo for one thumbnail; createPhotoItem fills every field.
	 */
	public class PhotoItem {
		public MyImageView imageView;
		public GenericPhoto photo;
		public ProgressBar progressBar;
		public View overlay;
		public ImageView checkIcon;
		public View itemView;
	}
	
	/**
	 * Drawables of displayed photos keyed by photo id in insertion order, filled when a downloaded
	 * file has been shown.
	 */
	public AbstractMap<Integer, CacheableBitmapDrawable> drawableCache = new LinkedHashMap<Integer, CacheableBitmapDrawable>();
	
	private float displayDensity;
	
	private boolean downloadFailed;
	/**
	 * Created for each load in populateSelectedPhotos with one count per session photo;
	 * waitForDownloads blocks on it.
	 */
	private CountDownLatch downloadLatch;
	
	protected LinearLayout photoContainer;
	protected RelativeLayout overlayLayout;
	
	protected boolean isCustomizing;
	protected boolean sessionRestored;
	protected CartItem editedCartItem;
	// public: ProductLoader's callbacks (package print.io) fill it
	public List<ProductBuildOption> buildOptions;
	
	private File cacheDir;
	private Handler mainHandler;
	
	private Runnable refreshRunnable;
	/**
	 * Static, so photos and choices survive the activity being recreated; it starts out ended (see
	 * the SessionState constructor).
	 */
	protected static SessionState sessionState = new SessionState();
	
	// public: ProductLoader's callbacks (package print.io) fill them
	public Product product;
	public ProductVariant productVariant;
	protected boolean allowBackExit;
	
	protected CustomizeProductView productView;
	protected LinearLayout headerLayout;
	
	private View.OnTouchListener blockingTouchListener;
	
	private PhotoDownloader photoDownloader;
	private int screenWidth;
	private boolean loading;
	
	/**
	 * Counts the session's photos, not the photos placed on the product.
	 */
	protected int getSelectedCount() {
		return sessionState.photos.size();
	}
	
	protected void addMorePhotos() {
		openImageUpload(true);
	}
	
	/**
	 * Posting through mainHandler runs updateSelectionIndicators on the main thread after the
	 * current message, even when called from another thread.
	 */
	protected void scheduleRefresh() {
		mainHandler.post(refreshRunnable);
	}
	
	/**
	 * A thumbnail's overlay and check icon end visible exactly when some image layer of the
	 * current space holds its photo: a match shows them and stops the layer loop, and every other
	 * layer hides them. Example: layers [empty, photo 7] leave thumbnail 7 shown and thumbnail 9
	 * hidden.
	 */
	protected void updateSelectionIndicators() {
		final Space space = productView.getSpace();
		if (sessionState.photoViews == null || space == null) {
			return;
		}
		for (final PhotoItem item : sessionState.photoViews) {
			if (item == null || item.photo == null) {
				continue;
			}
			for (Layer layer : space.getLayers()) {
				if (layer.getType() != Layer.LayerType.IMAGE
						|| item.overlay == null
						|| item.checkIcon == null) {
					continue;
				}
				if (layer.getContainer() == null) {
					item.overlay.setVisibility(View.INVISIBLE);
					item.checkIcon.setVisibility(View.INVISIBLE);
				} else if (item.photo.getId() == layer.getContainer().photoData.getId()) {
					item.overlay.setVisibility(View.VISIBLE);
					item.checkIcon.setVisibility(View.VISIBLE);
					break;
				} else {
					item.overlay.setVisibility(View.INVISIBLE);
					item.checkIcon.setVisibility(View.INVISIBLE);
				}
			}
		}
	}
	
	protected abstract void onDownloadFinished();
	
	private int statusBarHeight;
	private int navBarHeight;
	
	/**
	 * The inflated view is not added directly; it is sent to imageAddHandler, so the add happens
	 * on the main thread in the order items are created.
	 */
	private PhotoItem createPhotoItem(final GenericPhoto photo) {
		final PhotoItem photoItem = new PhotoItem();
		final View view = inflater.inflate(R.layout.item_image_loading,
				photoContainer, false);
		photoItem.itemView = view;
		photoItem.photo = photo;
		photoItem.imageView = (MyImageView) view.findViewById(R.id.image);
		photoItem.progressBar = (ProgressBar) view.findViewById(R.id.progress);
		photoItem.progressBar.setProgress(0);
		photoItem.overlay = view.findViewById(R.id.overlay_translucent);
		photoItem.checkIcon = (ImageView) view.findViewById(R.id.imageview_check);
		if (photoContainer != null) {
			final Message message = new Message();
			message.obj = view;
			imageAddHandler.sendMessage(message);
		}
		return photoItem;
	}
	
	/**
	 * Replaces the blocking touch listener once the photo has been displayed.
	 */
	private void attachDragListener(final PhotoItem item) {
		item.imageView.setOnTouchListener(new View.OnTouchListener() {
			
			// The preview measures 2 * offset scaled by density, e.g. 100 × 2.0 = 200 px square;
			// the margins below subtract offset itself.
			int offset = 50;
			
			MyImageView dragView = null;
			
			RelativeLayout.LayoutParams dragParams = 
				new RelativeLayout.LayoutParams((int) (2 * offset * displayDensity), 
							  					(int) (2 * offset * displayDensity));
			
			PointF downPoint = new PointF();
			PointF lastPoint = new PointF();
			PointF rawPoint = new PointF();
			
			boolean dragging = false;
			
			@SuppressLint("NewApi")
			@Override
			public boolean onTouch(final View view, final MotionEvent event) {
				
				// Local and raw screen positions are recorded on every event, before the action is
				// handled.
				lastPoint.x = event.getX();
				lastPoint.y = event.getY();
				
				rawPoint.x = event.getRawX();
				rawPoint.y = event.getRawY();
				
				switch (event.getAction()) {
				
					case MotionEvent.ACTION_DOWN: {
						
						productView.fadeIn();
						
						downPoint.set(lastPoint);
						break;
					}
								
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL: {
						
						productView.fadeOut();
						
						// On release or cancel, the photo is saved into the sub-image under the
						// finger if one gets highlighted there; any preview is removed either way
						// and the drag state is reset.
						if (dragging) {
							
							if (dragView != null) {
								if (productView.highlightSubimageAt(rawPoint)) {
									productView.saveHighlightedImage(dragView, item);
								}
								overlayLayout.removeView(dragView);
								dragView.setAlpha(1f);
							}
							
							dragging = false;
						}
						break;
					}
						
					case MotionEvent.ACTION_MOVE: {
						
						// The drag decision repeats on each move until a drag starts. With dx 30
						// and dy 10 from the down point, 30 > 20, so false is returned and the
						// parent scrolls. With dx 10 and dy 10, a drag starts and the parent may
						// no longer intercept.
						if (!dragging) {
							
							// mostly horizontal movement: leave the gesture to the scrolling parent
							if (Math.abs(lastPoint.x - downPoint.x) > 2 * Math.abs(lastPoint.y - downPoint.y)) {
								view.getParent().requestDisallowInterceptTouchEvent(false);
								return false;
							}
							
							dragging = true;
							view.getParent().requestDisallowInterceptTouchEvent(true);
							
							// A preview is created only when the thumbnail carries a String tag,
							// which is copied along with its drawable; without a tag the drag
							// still highlights and saves, but shows no preview.
							final String tag = (String) ((MyImageView) view).getTag();
							if (tag != null) {
								
								dragView = new MyImageView(view.getContext());
								dragView.setAlpha(0.4f);
								dragView.setImageDrawable(((MyImageView) view).getDrawable());
								dragView.setTag(tag);
								dragView.setAdjustViewBounds(true);
								dragView.setScaleType(ImageView.ScaleType.CENTER_CROP);
							
								dragParams.leftMargin = (int) (rawPoint.x) - offset;
								dragParams.topMargin = (int) (rawPoint.y) - offset;
								dragParams.rightMargin = - 2 * offset;
								dragParams.bottomMargin = - 2 * offset - navBarHeight;
								overlayLayout.addView(dragView, dragParams);
							}
						}
						
						if (dragView != null) {
							// The preview follows the raw position minus the down point, shifted
							// by offset and moved up by the status bar height.
							dragParams.leftMargin = (int) (rawPoint.x - downPoint.x) - offset;
							dragParams.topMargin = (int) (rawPoint.y - downPoint.y - statusBarHeight) - offset;
							dragView.setLayoutParams(dragParams);
						}
						// The highlight is refreshed and the product view redrawn on every drag
						// move, with or without a preview.
						productView.highlightSubimageAt(rawPoint);
						productView.invalidate();
						break;
						
					}
				}
				// Consuming the event keeps the rest of the gesture coming here; only the scroll
				// hand-off above returns false.
				return true;
			}
		});
	}
	
	@SuppressLint({"HandlerLeak", "UseSparseArrays"})
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		screenWidth = AppUtils.getScreenWidth(this);
		displayDensity = this.getResources().getDisplayMetrics().density;
		
		statusBarHeight = AppUtils.getStatusBarHeight(this);
		navBarHeight = AppUtils.getNavigationBarHeight(this);
		
		cacheDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);		
		// Without external storage (unmounted or unavailable) the photos are kept in the app's own
		// cache folder.
		if (cacheDir == null) {
			cacheDir = new File(getCacheDir(), Environment.DIRECTORY_PICTURES);
			cacheDir.mkdirs();
		}
		mainHandler = new Handler();
		
		imageAddHandler = new Handler() {
			@Override
			public void handleMessage(final Message message) {
				if (message.obj instanceof View) {
					photoContainer.addView((View) message.obj);
				}
			}
		};
		
		progressHandler = new Handler() {
			@Override
			public void handleMessage(final Message message) {
				if (message.obj instanceof ProgressBar) {
					((ProgressBar) message.obj).setProgress(message.arg1);
				}
			}
		};
		
		// The downloader works in cacheDir; every UI change in its callbacks goes through a
		// handler or runOnUiThread.
		photoDownloader = new PhotoDownloader(this, cacheDir);
		photoDownloader.setListener(new PhotoDownloader.PhotoDownloadListener() {
			
			@Override
			public void onQueueEmpty() {
				// Called when the queue drains; the blocking wait on the latch runs on its own
				// thread.
				waitForDownloads();
			}
			
			@Override
			public void onPhotoProgress(final GenericPhoto photo, final int progress) {
				// Thumbnails are looked up by photo id in the map that populateSelectedPhotos
				// fills before enqueueing.
				final PhotoItem photoItem = sessionState.photoViewsById.get(photo.getId());
				if (photoItem.progressBar != null) {
					final Message message = new Message();
					message.obj = photoItem.progressBar;
					message.arg1 = progress;
					progressHandler.sendMessage(message);
				}
			}
			
			@Override
			public void onPhotoFinished(final GenericPhoto photo, final boolean success) {
				final PhotoItem photoItem = sessionState.photoViewsById.get(photo.getId());
				runOnUiThread(new Runnable() {		
					@Override
					public void run() {
						// The displayed file is cacheDir/<photo id>.jpg, e.g. photo id 42 gives
						// .../42.jpg.
						if (success && photoItem.photo != null && photoItem.imageView != null) {
							
							final String path = cacheDir.getAbsolutePath()
									+ File.separatorChar + photoItem.photo.getId() + ".jpg";
							
							ImageLoader.display(SuperActivityCustomizeProduct.this, path, photoItem.imageView,
									0, screenWidth, new ImageLoader.ResultCallback() {	
								
								@Override
								public void onResult(final boolean success) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// Only a displayed photo becomes draggable and joins
											// photoViews; the latch is counted down either way, so
											// one image that fails to show cannot stall
											// waitForDownloads.
											if (success) {
												drawableCache.put(photoItem.photo.getId(), (CacheableBitmapDrawable) photoItem.imageView.getDrawable());
												attachDragListener(photoItem);
												sessionState.photoViews.add(photoItem);
												updateSelectionIndicators();
											}
											downloadLatch.countDown();
										}
									});
								}
							});
						} else {
							
							// A failed download drops its thumbnail from the strip and sets the
							// flag for the message shown at the end of loading.
							photoContainer.removeView(photoItem.itemView);
							downloadFailed = true;
							downloadLatch.countDown();
						}
						// The progress bar is hidden in both branches, without waiting for the
						// asynchronous image display.
						if (photoItem.progressBar != null) {
							photoItem.progressBar.setVisibility(View.GONE);
						}
					}
				});
			}
		});
		
		// Set on each thumbnail until its photo is ready; returning false leaves the touch
		// unconsumed.
		blockingTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(final View v, final MotionEvent event) {
				Toast.makeText(getApplicationContext(), R.string.image_not_ready_popup, Toast.LENGTH_SHORT).show();
			return false;
			}
		};
		
		refreshRunnable = new Runnable() {
			public void run() {
				updateSelectionIndicators();
			}
		};
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (photoDownloader != null) {
			photoDownloader.cancel();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Storing the new intent lets onResume's getIntent read its PHOTOS bundle.
		setIntent(intent);
	}
	
	public void onPause() {
		super.onPause();
		photoDownloader.pause();
	}
	
	/**
	 * While a load runs, the session is left untouched; otherwise an ended session is reset, and
	 * sessionRestored records that it had ended.
	 */
	public void onResume() {
		super.onResume();
		photoDownloader.resume();
		
		if (!loading) {
			this.sessionRestored = sessionState.ended;
			if (this.sessionRestored) {
				sessionState.resetSession();
			}
		}
		
		this.editedCartItem = CartHolder.item;
		
		// Without a PHOTOS extra, a cart item being edited supplies the photos: its names become
		// bundle keys and its JSON strings the photos, matched by index, and an entry whose JSON
		// fails to parse is skipped. The bundle is written back to the intent so later resumes
		// reuse it.
		Bundle photoBundle = getIntent().getBundleExtra("PHOTOS");
		if (photoBundle == null && editedCartItem != null) {
			photoBundle = new Bundle();
			for (int index = 0; index < editedCartItem.getSelectedPhotosNames().size();index++) {
				try {
					photoBundle.putParcelable(editedCartItem.getSelectedPhotosNames().get(index), new GenericPhoto(new JSONObject(editedCartItem.getSelectedPhotosJson().get(index))));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			getIntent().putExtra("PHOTOS", photoBundle);	
		}
		
		// Photos are merged by id, so a photo already in the session is not added again when the
		// screen resumes repeatedly.
		if (photoBundle != null) {
			for (String key: photoBundle.keySet()) {
				GenericPhoto currentPhoto = photoBundle.getParcelable(key);
				boolean isContained = false;
				for (int index = 0; index < getSelectedCount(); index++) {
					if (sessionState.photos.get(index).getId() == currentPhoto.getId()) {
						isContained = true;
						break;
					}
				}
				if (isContained) {
					continue;
				}
				sessionState.photos.add(currentPhoto);
			}
		}
	}
	
	@Override
	protected void exitHostApp() {
		super.exitHostApp();
		sessionState.endSession();
	}
	
	/**
	 * The wait runs on a background thread because the countDown calls arrive on the main thread;
	 * afterwards, back on the main thread, it shows any failure message, clears loading and calls
	 * onDownloadFinished.
	 */
	private void waitForDownloads() {
		AppUtils.startThread(new Runnable() {
			@Override
			public void run() {
				try {
					downloadLatch.await();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (downloadFailed) {
							DialogUtils.showMessage(SuperActivityCustomizeProduct.this,
									getString(R.string.problem_downloading_some_photos));
						}
						loading = false;
						onDownloadFinished();
					}
				});
			}
		});
	}
	
	/**
	 * loading stays true until waitForDownloads completes; meanwhile a second call returns at once
	 * and onResume does not reset the session.
	 */
	protected void startLoading() {
		if (loading) {
			return; // prevent double load
		}
		loading = true;
		incrementProgress();
		populateSelectedPhotos();
	}
	
	/**
	 * Rebuilds the strip from scratch. Thumbnails are keyed by id before downloading, because the
	 * progress and finish callbacks look them up there. The latch is created before enqueueing, so
	 * every callback of this batch counts down the new latch.
	 */
	protected void populateSelectedPhotos() {
		downloadFailed = false;
		sessionState.photoViews.clear();
		sessionState.photoViewsById.clear();
		photoContainer.removeAllViews();
		for (final GenericPhoto photo : sessionState.photos) {
			final PhotoItem photoItem = createPhotoItem(photo);
			sessionState.photoViewsById.put(photo.getId(), photoItem);
			photoItem.imageView.setOnTouchListener(blockingTouchListener);
		}
		downloadLatch = new CountDownLatch(getSelectedCount());
		photoDownloader.enqueue(sessionState.photos);
		updateSelectionIndicators();
	}
	
	private void clearCachedPhotos() {
		deleteCacheFiles();
	}
	
	/**
	 * Deletes the entries directly inside cacheDir; when listFiles returns null there is nothing
	 * to delete, and the results of delete are not checked.
	 */
	private void deleteCacheFiles() {
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}
	
	/**
	 * With photo sources disabled in the config, no add-more request and sources not enabled for
	 * this screen, the activity just closes. Otherwise the upload screen opens with this intent's
	 * extras minus PHOTOS. When adding more, productVariant must be set, because its SKU is sent
	 * and this activity stays to get the result; otherwise it finishes.
	 */
	protected void openImageUpload(final boolean addMorePhotos) {
		
		if (PIO.getConfig().isPhotosourcesDisabled() && !addMorePhotos && !PIO.getConfig().isPhotoSourcesEnabledInCustomizeProduct()) {
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			return;
		}
		
		final Intent intent = new Intent(this, ActivityImageUpload.class);
		
		// CLEAR_TOP with SINGLE_TOP reuses an upload screen already in the task and removes the
		// activities above it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
						Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtras(getIntent());
		intent.removeExtra("PHOTOS");
		
		intent.putExtra("ADD_MORE_PHOTOS", addMorePhotos);
		intent.putExtra("ALREADY_SELECTED_PHOTOS_COUNT", getSelectedCount());
		
		if (addMorePhotos) {
			intent.putExtra("PRODUCT_VARIANT_SKU", productVariant.getSku());
		}
		
		startActivityForResult(intent, PIOActivity.REQUEST_CODE);
		if (!addMorePhotos) {
			finish();
		}
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		
	}
	
	@Override
	public void onBackPressed() {
		// After confirmation the session is ended first. Without allowBackExit, the cached photo
		// files are deleted and the upload screen opens as this activity finishes; otherwise
		// normal back navigation runs.
		DialogUtils.showConfirmDialog(this, getString(R.string.confirm_leaving_design),
				new ConfirmationDialogs.Listener() {
					@Override
					public void onResult(final boolean yes) {
						if (yes) {
							sessionState.endSession();
							if (!allowBackExit) {
								clearCachedPhotos();
								openImageUpload(false);
							} else {
								SuperActivityCustomizeProduct.super.onBackPressed();
								overridePendingTransition(R.anim.slide_in_left,
										R.anim.slide_out_right);
							}
						}
					}
				});
	}

	/**
	 * State shared by every instance through the static field: the photos, their thumbnails as a
	 * list and by id, and the chosen case style, color, customized product and variant.
	 */
	public static class SessionState {
		
		public List<PhotoItem> photoViews;
		public int sessionId;
		public List<GenericPhoto> photos;
		public SparseArray<PhotoItem> photoViewsById;

		public CaseStyle caseStyle;
		// -2: the design's own background
		public int selectedColor;
		public CustomizeProduct customizeProduct;
		public ProductVariant variant;
		
		public boolean ended;
		// set when the screen paused before its selections were filled in
		public boolean restoreNeeded;
		
		/**
		 * A new state starts ended, so the first onResume outside a load sets sessionRestored and
		 * resets it.
		 */
		private SessionState() {
			endSession();
		}
		
		/**
		 * New lists are created rather than cleared, so references taken from the old lists keep
		 * their contents; sessionId is reset to -2, like selectedColor.
		 */
		public void resetSession() {
			this.sessionId = -2;
			this.caseStyle = null;
			this.selectedColor = -2;
			this.restoreNeeded = false;
			this.customizeProduct = null;
			this.variant = null;
			this.photos = new ArrayList<GenericPhoto>();
			this.photoViews = new ArrayList<SuperActivityCustomizeProduct.PhotoItem>();
			this.photoViewsById = new SparseArray<SuperActivityCustomizeProduct.PhotoItem>();
			this.ended = false;
		}
		
		/**
		 * Resets everything as resetSession does, then marks the session ended, so the next
		 * onResume outside a load resets it again.
		 */
		public void endSession() {
			resetSession();
			this.ended = true;
		}
		
	}

}
