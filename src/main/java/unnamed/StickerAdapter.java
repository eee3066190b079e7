/*
 * List adapter showing one row per Space of a sticker product, with its image-layer thumbnail,
 * quantity and a shared overlay bitmap. The constructor stores the measured image and canvas
 * sizes, pushes the global scale into every space and builds a click listener. That listener loads
 * a layer's full image, opens ImageEditorDialog, and on apply saves a new thumbnail and refreshes
 * the rows. getView loads the overlay lazily with limited retries and shows thumbnails only once
 * sizes are measured. normalizeQuantities trims space quantities down to a maximum.
 * createCartIconPath draws the first space's thumbnail under the overlay into a saved file and
 * blocks until that is done.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import print.io.R;
import print.io.beans.CustomizeProduct;
import print.io.beans.producttemplate.Layer;
import print.io.beans.producttemplate.LayerImageContainer;
import print.io.beans.producttemplate.Space;
import print.io.imageloader.MyImageViewBookProduct;

public class StickerAdapter
        extends BaseAdapter {
    private static final Logger LOG = new Logger(new Class[]{StickerAdapter.class});
    private View.OnClickListener layerClickListener;
    private FragmentActivity activity;
    private Handler handler = new Handler();
    private LayoutInflater inflater;
    private CustomizeProduct product;
    private Space spaceTemplate;
    /**
     * Layers 0 and 1 of the space template, so the template needs at least two layers. getView
     * passes them to MeasureViews with the secondary layer first.
     */
    private Layer primaryLayer;
    private Layer secondaryLayer;
    /**
     * Size handed to ThumbnailFiles.saveThumbnail when an edited layer is saved again.
     */
    private int thumbSize;
    /**
     * Image and canvas sizes: zero means not yet measured, and getView then skips the thumbnail or
     * overlay work. createCartIconPath centres the image inside the canvas.
     */
    private int imageWidth;
    private int imageHeight;
    private int canvasWidth;
    private int canvasHeight;
    private float globalScale;
    /**
     * Together with overlayRetries, this allows at most three overlay loads. The first starts on
     * the first measured getView call, and each failure re-arms the flag while retries remain. A
     * retry starts only on a later getView call, because nothing refreshes the list after a
     * failure.
     */
    private boolean overlayNeedsLoad = true;
    private int overlayRetries;
    /**
     * Folder searched for the full-size photo "<photo id>.jpg" when a layer is clicked. It is
     * external pictures storage, or the cache fallback.
     */
    private File imageDir;
    /**
     * One bitmap shared by every row. Set from the overlay load callback and read in getView and
     * createCartIconPath.
     */
    private Bitmap overlayBitmap;
    /**
     * Size cap passed to ImageLoader for full images and thumbnails.
     */
    private int screenWidth;

    public StickerAdapter(FragmentActivity activity, int thumbSize,
                          CustomizeProduct product, int imageWidth, int imageHeight,
                          int canvasWidth, int canvasHeight, float scale) {
        this.screenWidth = AppUtils.getScreenWidth(activity);
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.imageDir = this.activity
                .getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Without external storage (unmounted or unavailable) the photos are kept in the app's own
        // cache folder.
        if (this.imageDir == null) {
            this.imageDir = new File(activity.getCacheDir(), Environment.DIRECTORY_PICTURES);
            this.imageDir.mkdirs();
        }
        this.thumbSize = thumbSize;
        this.product = product;
        this.spaceTemplate = product.getSpaceTemplate();
        this.primaryLayer = this.spaceTemplate.getLayers().get(0);
        this.secondaryLayer = this.spaceTemplate.getLayers().get(1);

        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;

        this.globalScale = scale;

        // Every space, not only the template, gets the same global scale that the editor later
        // receives.
        for (Integer i = 0; i < product.getSpaces().size(); i++) {
            Space space = product.getSpaces().get(i);
            space.setGlobalScale(scale);
        }

        this.overlayRetries = 2;

        this.layerClickListener = new View.OnClickListener() {
            public void onClick(View clicked) {
                // The clicked view must be a MyImageViewBookProduct; its layer selects the
                // container to edit. Layers without a container ignore the click.
                final Layer layer = ((MyImageViewBookProduct) clicked).getLayer();

                final LayerImageContainer container = layer.getContainer();
                if (container != null) {
                    // For photo id 42 this becomes "<imageDir>/42.jpg".
                    final String localUrl = StickerAdapter.this.imageDir
                            .getAbsolutePath()
                            + File.separatorChar
                            + container.photoData.getId() + ".jpg";

                    ImageLoader.loadAsync(StickerAdapter.this.activity,
                            localUrl, StickerAdapter.this.screenWidth,
                            new ImageLoadCallback() {
                                @Override
                                public void onLoaded(CacheableBitmapDrawable result,
                                                     int sampleSize) {
                                    // Without the full image (file missing or not
                                    // decodable) there is nothing to edit.
                                    if (result == null) {
                                        return;
                                    }
                                    // The dialog works on the full-resolution bitmap. It is
                                    // released again in onApply and by getView.
                                    container.fullBitmap = result.getBitmap();

                                    ImageEditorDialog dialog = new ImageEditorDialog();
                                    dialog.setListener(new ImageEditorDialog.ImageEditorListener() {
                                        public void onApply(
                                                LayerImageContainer container2) {
                                            // The dialog's edited container is copied back into
                                            // the layer's own container before the thumbnail is
                                            // rebuilt from container.bitmap.
                                            container.copyFrom(container2);
                                            try {
                                                // The old thumbnail file is deleted only once the
                                                // edited bitmap is saved under a new url, so a
                                                // failed save leaves the row its image.
                                                String oldThumb = container.photoData
                                                        .getLocalThumbnailUrl();
                                                String localUrl = ThumbnailFiles
                                                        .saveThumbnail(
                                                                StickerAdapter.this.activity,
                                                                container.bitmap,
                                                                StickerAdapter.this.thumbSize);
                                                container.photoData
                                                        .setLocalThumbnailUrl(localUrl);
                                                if (oldThumb != null) {
                                                    ThumbnailFiles
                                                            .delete(oldThumb);
                                                }
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }

                                            // Both bitmaps are dropped once saved. The refresh
                                            // then redraws the row from the new thumbnail file.
                                            container.bitmap = null;
                                            container.fullBitmap = null;
                                            StickerAdapter.this
                                                    .notifyDataSetChanged();
                                        }

                                        // Reset needs no action here, because nothing has been
                                        // written back to the container yet.
                                        public void onReset() {
                                        }
                                    });
                                    FragmentManager manager = StickerAdapter.this.activity
                                            .getSupportFragmentManager();
                                    dialog.init(layer,
                                            StickerAdapter.this.globalScale,
                                            false, -1);
                                    dialog.show(manager, null);
                                }
                            });
                }
            }
        };
    }

    /**
     * Goes through runOnUiThread, so callers may invoke it from any thread; it hides the row's
     * loading view.
     */
    private void hideHolder(final MeasureViews holder) {
        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                AppUtils.setViewsVisible(false, new View[]{holder.loadingView});
            }
        });
    }

    /**
     * Lowers space quantities so their sum equals max, keeping each space at one or more. max == 1
     * leaves everything unchanged. Example with quantities 1, 3 and 4 and max 5: total 8, min 3,
     * toRemove 3. Sorted, the 1 is skipped, the 3 is reset (2 removed, 1 still to remove), and the
     * 4 is decremented to 3, giving 1, 1, 3.
     */
    public void normalizeQuantities(int max) {
        if (max != 1) {
            List<Space> spaces = new ArrayList();

            int total = 0;
            // Each space must keep at least one, so the smallest reachable total is the number of
            // spaces.
            int min = this.product.getSpaces().size();
            for (Space s : this.product.getSpaces()) {
                total += s.getQuantity();
                spaces.add(s);
            }

            int toRemove = total - max;

            // The test total - toRemove < min reduces to max < min. For example, four spaces with
            // max 3 throw, with the numbers in the message.
            if (total - toRemove < min) {
                throw new RuntimeException(
                        "Error normalizing layer quantities: total:" + total
                                + " max:" + max + " toRemove:" + toRemove
                                + " min:" + min);
            }

            if (toRemove > 0) {
                // Ascending by quantity, so the smallest surpluses are used up first. Only the
                // local copy is reordered, not the product's list.
                Collections.sort(spaces, new Comparator<Space>() {
                    public int compareQuantities(Space left, Space right) {
                        return left.getQuantity() - right.getQuantity();
                    }

                    @Override
                    public int compare(Space lhs, Space rhs) {
                        return compareQuantities(lhs, rhs);
                    }
                });
                int index = 0;
                while (index < spaces.size()) {
                    Space space = spaces.get(index);
                    int qty = space.getQuantity();

                    if (qty > 1) {
                        // The rest fits within this space's surplus above one, so it is taken here
                        // and the method ends.
                        if (toRemove <= qty - 1) {
                            space.decrementQuantityBy(toRemove);
                            return;
                        }
                        // The arithmetic counts resetQuantity as bringing the space to one,
                        // removing qty - 1.
                        toRemove -= qty - 1;
                        space.resetQuantity();
                    }
                    index += 1;
                }
            }
        }
    }

    /**
     * Returns the saved file's path, or "" when the container, a bitmap or the save is missing.
     * The calling thread blocks on the latch until the load callback, or the no-container branch,
     * counts it down. offset goes where the editor's save passes thumbSize.
     */
    public String createCartIconPath(final int offset) {
        final StringBuilder buff = new StringBuilder();
        final CountDownLatch latch = new CountDownLatch(1);

        // Uses layer 1 of the first space, so the product needs at least one space with two
        // layers.
        final Layer secondaryLayer = this.product.getSpaces().get(0).getLayers().get(1);
        final LayerImageContainer container = secondaryLayer.getContainer();
        if (container != null) {
            ImageLoader.loadAsync(this.activity,
                    container.photoData.getLocalThumbnailUrl(),
                    this.screenWidth, new ImageLoadCallback() {
                        @Override
                        public void onLoaded(CacheableBitmapDrawable result,
                                             int sampleSize) {
                            if (result != null) {
                                Bitmap myBitmap = result.getBitmap();
                                if ((myBitmap != null)
                                        && (StickerAdapter.this.overlayBitmap != null)) {
                                    Bitmap finalBitmap = Bitmap
                                            .createBitmap(
                                                    StickerAdapter.this.canvasWidth,
                                                    StickerAdapter.this.canvasHeight,
                                                    Bitmap.Config.ARGB_8888);

                                    Canvas canvas = new Canvas(finalBitmap);
                                    // Centres the image: a 600x800 canvas with a 500x700 image
                                    // gives offsets 50 and 50.
                                    float myOffsetY = (StickerAdapter.this.canvasHeight - StickerAdapter.this.imageHeight) / 2.0F;
                                    float myOffsetX = (StickerAdapter.this.canvasWidth - StickerAdapter.this.imageWidth) / 2.0F;
                                    canvas.drawBitmap(myBitmap, myOffsetX,
                                            myOffsetY, null);

                                    // The whole overlay is stretched over the whole canvas and
                                    // drawn on top of the photo.
                                    Rect src = new Rect(
                                            0,
                                            0,
                                            StickerAdapter.this.overlayBitmap
                                                    .getWidth(),
                                            StickerAdapter.this.overlayBitmap
                                                    .getHeight());
                                    Rect dst = new Rect(
                                            0,
                                            0,
                                            StickerAdapter.this.canvasWidth,
                                            StickerAdapter.this.canvasHeight);
                                    canvas.drawBitmap(
                                            StickerAdapter.this.overlayBitmap, src,
                                            dst, null);

                                    String localUrl;
                                    try {
                                        localUrl = ThumbnailFiles
                                                .saveThumbnail(
                                                        StickerAdapter.this.activity,
                                                        finalBitmap,
                                                        offset);
                                        // buff is the only channel back to the waiting caller; it
                                        // stays empty if the save throws.
                                        buff.append(localUrl);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    StickerAdapter.LOG
                                            .warn("Could not create shopping cart icon; ThumbnailBitmap or OverlayBitmap is null");
                                }
                            } else {
                                StickerAdapter.LOG
                                        .warn("Could not create shopping cart icon; MyBitmap is null");
                            }
                            // Reached on every path of the callback, so the waiting caller always
                            // resumes once it runs.
                            latch.countDown();
                        }
                    });
        } else {
            LOG.warn("Could not create shopping cart icon; Container is null");
            latch.countDown();
        }
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return buff.toString();
    }

    public int getCount() {
        return this.product.getSpaces().size();
    }

    public Object getItem(int position) {
        return this.product.getSpaces().get(position);
    }

    public long getItemId(int position) {
        return 0L;
    }

    /**
     * Rows are not selectable as list items; interaction goes through the layer view's own click
     * listener.
     */
    public boolean isEnabled(int position) {
        return false;
    }

    public View getView(int position, View view, ViewGroup parent) {
        MeasureViews holder;

        // Holder pattern: a recycled row reuses the MeasureViews stored in its tag.
        if (view == null) {
            view = this.inflater.inflate(R.layout.list_item_stickerbook,
                    parent, false);
            holder = new MeasureViews(view, this.secondaryLayer,
                    this.primaryLayer, this.layerClickListener);
            view.setTag(holder);
        } else {
            holder = (MeasureViews) view.getTag();
        }

        Space space = (Space) getItem(position);
        final Layer layer = space.getFirstImageLayer();

        holder.layerView.setLayer(layer);

        holder.quantityText.setText("Qty " + space.getQuantity());

        if ((this.canvasHeight == 0) || (this.canvasWidth == 0)) {
            LOG.warn("Overlay not measured");
        } else {
            // The flag is cleared before the load starts, so later getView calls do not start
            // duplicate loads while one is running.
            if (this.overlayNeedsLoad) {
                this.overlayNeedsLoad = false;

                // The overlay URL comes from whichever row triggers the load, and the result is
                // used for all rows.
                Layer overlayLayer = space.getLayerHoldingOverlay();
                String url = overlayLayer.getOverlayImageUrl();
                // The longer canvas side limits the decode: 600x800 gives 800.
                int maxSize = Math.max(this.canvasWidth, this.canvasHeight);
                ImageLoader.loadAsyncThread(this.activity, url, maxSize,
                        new ImageLoadCallback() {
                            @Override
                            public void onLoaded(CacheableBitmapDrawable result,
                                                 int sampleSize) {
                                if (result != null) {
                                    StickerAdapter.this.overlayBitmap = result
                                            .getBitmap();
                                    // Posting through a view moves the refresh onto the UI thread,
                                    // so every visible row redraws with the new overlay.
                                    holder.overlayImage.post(new Runnable() {
                                        public void run() {
                                            StickerAdapter.this
                                                    .notifyDataSetChanged();
                                        }
                                    });
                                } else if (StickerAdapter.this.overlayRetries > 0) {
                                    StickerAdapter.this.overlayNeedsLoad = true;
                                    StickerAdapter.this.overlayRetries -= 1;
                                }
                            }
                        });
            }
            if (this.overlayBitmap != null) {
                holder.overlayImage.setImageBitmap(this.overlayBitmap);
            }
        }

        if ((this.imageWidth == 0) || (this.imageHeight == 0)) {
            LOG.warn("ImageView not measured");
        } else {
            LayerImageContainer container = layer.getContainer();
            if (container != null) {
                // The full-size bitmap kept for the editor is released whenever the row redraws.
                if (container.fullBitmap != null)
                    container.fullBitmap = null;
                String myUrl = container.photoData.getLocalThumbnailUrl();
                if (myUrl == null) {
                    // Without a thumbnail path, nothing is displayed and the loading view stays
                    // visible.
                    LOG.warn("localThumbnailUrl is null");
                } else {
                    ImageLoader.display(this.activity, myUrl, holder.layerView,
                            0, this.screenWidth, new ImageLoader.ResultCallback() {
                                public void onResult(boolean result) {
                                    // The loading view is hidden whether or not the display
                                    // succeeded.
                                    StickerAdapter.this.hideHolder(holder);
                                }
                            });
                }
            }
        }
        return view;
    }
}
