/*
 * Draws a product print area scaled to fit the view and lets the user move images between its
 * image layers. setup stores the host activity and container; setSpace then calls loadImages,
 * which counts and starts the background, overlay and design-layer downloads, and requests a
 * layout. Each onMeasure fits the print size to the view and posts layoutRunnable 300 ms later; it
 * waits off the UI thread for downloadLatch, then posts createDesignBitmaps, which scales every
 * downloaded bitmap to the canvas and opens scaleLatch. createLayerBitmap blocks on scaleLatch, so
 * layer crops are built only once scale matches the measured size. Touches either open an editor
 * on double tap or drag a translucent copy of a layer image onto another image layer.
 */
package print.io.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnDoubleTapListener;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import print.io.R;
import print.io.beans.producttemplate.Layer;
import print.io.beans.producttemplate.LayerImageContainer;
import print.io.beans.producttemplate.Space;
import print.io.imageloader.MyImageView;
import print.io.superactivities.SuperActivityCustomizeProduct;

import unnamed.DebugLog;
import unnamed.ImageEditorDialog;
import unnamed.ImageLoadCallback;
import unnamed.ImageLoader;
import unnamed.CacheableBitmapDrawable;
import unnamed.StringUtils;
import unnamed.AppUtils;

public class CustomizeProductView extends View {

    /**
     * Ceiling for highlightAlpha. fadeIn climbs in steps of 2 every 5 ms, so going from 0 to 64
     * takes 32 steps, about 160 ms plus scheduling.
     */
    private static int maxAlpha = 64;

    /**
     * Host callbacks. onImagesLoaded is called from a worker thread after downloads finish or the
     * one-minute wait runs out. onImageLoadFailed fires once for each failed download.
     */
    public interface CustomizeProductListener {
        void onAddClicked();
        void onLayerChanged();
        void onImagesLoaded();
        void onImageLoadFailed();
    }

    private Space space;
    /**
     * View pixels per print unit, the smaller of the width and height ratios. Both onMeasure and
     * layoutRunnable write it and push it into the space.
     */
    private float scale = 1;

    /**
     * Size last handled by layoutRunnable. loadImages and setup reset it to 0 so the next run
     * rebuilds bitmaps even when the measured size did not change.
     */
    private int canvasWidth;
    private int canvasHeight;
    private GestureDetector gestureDetector;
    private boolean addEnabled;
    private boolean dragging;
    /**
     * Translucent copy of the dragged layer image, added to the container on ACTION_DOWN and
     * removed on ACTION_UP or ACTION_CANCEL.
     */
    private MyImageView dragImageView;
    
    /**
     * Where the finger grabbed the layer, measured from the layer's top-left in view coordinates.
     * It keeps the copy under the same point of the finger while dragging.
     */
    private PointF dragOffset = new PointF();
    /**
     * Raw screen position of the last DOWN or MOVE. highlightSubimageAt compares it with layer
     * rectangles shifted by originX/originY.
     */
    private PointF touchPoint = new PointF();
    
    /**
     * Index into space.getLayers(), or -1 for none. highlightSubimageAt sets it to the last IMAGE
     * layer that contains the point.
     */
    private int highlightedSubimage = -1;
    
    /**
     * Screen width in pixels, passed as the requested size for every download.
     */
    private int downloadSize;
    private String productPreviewBitmapUrl;
    /**
     * Holds the background fill. It is created at the size of the first drawCompositeBitmap call
     * after setup or loadImages nulls it, and is reused after that.
     */
    private Bitmap compositeBitmap;
	// -2 means the background is taken from the design's background image
	private int backgroundColor = -2;
	
	/**
	 * Dereferenced without a null check by download callbacks, layoutRunnable and the add button,
	 * so it must be set before setSpace.
	 */
	private CustomizeProductListener listener;

    /**
     * Animated between 0 and maxAlpha by the fade threads. It drives both the highlight fill and
     * the gray borders, so the borders disappear once fadeOut reaches 0.
     */
    private int highlightAlpha;
    private Paint clearPaint;

    private Paint borderPaint;

    /**
     * Top-left of the view in window coordinates, taken in onSizeChanged. It converts raw touch
     * positions into layer hit tests.
     */
    private int originX;
    private int originY;

    /**
     * Removed and posted again on every measure, so only the last of a burst of measure passes
     * within 300 ms runs.
     */
    private Runnable layoutRunnable;
    private RelativeLayout.LayoutParams dragLayoutParams;

    private FragmentActivity activity;
    private RelativeLayout container;
    /**
     * Status bar height, subtracted from raw Y when the drag copy's top margin is computed.
     */
    private int topOffset;

    /**
     * The four background and overlay fields pair each downloaded bitmap with its copy scaled to
     * the canvas size; onDraw uses only the scaled copies.
     */
    private Bitmap scaledBackgroundBitmap;
    private Bitmap backgroundBitmap;
    private Bitmap scaledOverlayBitmap;
    private Bitmap overlayBitmap;
    /**
     * Downloaded design-layer bitmaps for the current load. The map's identity also marks which
     * load is current, so older callbacks can tell they are stale.
     */
    private Map<Layer,Bitmap> layerBitmaps;
    /**
     * Layer whose image is being dragged. It is set on ACTION_DOWN and read on ACTION_UP to move
     * or clear that image.
     */
    private Layer draggedLayer;

    /**
     * downloadLatch opens once every pending download has reported back. scaleLatch opens after
     * createDesignBitmaps has scaled the downloaded bitmaps.
     */
    private CountDownLatch downloadLatch;
    /**
     * loadImages replaces it with a fresh latch of count 1, so createLayerBitmap waits again after
     * a new space is set.
     */
    private CountDownLatch scaleLatch;

    /**
     * Shared monitor for the fade threads. A fadeOut started during a fadeIn waits until the alpha
     * has reached maxAlpha before it starts decreasing it.
     */
    private Object lock = new Object();

    public CustomizeProductView(Context context) {
        this(context, null, 0);
    }

    public CustomizeProductView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only builds layoutRunnable and reads screen metrics. Nothing is drawn until setup and
     * setSpace are called.
     */
    public CustomizeProductView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Runs 300 ms after a measure pass. It recomputes scale and then hands the wait for
        // downloads to a worker thread.
        layoutRunnable = new Runnable()
            {
                @Override
                public void run()
                {
                    // Skips the work when there is no space or the size equals the one already
                    // handled, so repeated measures at the same size rebuild nothing.
                    if (space != null && (canvasWidth != getMeasuredWidth() || canvasHeight != getMeasuredHeight())) {
                        int width = space.getPrintWidth();
                        int height = space.getPrintHeight();

                        canvasWidth = getMeasuredWidth();
                        canvasHeight = getMeasuredHeight();

                        // Example: print 3000x2000, view 600x600 with no padding gives min(0.2,
                        // 0.3) = 0.2.
                        scale = Math.min((float)(canvasWidth - getPaddingLeft() - getPaddingRight()) / width, (float)(canvasHeight - getPaddingTop() - getPaddingBottom()) / height);
                        space.setGlobalScale(scale);

                        // canvasWidth and canvasHeight are already stored, so a zero size here
                        // still lets the next run with a real size pass the check above.
                        if (canvasWidth == 0 || canvasHeight == 0) { return; }

                        // The wait of up to a minute happens off the UI thread, so the UI stays
                        // responsive while downloads finish.
                        AppUtils.startThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // If the wait times out, await returns false:
                                    // createDesignBitmaps is skipped and scaleLatch stays closed,
                                    // but onImagesLoaded is still called.
                                    if (downloadLatch.await(1, TimeUnit.MINUTES)) {
                                        post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Reads canvasWidth and canvasHeight when it runs on
                                                // the UI thread, so the sizes stored by any later
                                                // run are used.
                                                createDesignBitmaps(canvasWidth, canvasHeight);
                                            }
                                        });
                                    }
                                    // Runs on the worker thread and can run before the posted
                                    // createDesignBitmaps has finished.
                                    listener.onImagesLoaded();
                                } catch (InterruptedException e) {
                                    // An interrupted wait returns here, so neither
                                    // createDesignBitmaps nor onImagesLoaded runs.
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            };

        // The download size is the screen width, not the view size.
        downloadSize = AppUtils.getScreenWidth(context);
        topOffset = AppUtils.getStatusBarHeight(context);
    }

    /**
     * Runs on the UI thread after downloads finish. It scales the background, overlay and
     * design-layer bitmaps to the full canvas, fills the composite, then opens scaleLatch.
     */
    private void createDesignBitmaps(int width, int height) {
        if (width == 0 || height == 0) { return; }
        Log.i("CustomizeProduct", "createDesignBitmaps(" + width + ", " + height + ")");

        // Keeps the previous scaled copy so it can be recycled once the new copy is made, instead
        // of holding one copy per resize.
        Bitmap existingBitmap = scaledBackgroundBitmap;
        if (backgroundBitmap != null) {
            scaledBackgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap, width, height, true);
            // Must come after scaling, because drawCompositeBitmap draws scaledBackgroundBitmap
            // whenever backgroundColor is -2.
            drawCompositeBitmap(width, height);
        } else if (backgroundColor != -2) {
            // A solid color needs no background image.
            drawCompositeBitmap(width, height);
        }
        if (existingBitmap != null) {
            existingBitmap.recycle();
        }

        existingBitmap = scaledOverlayBitmap;
        if (overlayBitmap != null) {
            scaledOverlayBitmap = Bitmap.createScaledBitmap(overlayBitmap, width, height, true);
        }
        if (existingBitmap != null) {
            existingBitmap.recycle();
        }

        // Each design layer with a downloaded bitmap gets a new container holding that bitmap
        // scaled to the whole canvas; layers without one keep their current container.
        for (Layer layer : space.getLayers()) {
            Bitmap bitmap = layerBitmaps.get(layer);
            if (bitmap != null) {
                layer.setContainer(new LayerImageContainer());
                layer.getContainer().bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            }
        }

        // Releases threads blocked in createLayerBitmap. The count is 1, so calls after the first
        // leave the latch open and change nothing.
        scaleLatch.countDown();
        postInvalidate();
    }

    /**
     * Counts down one finished download, whether it failed or succeeded. The last one triggers a
     * redraw and opens its own load's downloadLatch for the layout thread.
     */
    private void releaseLatch(CountDownLatch latch, CountDownLatch loadLatch) {
        latch.countDown();
        // Example: with three downloads, the third callback brings pendingLatch to 0 and is the
        // only one that opens loadLatch.
        if (latch.getCount() == 0) {
            postInvalidate();
            loadLatch.countDown();
        }
    }

    /**
     * Looks up the photo in the activity's drawable cache by photo id. The host activity must be a
     * SuperActivityCustomizeProduct because of the cast.
     */
    private void populateSubimage(Layer layer) {
        SuperActivityCustomizeProduct superActivityCustomizeProduct = (SuperActivityCustomizeProduct)this.activity;
        CacheableBitmapDrawable loadedImage = superActivityCustomizeProduct.drawableCache.get(layer.getContainer().photoData.getId());
        if (loadedImage != null) {
            layer.getContainer().fullBitmap = loadedImage.getBitmap();
            // createLayerBitmap waits on scaleLatch, so the crop is built only after the canvas
            // bitmaps have been scaled.
            layer.getContainer().bitmap = createLayerBitmap(layer);
            if (layer.getContainer().fullBitmap == null) { DebugLog.errorWithTag("CustomizeProductView", "fullBitmap not loaded!"); }
            if (layer.getContainer().bitmap == null) { DebugLog.errorWithTag("CustomizeProductView", "bitmap not created!"); }
        } else {
            // When the photo is not in the cache, the layer loses its container and onDraw draws
            // nothing for it.
            layer.getContainer().clear();
            layer.setContainer(null);
        }
    }

    /**
     * Blocks until scaleLatch is opened by createDesignBitmaps. Returns null when the layer or
     * its full bitmap is null.
     */
    private Bitmap createLayerBitmap(Layer layer) {
        if (layer != null) {
            try {
                // The wait makes sure scale reflects the measured canvas before the crop size is
                // derived from it.
                scaleLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (layer.getContainer().fullBitmap != null) {
                Matrix matrixCopy = new Matrix(layer.getContainer().matrix);

                // Rounded up so a fractional size keeps its last pixel. For example, a width of
                // 501 at scale 0.2 gives 100.2, which becomes 101 px.
                Bitmap bitmap = Bitmap.createBitmap(
                        (int)(float)Math.ceil(layer.getWidth() * scale),
                        (int)(float)Math.ceil(layer.getHeight() * scale),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawBitmap(layer.getContainer().fullBitmap, matrixCopy, null);
                layer.getContainer().bitmap = bitmap;
                return bitmap;
            }
        }
        return null;
    }

    /**
     * Fills the composite with either the scaled background image or the solid color; onDraw blits
     * it before the layers.
     */
    private void drawCompositeBitmap(int width, int height) {
        if (compositeBitmap == null) {
            compositeBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        if (compositeBitmap != null) {
            Canvas canvas = new Canvas(compositeBitmap);
            // -2 is the marker for image background. The caller guarantees that
            // scaledBackgroundBitmap was set before taking this branch.
            if (backgroundColor == -2) {
                canvas.drawBitmap(scaledBackgroundBitmap, 0, 0, null);
            } else {
                canvas.drawColor(backgroundColor);
            }
        }
    }

    /**
     * Looks the button up in the container passed to setup. addEnabled is read only here, so
     * setAddEnabled must come before setup to have an effect.
     */
    private void setupAddButton() {
        ImageView addButton = (ImageView)container.findViewById(R.id.imageview_add);
        if (!addEnabled) {
            addButton.setVisibility(GONE);
        } else {
            addButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onAddClicked();
                }
            });
        }

    }

    /**
     * Counts the downloads before starting any of them, because the latch count must be fixed
     * before the first callback can count down.
     */
    private void loadImages() {
        // A new closed latch, so createLayerBitmap for the new space waits for that space's scaled
        // bitmaps.
        scaleLatch = new CountDownLatch(1);

        // Zeroing the size forces the next layoutRunnable to rebuild bitmaps for the new space
        // even if the view size is unchanged.
        canvasWidth = 0;
        canvasHeight = 0;
        scaledBackgroundBitmap = null;
        backgroundBitmap = null;
        scaledOverlayBitmap = null;
        overlayBitmap = null;
        layerBitmaps = null;
        compositeBitmap = null;

        if (space != null) {
            // The background and overlay URLs of the layer returned here are downloaded as the
            // shared background and overlay. The result is used without a null check.
            Layer designLayer = Layer.findByType(space.getLayers(), Layer.LayerType.DESIGN);
            int imageCount = 0;
            if (StringUtils.isNotEmpty(designLayer.getBackgroundImageUrl())) {
                imageCount++;
            }
            if (StringUtils.isNotEmpty(designLayer.getOverlayImageUrl())) {
                imageCount++;
            }
            for (Layer layer : space.getLayers()) {
                if (layer.getType() == Layer.LayerType.DESIGN) {
                    String imageUrl = null;
                    // A design layer adds a download only when exactly one of its two URLs is set.
                    // The background URL of designLayer itself is skipped because it is fetched
                    // separately above.
                    if (StringUtils.isNotEmpty(layer.getBackgroundImageUrl()) ^ StringUtils.isNotEmpty(layer.getOverlayImageUrl())) {
                        if (StringUtils.isNotEmpty(layer.getBackgroundImageUrl())) {
                            imageUrl = layer.getBackgroundImageUrl();
                            if (layer == designLayer) {
                                imageUrl = null;
                            }
                        } else {
                            imageUrl = layer.getOverlayImageUrl();
                        }
                    }
                    if (imageUrl != null) {
                        imageCount++;
                    }
                }
            }

            // Each load gets its own latch, so that an older load's downloads cannot open it;
            // with nothing to download it is open at once.
            final CountDownLatch loadLatch = new CountDownLatch(imageCount != 0 ? 1 : 0);
            downloadLatch = loadLatch;
            // Each load gets its own map. A later loadImages replaces layerBitmaps, and the
            // identity checks below then drop results from the older load instead of storing them.
            final Map<Layer,Bitmap> map = new HashMap<Layer,Bitmap>(space.getLayers().size());
            layerBitmaps = map;
            if (imageCount != 0) {
                // Counts outstanding callbacks. Its count must equal the number of loads started
                // below, which holds only while both loops use the same selection rules.
                final CountDownLatch pendingLatch = new CountDownLatch(imageCount);

                if (StringUtils.isNotEmpty(designLayer.getBackgroundImageUrl())) {
                    ImageLoader.loadAsyncThread(getContext(), designLayer.getBackgroundImageUrl(), downloadSize, new ImageLoadCallback() {
                        @Override
                        public void onLoaded(CacheableBitmapDrawable image, int downloadRequestId) {
                            // layerBitmaps no longer being this load's map means a newer
                            // loadImages has run, so the result is ignored.
                            if (map != layerBitmaps) {
                                // an older space's background
                            } else if (image != null) {
                                backgroundBitmap = image.getBitmap();
                            } else {
                                Log.w("CustomizeProduct", "legacy background image download failed");
                                backgroundBitmap = null;
                                listener.onImageLoadFailed();
                            }
                            // Every callback counts down, whether stale, failed or successful, so
                            // the latch reaches zero even when downloads fail.
                            CustomizeProductView.this.releaseLatch(pendingLatch, loadLatch);
                        }
                    });
                }

                if (StringUtils.isNotEmpty(designLayer.getOverlayImageUrl())) {
                    ImageLoader.loadAsyncThread(getContext(), designLayer.getOverlayImageUrl(), downloadSize, new ImageLoadCallback() {
                        @Override
                        public void onLoaded(CacheableBitmapDrawable image, int downloadRequestId) {
                            if (map != layerBitmaps) {
                                // an older space's overlay
                            } else if (image != null) {
                                overlayBitmap = image.getBitmap();
                            } else {
                                Log.w("CustomizeProduct", "legacy overlay image download failed");
                                overlayBitmap = null;
                                listener.onImageLoadFailed();
                            }
                            CustomizeProductView.this.releaseLatch(pendingLatch, loadLatch);
                        }
                    });
                }

                // Repeats the counting loop's selection exactly. Any difference would leave the
                // latch waiting forever or open it before all images arrive.
                for (final Layer layer : space.getLayers()) {
                    if (layer.getType() == Layer.LayerType.DESIGN) {
                        String imageUrl = null;
                        if (StringUtils.isNotEmpty(layer.getBackgroundImageUrl()) ^ StringUtils.isNotEmpty(layer.getOverlayImageUrl())) {
                            if (StringUtils.isNotEmpty(layer.getBackgroundImageUrl())) {
                                imageUrl = layer.getBackgroundImageUrl();
                                if (layer == designLayer) {
                                    imageUrl = null;
                                }
                            } else {
                                imageUrl = layer.getOverlayImageUrl();
                            }
                        }
                        if (imageUrl != null) {
                            ImageLoader.loadAsyncThread(getContext(), imageUrl, downloadSize, new ImageLoadCallback() {
                                @Override
                                public void onLoaded(CacheableBitmapDrawable image, int downloadRequestId) {
                                    if (image != null) {
                                        // Only the current load stores its bitmap for
                                        // createDesignBitmaps; a stale load's bitmap is recycled
                                        // instead of being kept.
                                        if (map == layerBitmaps) {
                                            map.put(layer, image.getBitmap());
                                        } else {
                                            if (image.getBitmap() != null) {
                                                image.getBitmap().recycle();
                                            }
                                        }
                                    } else {
                                        Log.w("CustomizeProduct", "design layer image download failed");
                                        listener.onImageLoadFailed();
                                    }
                                    CustomizeProductView.this.releaseLatch(pendingLatch, loadLatch);
                                }
                            });
                        }
                    }
                }

            }
        }
    }

    /**
     * Called only after highlightSubimageAt returned true, so highlightedSubimage is a valid index
     * here.
     */
    private void moveDraggedLayer() {
        Layer newLayer = space.getLayers().get(highlightedSubimage);
        if (draggedLayer != null) {
            draggedLayer.moveImageTo(newLayer, scale);
            postInvalidate();
        }
    }

    /**
     * Dropping outside every image layer removes the dragged image from its layer and tells the
     * listener.
     */
    private void clearDraggedLayer() {
        if (draggedLayer != null) {
            draggedLayer.getContainer().clear();
            draggedLayer.setContainer(null);
            postInvalidate();
            listener.onLayerChanged();
        }
    }

    /**
     * Raises highlightAlpha by 2 every 5 ms on a new thread and asks for a redraw each step. The
     * lock keeps it from interleaving with fadeOut.
     */
    public void fadeIn() {
        new Thread() {
            @Override
            public void run() {
                synchronized (lock) {
                    while (highlightAlpha < maxAlpha) {
                        highlightAlpha = Math.min(highlightAlpha + 2, maxAlpha);
                        postInvalidate();
                        try {
                            Thread.sleep(5);
                        } catch (InterruptedException e) {
                            e.printStackTrace(); 
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Must come before touches and setSpace: the drag copy is added to this container and the add
     * button is looked up in it.
     */
    public void setup(FragmentActivity activity, RelativeLayout container) {
        this.activity = activity;
        this.container = container;

        highlightedSubimage = -1;

        scaledBackgroundBitmap = null;
        compositeBitmap = null;

        canvasWidth = 0;
        canvasHeight = 0;

        setupAddButton();
    }

    /**
     * The gesture detector is created only here, so touches before setSpace reach no drag code and
     * are simply consumed.
     */
    public void setSpace(Space space, int backgroundColor) {
        this.space = space;
        this.backgroundColor = backgroundColor;

        // Every callback returns false, so single-finger downs, moves and ups fall through to the
        // drag handling in onTouchEvent.
        this.gestureDetector = new GestureDetector(getContext(), new OnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent event) {
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent event) {
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }

            @Override
            public boolean onDown(MotionEvent event) {
                return false;
            }
        });

        this.gestureDetector.setOnDoubleTapListener(new OnDoubleTapListener() {

            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent event) {
                // Returning true consumes the rest of the double-tap sequence, which keeps those
                // events out of the drag code.
                return true;
            }

            // Opens the image editor for the image layer under the second tap, but only if that
            // layer already holds an image.
            @Override
            public boolean onDoubleTap(MotionEvent event) {
                touchPoint.x = event.getRawX();
                touchPoint.y = event.getRawY();

                if (highlightSubimageAt(touchPoint)) {
                    final Layer layer = space.getLayers().get(highlightedSubimage);
                    if (layer.getContainer() != null) {
                        final ImageEditorDialog dialog = new ImageEditorDialog();
                        dialog.setListener(new ImageEditorDialog.ImageEditorListener() {
                            @Override
                            public void onApply(LayerImageContainer container) {
                                // Copies the edited values into the layer's existing container
                                // rather than replacing it, then redraws.
                                layer.getContainer().copyFrom(container);
                                CustomizeProductView.this.postInvalidate();
                            }

                            @Override
                            public void onReset() {
                                highlightedSubimage = -1;
                            }
                        });
                        dialog.init(layer, scale, false, backgroundColor);
                        dialog.show(CustomizeProductView.this.activity.getSupportFragmentManager(), null);
                    }
                }
                return true;
            }
        });

        clearPaint = new Paint();
        clearPaint.setColorFilter(new PorterDuffColorFilter(Color.TRANSPARENT, PorterDuff.Mode.CLEAR));

        // onDraw changes this paint's color and style for the highlight fill, so it resets them
        // before drawing the borders.
        borderPaint = new Paint();
        borderPaint.setColor(Color.GRAY);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3);
        borderPaint.setAlpha(highlightAlpha);

        // Must run before requestLayout, so the new downloadLatch exists before the next
        // layoutRunnable waits on it.
        loadImages();
        // The measured size follows the space's print size, so a new space needs a new measure
        // pass; that pass also starts layoutRunnable for the new art.
        requestLayout();
    }

    /**
     * Requires a highlighted layer. With highlightedSubimage at -1, get(-1) throws
     * IndexOutOfBoundsException.
     */
    public void saveHighlightedImage(MyImageView myImageView, final SuperActivityCustomizeProduct.PhotoItem photoItemHolder) {

        Layer layer = space.getLayers().get(highlightedSubimage);

        saveLayerImage(myImageView, photoItemHolder, layer);

    }

    /**
     * Passes the current scale to the layer, so the save uses the on-screen size from the last
     * measure.
     */
    public void saveLayerImage(MyImageView myImageView, final SuperActivityCustomizeProduct.PhotoItem photoItemHolder, Layer layer) {
        layer.saveImage(myImageView, photoItemHolder, scale);
        postInvalidate();
        listener.onLayerChanged();
    }

    public void setAddEnabled(boolean enabled) {
        addEnabled = enabled;
    }

    /**
     * Only IMAGE layers are tested and the edges count as inside. Later matches overwrite earlier
     * ones, so with overlapping layers the one drawn last wins. Example: X1=100, X2=300, scale 0.5
     * and originX 20 accept x from 70 to 170.
     */
    public boolean highlightSubimageAt(PointF point) {
        highlightedSubimage = -1;
        boolean found = false;
        for (int i = 0; i < space.getLayers().size(); ++i) {
            Layer layer = space.getLayers().get(i);
            if (layer.getType() == Layer.LayerType.IMAGE) {
                if (layer.getX1() * scale + originX <= point.x && layer.getX2() * scale + originX >= point.x && layer.getY1() * scale + originY <= point.y && layer.getY2() * scale + originY >= point.y) {
                    highlightedSubimage = i;
                    found = true;
                }
            }
        }
        return found;
    }

    /**
     * Lowers highlightAlpha by 2 every 5 ms down to 0, under the same lock as fadeIn.
     */
    public void fadeOut() {
        new Thread() {
            @Override
            public void run() {
                synchronized (lock) {
                    while (highlightAlpha > 0) {
                        highlightAlpha = Math.max(highlightAlpha - 2, 0);
                        postInvalidate();
                        try {
                            Thread.sleep(5);
                        } catch (InterruptedException e) {
                            e.printStackTrace(); 
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Drops the references without recycling. onDraw then skips the composite and overlay until
     * createDesignBitmaps runs again; layer bitmaps are kept.
     */
    public void clearBitmaps() {
        if (scaledBackgroundBitmap != null) {
            scaledBackgroundBitmap = null;
        }
        if (compositeBitmap != null) {
            compositeBitmap = null;
        }
        if (scaledOverlayBitmap != null) {
            scaledOverlayBitmap = null;
        }

    }

    /**
     * Rebuilds the crop of every IMAGE layer that has a container from the activity cache. A
     * container without photoData is logged and left as it is. Each crop waits on scaleLatch.
     */
    public void populateAllSubimages() {
        if (space != null) {
            for (Layer layer : space.getLayers()) {
                if (layer.getType() == Layer.LayerType.IMAGE) {
                    LayerImageContainer container = layer.getContainer();
                    if (container != null) {
                        if (container.photoData != null) {
                            populateSubimage(layer);
                        } else {
                            DebugLog.errorWithTag("CustomizeProductView", "populateAllSubimages() subimage.photoData is null; layerId:" + layer.getId());
                        }
                    }
                }
            }
            postInvalidate();
        }
    }

    public int getCanvasHeight() {
        return canvasHeight;
    }

    public int getCanvasWidth() {
        return canvasWidth;
    }

    /**
     * -1 when no layer is highlighted.
     */
    public int getHighlightedSubimage() {
        return highlightedSubimage;
    }

    public String getProductPreviewBitmapUrl() {
        return productPreviewBitmapUrl;
    }

    public Space getSpace() {
        return space;
    }

    /**
     * Draws in this order: composite background, each layer's image followed by its highlight
     * fill, the overlay, then the image-layer outlines and the outer frame, all at highlightAlpha.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (space != null) {
            if (compositeBitmap != null) {
                canvas.drawBitmap(compositeBitmap, 0, 0, null);
            }

            for (int i = 0; i < space.getLayers().size(); ++i) {
                Layer layer = space.getLayers().get(i);
                LayerImageContainer container = layer.getContainer();

                if (container != null && container.bitmap != null) {
                    canvas.drawBitmap(layer.getContainer().bitmap, (int) (layer.getX1() * scale), (int) (layer.getY1() * scale), null);
                }
                if (highlightedSubimage == i) {
                    // setColor also sets the alpha, and 0x00FF00 carries alpha 0, so setAlpha must
                    // follow it.
                    borderPaint.setColor(0x00FF00);
                    borderPaint.setStyle(Paint.Style.FILL);
                    borderPaint.setAlpha(highlightAlpha);
                    canvas.drawRect(layer.getX1() * scale, layer.getY1() * scale, layer.getX2() * scale, layer.getY2() * scale, borderPaint);
                }
            }

            if (scaledOverlayBitmap != null) {
                canvas.drawBitmap(scaledOverlayBitmap, 0, 0, null);
            }

            // Restores the stroke style, width and color after the fill, so the outlines are not
            // filled rectangles.
            borderPaint.setStyle(Style.STROKE);
            borderPaint.setStrokeWidth(3);
            borderPaint.setColor(Color.GRAY);
            borderPaint.setAlpha(highlightAlpha);
            for (Layer layer : space.getLayers()) {
                if (layer.getType() == Layer.LayerType.IMAGE) {
                    canvas.drawRect(layer.getX1() * scale, layer.getY1() * scale,
                            layer.getX2() * scale, layer.getY2() * scale, borderPaint);
                }
            }
            borderPaint.setStrokeWidth(5);
            // The frame follows the measured bounds, which onMeasure may have clamped below the
            // scaled print size.
            canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), borderPaint);
        }
    }

    /**
     * Sizes the view to the print area's aspect ratio. Example: an AT_MOST spec of 1080x1500 with
     * a 3000x2000 print and no padding gives scale min(0.36, 0.75) = 0.36, so the view is
     * 1080x720.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width = widthSize;
        int height = heightSize;

        if (space != null) {
            int spaceWidth = space.getPrintWidth();
            int spaceHeight = space.getPrintHeight();

            scale = Math.min((float)(widthSize - getPaddingLeft() - getPaddingRight()) / spaceWidth, (float)(heightSize - getPaddingTop() - getPaddingBottom()) / spaceHeight);
            space.setGlobalScale(scale);
            width = (int) Math.ceil(spaceWidth * scale);
            height = (int) Math.ceil(spaceHeight * scale);
        }

        // EXACTLY and AT_MOST both clamp to the spec size; UNSPECIFIED keeps the computed size.
        if (widthMode == MeasureSpec.EXACTLY) {
            width = Math.min(width, widthSize);
        } else if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, widthSize);
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            height = Math.min(height, heightSize);
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(height, heightSize);
        }
        setMeasuredDimension(width, height);

        // Debounces layoutRunnable, so only the last measure in a 300 ms window rebuilds bitmaps.
        removeCallbacks(layoutRunnable);
        postDelayed(layoutRunnable, 300);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        int[] coordinates = new int[2];
        getLocationInWindow(coordinates);
        // Stored in window coordinates and added to layer rectangles during hit tests on raw touch
        // positions.
        originX = coordinates[0];
        originY = coordinates[1];
    }

    @SuppressLint({"ClickableViewAccessibility","NewApi"})
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events the gesture detector handles, such as a double tap, skip the drag logic entirely.
        if (gestureDetector != null && !gestureDetector.onTouchEvent(event)) {
            dragLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchPoint.x = event.getRawX();
                    touchPoint.y = event.getRawY();

                    // The highlight fades in on any hit, but a drag starts only when the hit layer
                    // holds an image.
                    if (highlightSubimageAt(touchPoint)) {
                        fadeIn();
                        Layer layer = space.getLayers().get(highlightedSubimage);
                        if (layer.getContainer() != null) {
                            // Example: a touch at view x 150 on a layer with X1 200 at scale 0.5
                            // gives offset 50, so the copy's left margin is rawX minus 50.
                            dragOffset.x = event.getX() - layer.getX1() * scale;
                            dragOffset.y = event.getY() - layer.getY1() * scale;

                            dragImageView = new MyImageView(getContext());
                            dragImageView.setAlpha(0.4f);
                            dragImageView.setImageBitmap(layer.getContainer().bitmap);
                            draggedLayer = layer;

                            dragLayoutParams.leftMargin = (int) (touchPoint.x - dragOffset.x);
                            dragLayoutParams.rightMargin = (int) -(touchPoint.x - dragOffset.x);
                            // Raw Y includes the status bar, so topOffset is subtracted to place
                            // the copy under the finger.
                            dragLayoutParams.topMargin = (int) (touchPoint.y - dragOffset.y - topOffset);
                            dragLayoutParams.bottomMargin = (int) -(touchPoint.y - dragOffset.y - topOffset);

                            container.addView(dragImageView, dragLayoutParams);
                            dragging = true;
                        }
                    }
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (dragging) {
                        touchPoint.x = event.getRawX();
                        touchPoint.y = event.getRawY();

                        if (dragImageView != null) {
                            dragLayoutParams.leftMargin = (int) (touchPoint.x - dragOffset.x);
                            dragLayoutParams.rightMargin = (int) -(touchPoint.x - dragOffset.x);
                            dragLayoutParams.topMargin = (int) (touchPoint.y - dragOffset.y - topOffset);
                            dragLayoutParams.bottomMargin = (int) -(touchPoint.y - dragOffset.y - topOffset);

                            dragImageView.setLayoutParams(dragLayoutParams);
                        }
                        // Re-highlights the layer under the finger so the user can see the current
                        // drop target.
                        highlightSubimageAt(touchPoint);
                        postInvalidate();
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    fadeOut();
                    if (dragging) {
                        dragging = false;
                        if (dragImageView != null) {
                            // ACTION_UP does not update touchPoint, so the drop target is the
                            // layer under the last DOWN or MOVE. A cancel also moves or clears the
                            // image.
                            if (highlightSubimageAt(touchPoint)) {
                                moveDraggedLayer();
                            } else {
                                clearDraggedLayer();
                            }
                            container.removeView(dragImageView);
                            dragImageView.setAlpha(1.0f);
                            return true;
                        }
                    }
                    return true;
            }
        }
        // Every path returns true, so the view keeps receiving the rest of each touch sequence.
        return true;
    }
    
    public void setCustomizeProductViewListener(CustomizeProductListener listener) {
        this.listener = listener;
    }

    /**
     * No bounds check. -1 clears the highlight, and any other value must index into
     * space.getLayers().
     */
    public void setHighlightedSubimage(int subImage) {
        this.highlightedSubimage = subImage;
    }

    public void setProductPreviewBitmapUrl(String productPreviewBitmapUrl) {
        this.productPreviewBitmapUrl = productPreviewBitmapUrl;
    }
}
