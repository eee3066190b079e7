/*
 * Shows one list row per selected photo, lets the user change each row's quantity with plus and
 * minus, and adds the customized product to the shopping cart. Each row is a Space cloned from the
 * product's space template, and layer 1 of that space holds the photo. onResume takes any cart
 * item being edited from CartHolder and calls loadData. loadData either reads the intent at once
 * or starts StickerBookLoader, which later calls readIntentData. readIntentData merges the photos
 * into the static selectedPhotos list and builds the spaces from it. A background thread then
 * measures the template once, downloads every photo while waiting on downloadLatch, and builds the
 * adapter on the UI thread.
 */
package print.io;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

import print.io.beans.CustomizeProduct;
import print.io.beans.GenericPhoto;
import print.io.beans.Product;
import print.io.beans.cart.CartItem;
import print.io.beans.producttemplate.Layer;
import print.io.beans.producttemplate.LayerImageContainer;
import print.io.beans.producttemplate.ProductBuildOption;
import print.io.beans.producttemplate.Space;
import print.io.beans.productvariants.ProductVariant;

import unnamed.AnalyticsEvent;
import unnamed.Analytics;
import unnamed.CartHolder;
import unnamed.ConfirmationDialogs;
import unnamed.DialogUtils;
import unnamed.ImageLoadCallback;
import unnamed.ImageLoader;
import unnamed.CacheableBitmapDrawable;
import unnamed.Logger;
import unnamed.MeasureViews;
import unnamed.PhotoDownloader;
import unnamed.RequestBatch;
import unnamed.StickerAdapter;
import unnamed.ThumbnailFiles;
import unnamed.AppUtils;

/**
 * Lists the selected photos of a product, lets the user change their
 * quantities and adds the result to the cart
 */
public class ActivityStickerBook extends ActivitySideMenu {
    static final Logger logger = new Logger(ActivityStickerBook.class);

    /**
     * Cancelled in onPause; this class only reads it and never assigns it.
     */
    RequestBatch pendingRequest;
    /**
     * product, productVariant and buildOptions must be set before readIntentData runs when no cart
     * item is being edited, because it builds the CustomizeProduct from them.
     */
    Product product;
    ProductVariant productVariant;
    List<ProductBuildOption> buildOptions;
    private StickerAdapter adapter;

    /**
     * Paths of the thumbnails saved by this screen
     */
    private List<String> tempThumbnailPaths;

    /**
     * Is discarding the thumbnails currently
     */
    private boolean discarding;

    private ListView listView;
    private TextView quantityText;

    /**
     * duplicatePopup offers to fill the order by duplicating photos; the back, add-more and
     * duplicate actions hide it first.
     */
    private View headerView, duplicatePopup;

    /**
     * Cleared by onNewIntent so that the next loadData reads the new intent.
     */
    boolean intentHandled;
    private CartItem cartItem;
    /**
     * -1 means a new order; otherwise this is the cart position of the item being replaced, and
     * addToCart puts the rebuilt item back at that same position.
     */
    private int cartItemPosition = -1;
    /**
     * Read from the EDIT extra; in edit mode a confirmed back press returns to the previous screen
     * instead of reopening image upload.
     */
    private boolean editMode;
    /**
     * Blocks a second addToCart while the first background add is still running, for example after
     * a double tap on order.
     */
    private boolean orderInProgress;
    private File picturesDir;
    /**
     * Screen width in pixels, passed to ImageLoader.loadAsync as the requested image size.
     */
    private int imageSize;

    private PhotoDownloader imageDownloader;
    /**
     * Set by a failed download; readIntentData then shows a toast and does not initialize the
     * adapter.
     */
    private boolean downloadFailed;
    /**
     * Counts down once per queued photo, from either the load callback or the failure branch, so
     * downloadMissingPhotos can wait for the whole batch.
     */
    private CountDownLatch downloadLatch;
    private int itemIndex = -1;
    /**
     * List of selected photos
     */
    private static List<GenericPhoto> selectedPhotos;
    private CustomizeProduct customizeProduct;
    /**
     * scale, the item and template sizes and measured are written by measureTemplate's pre-draw
     * callback and then read by the adapter, renderPhoto and populateContainer.
     */
    private float scale;
    private int itemWidth;
    private int itemHeight;
    private int templateWidth;
    private int templateHeight;
    private boolean measured;

    /**
     * Measure the dummy list item and its template on the UI thread and wait
     * until the sizes are known
     */
    private void measureTemplate() {
        // Must be called off the UI thread: the latch is released inside a UI-thread pre-draw
        // callback, so awaiting it on the UI thread would never return.
        final CountDownLatch latch = new CountDownLatch(1);

        Space space = this.customizeProduct.getSpaceTemplate();

        // Layer 0 is passed with photo layer 1 to MeasureViews, which exposes the list item and
        // template frame read below.
        final Layer layer = space.getLayers().get(0);
        // Photo layer
        final Layer photoLayer = space.getLayers().get(1);

        final View dummyItem = findViewById(R.id.dummy_list_item);

        final MeasureViews measureViews = new MeasureViews(dummyItem, photoLayer, layer, null);

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Forces a layout pass so the pre-draw callback fires with measured sizes.
                dummyItem.requestLayout();

                measureViews.listItem.getViewTreeObserver().addOnPreDrawListener(new OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {

                        itemWidth = measureViews.listItem.getMeasuredWidth();
                        itemHeight = measureViews.listItem.getMeasuredHeight();
                        templateWidth = measureViews.templateFrame.getMeasuredWidth();
                        templateHeight = measureViews.templateFrame.getMeasuredHeight();
                        // The photo layer is fitted inside the row. For example, a 300x200 item
                        // and a 600x300 layer give min(0.5, 0.667) = 0.5.
                        scale = Math.min(itemWidth / (float) photoLayer.getWidth(), itemHeight / (float) photoLayer.getHeight());
                        // The waiting thread is released only once both item sizes are nonzero.
                        if (itemWidth != 0 && itemHeight != 0) {
                            latch.countDown();
                        }
                        measureViews.listItem.getViewTreeObserver().removeOnPreDrawListener(this);
                        // The dummy item exists only to be measured, so it is hidden after the
                        // first pass.
                        AppUtils.setViewsVisible(false, dummyItem);

                        return true;
                    }

                });
            }
        });

        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Create the photo downloader and handle finished downloads
     */
    private void setUpDownloader() {
        // The downloader gets picturesDir, and the finished-photo callback looks for files in that
        // same directory.
        imageDownloader = new PhotoDownloader(this, picturesDir);
        imageDownloader.setListener(new PhotoDownloader.PhotoDownloadListener() {

            @Override
            public void onQueueEmpty() {

            }

            @Override
            public void onPhotoProgress(GenericPhoto photo, int progress) {

            }

            @Override
            public void onPhotoFinished(GenericPhoto photo, boolean success) {
                if (success) {
                    // The photo id finds its row, and layer 1 of that space holds the container
                    // whose bitmap and matrix are filled below.
                    Space space = findSpaceByPhotoId(customizeProduct, photo.getId());

                    final Layer layer = space.getLayers().get(1);
                    final LayerImageContainer container = layer.getContainer();
                    // The file name is the photo id plus .jpg inside picturesDir, for example
                    // photo 42 maps to picturesDir/42.jpg.
                    String filename = picturesDir.getAbsolutePath() + File.separatorChar + container.photoData.getId() + ".jpg";
                    ImageLoader.loadAsync(ActivityStickerBook.this, filename, imageSize, new ImageLoadCallback() {

                        @Override
                        public void onLoaded(CacheableBitmapDrawable result, int imageSize) {
                            // A container that is already populated, such as one restored from an
                            // edited cart item, keeps its existing matrix.
                            if (!container.isPopulated) {
                                populateContainer(container, result);
                            }

                            String thumbnailPath = container.photoData.getLocalThumbnailUrl();
                            // A thumbnail is rendered only when none exists on disk. Once the
                            // design is being discarded, no new files are written that
                            // deleteTempThumbnails would miss.
                            if ((thumbnailPath == null || !ThumbnailFiles.exists(thumbnailPath)) && !discarding) {
                                // Save render as thumbnail
                                Bitmap bitmap = renderPhoto(result.getBitmap(), itemWidth, itemHeight, container);
                                try {
                                    thumbnailPath = ThumbnailFiles.saveThumbnail(ActivityStickerBook.this, bitmap, product.getId());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    thumbnailPath = null;
                                }
                                container.photoData.setLocalThumbnailUrl(thumbnailPath);

                                // Recorded so that a discarded design can delete the thumbnails
                                // this screen created.
                                tempThumbnailPaths.add(thumbnailPath);
                            }

                            // Counted down only after the thumbnail work, so readIntentData builds
                            // the adapter after the thumbnail paths are set.
                            downloadLatch.countDown();
                        }
                    });

                } else {
                    logger.error("Error downloading image:" + photo.getImageUrl());
                    // A failure still counts down, so the waiting thread is released and can
                    // report the error instead of blocking.
                    downloadFailed = true;

                    downloadLatch.countDown();
                }
            }
        });
    }

    /**
     * Download the photos of all spaces and wait until they are done
     */
    private void downloadMissingPhotos() {
        // Queue all the images and wait for them
        if (downloadLatch == null || downloadLatch.getCount() == 0) {
            // A new batch is queued only when no batch is pending; while a batch is still running,
            // this method returns at once without waiting.
            List<GenericPhoto> allPhotos = new ArrayList<GenericPhoto>();
            for (Space space : customizeProduct.getSpaces()) {

                // Spaces without a container or without photo data are skipped, so the latch
                // counts only photos actually queued. With zero photos the latch starts at 0 and
                // await returns at once.
                Layer layer = space.getLayers().get(1);
                if (layer.getContainer() != null) {
                    GenericPhoto data = layer.getContainer().photoData;
                    if (data != null) {
                        allPhotos.add(data);
                    }
                }
            }

            downloadLatch = new CountDownLatch(allPhotos.size());
            imageDownloader.enqueue(allPhotos);
            try {
                // Blocks the background thread started in readIntentData until every queued photo
                // reports success or failure.
                downloadLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Initialize the ListView with the sticker adapter
     */
    private void initAdapter() {
        // Runs on the UI thread because it calls setAdapter. The adapter receives the sizes
        // measured by measureTemplate.
        this.adapter = new StickerAdapter(this, product.getId(), customizeProduct, itemWidth, itemHeight, templateWidth, templateHeight,
                scale);
        adapter.normalizeQuantities(productVariant.getMaxImages());
        listView.setAdapter(adapter);
    }

    /**
     * Delete all saved thumbnails in background
     */
    private void deleteTempThumbnails() {
        // Deletes on a background thread so file I/O stays off the UI thread; it runs after
        // discarding is set, so no new paths are added by the load callback.
        AppUtils.startThread(new Runnable() {

            @Override
            public void run() {
                for (String path : tempThumbnailPaths) {
                    ThumbnailFiles.delete(path);
                }
            }
        });
    }

    /**
     * Fill the remaining quantity by duplicating the spaces in turn
     */
    private void fillRemainingQuantity() {
        // The shortfall is spread round-robin over the rows. For example, a maximum of 9, a total
        // of 5 and 2 spaces give a deficit of 4, so the increments go to rows 0, 1, 0, 1. A total
        // at or above the maximum changes nothing.
        int total = customizeProduct.getTotalQuantity();
        int spacesCount = customizeProduct.getSpaces().size();
        int deficit = productVariant.getMaxImages() - total;

        int index = 0;
        while (deficit > 0) {
            Space space = customizeProduct.getSpaces().get(index % spacesCount);

            space.incrementQuantity();

            deficit--;
            index++;
        }
    }

    private void addToCart() {
        // Progress is incremented here and decremented at the end of the thread only on the
        // success path.
        if (!orderInProgress) {
            orderInProgress = true;
            incrementProgress();
            AppUtils.startThread(new Runnable() {

                @Override
                public void run() {
                    // remove the item that we are replacing from the user's
                    // shopping cart
                    if (cartItemPosition != -1) {
                        // The old entry is removed first so that the rebuilt item can be inserted
                        // at the same index.
                        getShoppingCart().removeItem(cartItemPosition);
                    }

                    // Missing data aborts the add, with the guard flag reset so ordering can be
                    // tried again.
                    if (product == null || productVariant == null || customizeProduct == null) {
                        orderInProgress = false;
                        return;
                    }

                    // Magnets and prints are priced per piece, so the cart quantity is the sum of
                    // all row quantities. Every other product counts as a single item.
                    int quantity = 1;
                    if (product.getId() == Constants.ProductIds.METAL_MAGNETS || product.getId() == Constants.ProductIds.PRINTS
                            || product.getId() == Constants.ProductIds.PRINTS_SECONDARY) {
                        quantity = customizeProduct.getTotalQuantity();
                    }

                    final int option = product.getId() == Constants.ProductIds.COASTERS ? 4 : -1;
                    // The cart icon is created by the adapter. The coaster option and itemIndex
                    // are passed through to CartItem unchanged.
                    CartItem cartItem = new CartItem(product.getId(), product.getName(), adapter.createCartIconPath(product.getId()), quantity, productVariant
                            .getPriceInfo().getPrice(), customizeProduct, product, productVariant, itemIndex, null, option);

                    // Save the selected photos
                    ArrayList<String> photoUrls = new ArrayList<String>();
                    // URLs and JSON are stored in matching order; readIntentData later rebuilds
                    // each GenericPhoto from the JSON when this cart item is edited.
                    ArrayList<String> photoJson = new ArrayList<String>();
                    if (selectedPhotos != null) {
                        for (GenericPhoto photo : selectedPhotos) {
                            photoUrls.add(photo.getImageUrl());
                            photoJson.add(photo.toJson().toString());
                        }
                    }
                    if (photoUrls.size() != 0) {
                        cartItem.setSelectedPhotosNames(photoUrls);
                        cartItem.setSelectedPhotosJson(photoJson);
                    }

                    // Save the item at the old position
                    if (cartItemPosition != -1) {
                        getShoppingCart().addItem(cartItem, cartItemPosition);
                        cartItemPosition = -1;
                    } else {
                        getShoppingCart().addItem(cartItem);
                    }

                    syncCart();
                    decrementProgress();
                    // RESULT_OK tells the calling activity that the cart changed.
                    setResult(RESULT_OK);
                    finish();
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });
        }
    }

    /**
     * Update the text at the bottom according to the selected product and
     * quantity
     */
    private void updateQuantityText() {
        // The same count both selects the plural form and fills the number in the string; for
        // example, 1 picks the singular "Sticker" text for stickers.
        int count = customizeProduct.getTotalQuantity();
        Resources r = getResources();

        if (product.getId() == Constants.ProductIds.COASTERS) {
            quantityText.setText(r.getQuantityString(R.plurals.Coasters, count, count));

        } else if (product.getId() == Constants.ProductIds.MAGNETGRAM || product.getId() == Constants.ProductIds.METAL_MAGNETS) {
            quantityText.setText(r.getQuantityString(R.plurals.Magnets, count, count));

        } else if (product.getId() == Constants.ProductIds.THICK_PRINTS) {
            quantityText.setText(r.getQuantityString(R.plurals.Prints, count, count));

        } else if (product.getId() == Constants.ProductIds.STICKERS) {
            quantityText.setText(r.getQuantityString(R.plurals.Stickers, count, count));

        } else {
            quantityText.setText(r.getQuantityString(R.plurals.Photos, count, count));
        }
    }

    /**
     * @param bundle
     *            - the bundle, the photos are passed in
     * @return a list of the photos, the bundle is filled with
     */
    private List<GenericPhoto> getPhotosFromBundle(Bundle bundle) {
        // Each bundle value is taken to be a GenericPhoto regardless of its key.
        List<GenericPhoto> photos = new ArrayList<GenericPhoto>();
        Set<String> keys = bundle.keySet();
        // Populate the photos list
        for (String key : keys) {
            photos.add((GenericPhoto) bundle.getParcelable(key));
        }
        // Sort the list
        Collections.sort(photos, new Comparator<GenericPhoto>() {
            @Override
            public int compare(GenericPhoto photoA, GenericPhoto photoB) {
                return photoA == null && photoB == null ? 0 : photoA == null && photoB != null ? -1 : photoA != null && photoB == null ? 1
                        : photoA.getIndexOfPhoto() - photoB.getIndexOfPhoto();
            }
        });
        return photos;
    }

    /**
     * Looks for a space with the given photoId
     *
     * @param photoId
     *            - identificator of photo
     * @return space
     */
    private Space findSpaceByPhotoId(CustomizeProduct customizeProduct, int photoId) {
        // Returns the first space whose photo-layer container holds the given id, or null when
        // none matches.
        for (Space space : customizeProduct.getSpaces()) {
            Layer layer = space.getLayers().get(1);
            LayerImageContainer container = layer.getContainer();
            if (container != null && container.photoData != null) {
                if (container.photoData.getId() == photoId) {
                    return space;
                }
            }
        }
        return null;
    }

    /**
     * Remove photo with the given position in the list
     *
     * @param index
     *            - index of the space in the list of all spaces
     */
    private void removePhoto(int index) {
        // The index is a list position with the header already subtracted, and it is used for both
        // the spaces list and selectedPhotos.
        final Space space = customizeProduct.getSpaces().get(index);
        Layer layer = space.getLayers().get(1);
        final LayerImageContainer container = layer.getContainer();
        // Captured before removal so the indexes of later photos can be shifted down.
        int photoIndex = container.photoData.getIndexOfPhoto();

        // Remove the thumbnail asynchronously
        AppUtils.startThread(new Runnable() {

            @Override
            public void run() {
                // The container is still referenced by the thread, so its thumbnail path stays
                // readable after the space is removed.
                String thumbnailPath = container.photoData.getLocalThumbnailUrl();
                if (thumbnailPath != null) {
                    ThumbnailFiles.delete(thumbnailPath);
                }
            }
        });

        // Remove the photo
        selectedPhotos.remove(index);
        // Adjust the indexes of the images after the removed one
        for (GenericPhoto photo : selectedPhotos) {
            if (photo.getIndexOfPhoto() > photoIndex) {
                photo.setIndexOfPhoto(photo.getIndexOfPhoto() - 1);
            }
        }

        // Recycle old bitmaps
        if (container.bitmap != null) {
            container.bitmap.recycle();
            container.bitmap = null;
        }
        if (container.fullBitmap != null) {
            container.fullBitmap.recycle();
            container.fullBitmap = null;
        }

        // Remove the space
        customizeProduct.getSpaces().remove(index);

        adapter.notifyDataSetChanged();

        // An empty order either removes the edited cart item and closes the screen, or sends the
        // user back to image upload; in both cases no empty list is left on screen.
        int count = customizeProduct.getTotalQuantity();
        // Check if order is empty
        if (count == 0) {
            Resources r = getResources();
            if (product.getId() == Constants.ProductIds.MAGNETGRAM || product.getId() == Constants.ProductIds.METAL_MAGNETS) {
                quantityText.setText(r.getQuantityString(R.plurals.Magnets, count, count));
            } else if (product.getId() == Constants.ProductIds.THICK_PRINTS) {
                quantityText.setText(r.getQuantityString(R.plurals.Prints, count, count));
            } else if (product.getId() == Constants.ProductIds.STICKERS) {
                quantityText.setText(r.getQuantityString(R.plurals.Stickers, count, count));
            } else if (product.getId() == Constants.ProductIds.COASTERS) {
                quantityText.setText(r.getQuantityString(R.plurals.Coasters, count, count));
            } else {
                quantityText.setText(r.getQuantityString(R.plurals.Photos, count, count));
            }

            // If the removed item is in the cart, we should remove it from the
            // cart
            if (cartItemPosition != -1) {
                getShoppingCart().removeItem(cartItemPosition);
                syncCart();
                cartItemPosition = -1;
                setResult(RESULT_OK);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
                return;
            }

            openImageUpload(false);
            return;

        } else {
            updateQuantityText();
        }
    }

    /**
     * Build the complete outer space list according to the photo list
     *
     * @param photos
     *            - list of the photos required to be printed
     */
    private void syncSpacesWithPhotos(List<GenericPhoto> photos) {
        // remove all spaces whose photo is not in the list
        for (int i = 0; i < customizeProduct.getSpaces().size(); i++) {
            // Spaces whose container has no photo are kept. When photos is null, every space with
            // a photo is removed.
            Space space = customizeProduct.getSpaces().get(i);
            LayerImageContainer container = space.getLayers().get(1).getContainer();
            if (container != null && container.photoData != null) {
                boolean remove = true;
                if (photos != null) {
                    for (GenericPhoto photo : photos) {
                        if (container.photoData.getId() == photo.getId()) {
                            remove = false;
                            break;
                        }
                    }
                }

                if (remove) {
                    customizeProduct.getSpaces().remove(i);
                    // Steps back after a removal so the element shifted into slot i is not
                    // skipped.
                    i--;
                }
            }
        }

        if (photos == null) {
            return;
        }

        // for each image without a space add a new one, so that it will appear in the list
        for (GenericPhoto photo : photos) {
            boolean handled = false;

            for (Space space : customizeProduct.getSpaces()) {
                LayerImageContainer container = space.getLayers().get(1).getContainer();
                if (container != null && container.photoData != null && container.photoData.getId() == photo.getId()) {
                    // we already have this photo added to the list
                    handled = true;
                    // The row now points to the same object as the list, so later changes to the
                    // photo, such as index shifts, affect both.
                    container.photoData = photo;
                    break;
                }
            }

            if (!handled) {
                // we need to add the photo
                Space emptySpace = (Space) customizeProduct.getSpaceTemplate().clone();
                Layer layer = emptySpace.getLayers().get(1);
                LayerImageContainer container = new LayerImageContainer();
                container.photoData = photo;
                layer.setContainer(container);
                customizeProduct.getSpaces().add(emptySpace);
            }
        }
    }

    /**
     * Check if the given image should be rotated when it is resized in a cell
     *
     * @param bitmap
     *            - the resized image
     * @param cellWidth
     *            - cell width
     * @param cellHeight
     *            - cell height
     * @return true, if the cell is landscape and the bitmap is portrait
     */
    private boolean needsRotation(Bitmap bitmap, int cellWidth, int cellHeight) {
        // For example, a 300x200 cell with a 100x150 bitmap returns true. A square cell never
        // rotates because its width is not greater than its height.
        return cellWidth > cellHeight && bitmap.getWidth() < bitmap.getHeight();
    }

    /**
     * Load this activity with data
     */
    private void loadData() {
        // Set once the intent is read. onNewIntent clears it so a new intent is read again.
        if (intentHandled) {
            return;
        }

        if (cartItem != null) {
            // Set here as the batch sets it for a new order, so a later resume does not add the
            // item's photos again.
            intentHandled = true;
            readIntentData();
        } else {
            // Product, variant and build options are fetched first; the batch then calls
            // readIntentData.
            AppUtils.startThread(new StickerBookLoader(this));
        }
    }

    /**
     * Read product, photos and extras from intent bundle and save privately
     */
    final void readIntentData() {
        // Package-private so StickerBookLoader can call it once product, variant and build options
        // are fetched.
        cartItemPosition = getIntent().getIntExtra("CART_ITEM_POSITION", -1);
        editMode = getIntent().getBooleanExtra("EDIT", false);

        if (cartItem != null) {
            product = cartItem.getProduct();
            productVariant = cartItem.getProductVariant();
            customizeProduct = cartItem.getCustomizeProduct();

            // Restores the photos saved by addToCart; a malformed JSON entry is skipped with a
            // stack trace, and the remaining entries are still added.
            for (int i = 0; i < cartItem.getSelectedPhotosNames().size(); i++) {
                try {
                    selectedPhotos.add(new GenericPhoto(new JSONObject(cartItem.getSelectedPhotosJson().get(i))));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // A new order builds its spaces from the product, variant, build options and the
            // option names in the intent; the coaster type defaults to 1.
            customizeProduct = AppUtils.buildCustomizeProduct(product.getId(), productVariant, buildOptions,
                    getIntent().getStringArrayListExtra("PRODUCT_BUILD_OPTION_NAMES"), getIntent().getIntExtra("PRODUCT_COASTERS_TYPE", 1));
        }

        // retrieve photo list from intent extras
        final Bundle photos = getIntent().getBundleExtra("PHOTOS");

        if (photos != null) {
            // Get the photo list combined with photos from previous selection
            List<GenericPhoto> selectedExtra = getPhotosFromBundle(photos);
            // Photos are merged by image URL, so a photo that is already selected, for example
            // from an earlier add-more round, is not added twice.
            for (GenericPhoto extra : selectedExtra) {
                boolean handled = false;
                for (GenericPhoto photo : selectedPhotos) {
                    if (extra.getImageUrl().equals(photo.getImageUrl())) {
                        handled = true;
                        break;
                    }
                }
                if (!handled) {
                    selectedPhotos.add(extra);
                }
            }
        }

        // Create spaces with photos
        syncSpacesWithPhotos(selectedPhotos);

        updateQuantityText();

        // Set the header text according to the product
        TextView textViewForOpposite = (TextView) headerView.findViewById(R.id.textview_random);
        // Metal magnets swap the header text for the question mark that leads to onClickHelp.
        // Coasters hide the text, and thick prints get their own text and a double-tap icon.
        if (product.getId() == Constants.ProductIds.METAL_MAGNETS) {
            textViewForOpposite.setVisibility(View.GONE);
            headerView.findViewById(R.id.textview_question_mark).setVisibility(View.VISIBLE);
        } else if(product.getId() == Constants.ProductIds.COASTERS) {
            textViewForOpposite.setVisibility(View.GONE);
        } else if (product.getId() == Constants.ProductIds.THICK_PRINTS) {
            textViewForOpposite.setText(R.string.random_thick_prints);
            textViewForOpposite.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_double_tap, 0, 0, 0);
        }

        AppUtils.startThread(new Runnable() {

            @Override
            public void run() {
                incrementProgress();

                // measured stays true for the life of this instance, so later resumes skip the
                // blocking measurement.
                if (!measured) {
                    measureTemplate();
                    measured = true;
                }

                // Download all missing images
                downloadMissingPhotos();

                decrementProgress();

                // Initialize the adapter on UI thread
                runOnUiThread(new Runnable() {

                    public void run() {
                        // One failed photo means the list is never built and only a toast appears.
                        if (downloadFailed) {
                            Toast.makeText(ActivityStickerBook.this, getString(R.string.image_failed_to_download), Toast.LENGTH_LONG).show();
                        } else {
                            initAdapter();
                        }
                    }
                });
            }
        });

        Analytics.getInstance(this).trackScreen("Customize Product List:" + product.getName());
    }

    /**
     * Render an image on a cell and return the canvas bitmap
     *
     * @param bitmap
     *            - the loaded image
     * @param width
     *            - width of the result
     * @param height
     *            - height of the result
     * @param container
     *            - container holding the matrix to draw with
     * @return bitmap with the rendered image
     */
    public Bitmap renderPhoto(Bitmap bitmap, int width, int height, LayerImageContainer container) {
        // The result has exactly the cell size; any part of the photo that the matrix moves
        // outside the canvas is clipped.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bitmap, container.matrix, null);
        return result;
    }

    /**
     * Setup the container with data from origin
     *
     * @param container
     *            - data container
     * @param result
     *            - loaded original with scale
     */
    public void populateContainer(final LayerImageContainer container, CacheableBitmapDrawable result) {
        // The loaded bitmap's size, possibly downsampled, is stored as the photo's width and
        // height, and its sample size is kept as bitmapManagerScale.
        Bitmap originalBitmap = result.getBitmap();
        int originalWidth = originalBitmap.getWidth();
        int originalHeight = originalBitmap.getHeight();
        container.photoData.setWidth(originalWidth);
        container.photoData.setHeight(originalHeight);

        container.bitmapManagerScale = result.getSampleSize();

        boolean rotate = needsRotation(originalBitmap, itemWidth, itemHeight);

        container.matrix = new Matrix();
        // First centers the bitmap in the cell. For example, a 300x200 cell and a 100x150 bitmap
        // give dx = 150 - 50 = 100 and dy = 100 - 75 = 25.
        int dx = itemWidth / 2 - originalWidth / 2;
        int dy = itemHeight / 2 - originalHeight / 2;
        container.matrix.postTranslate(dx, dy);

        float scale;
        // Uses max, so the photo covers the whole cell and overflow is cropped. When rotated,
        // width and height are swapped: for the 100x150 example, max(300/150, 200/100) = 2 gives
        // 200x300, which the 90-degree turn makes 300x200.
        if (rotate) {
            scale = Math.max(itemWidth / (float) originalHeight, itemHeight / (float) originalWidth);
        } else {
            scale = Math.max(itemWidth / (float) originalWidth, itemHeight / (float) originalHeight);
        }
        // Scaling and rotating around the cell center keep the already-centered bitmap centered.
        container.matrix.postScale(scale, scale, itemWidth / 2f, itemHeight / 2f);
        if (rotate) {
            container.matrix.postRotate(90, itemWidth / 2f, itemHeight / 2f);
        }

        container.isMatrixInitialized = true;
        container.isPopulated = true;
    }

    /**
     * Navigate to image selection
     */
    public void openImageUpload(boolean addingMorePhotos) {
        // With photo sources disabled there is nowhere to pick photos, so this screen just closes.
        if (PIO.getConfig().isPhotosourcesDisabled()) {
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            return;
        }

        Intent intent = new Intent(this, ActivityImageUpload.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing upload activity in the task instead of
        // stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtras(getIntent());
        // All extras are copied except the photo bundle, so the upload screen gets the product
        // extras but not the previous selection. The current total and variant SKU are passed
        // instead.
        intent.removeExtra("PHOTOS");
        intent.putExtra("ADD_MORE_PHOTOS", addingMorePhotos);
        intent.putExtra("ALREADY_SELECTED_PHOTOS_COUNT", customizeProduct.getTotalQuantity());
        intent.putExtra("PRODUCT_VARIANT_SKU", productVariant.getSku());
        startActivityForResult(intent, PIOActivity.REQUEST_CODE);

        // Keep this activity when adding more photos
        if (!addingMorePhotos) {
            finish();
        }
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Method, which navigates to image upload with an option of adding more photos
     */
    public void addMorePhotos() {
        openImageUpload(true);
    }

    @Override
    public void onBackPressed() {
        // The first back press only hides the duplicate popup.
        if (duplicatePopup != null && duplicatePopup.isShown()) {
            duplicatePopup.setVisibility(View.GONE);
            return;
        }

        DialogUtils.showConfirmDialog(this, getString(R.string.confirm_leaving_design), new ConfirmationDialogs.Listener() {

            @Override
            public void onResult(boolean leaving) {
                if (leaving) {

                    // discarding is set before deletion starts, so load callbacks still running
                    // stop creating thumbnails.
                    discarding = true;
                    deleteTempThumbnails();

                    if (!editMode) {
                        openImageUpload(false);
                    } else {
                        ActivityStickerBook.super.onBackPressed();
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    }
                }
            }
        });
    }

    /**
     * Add more button pressed
     *
     * @param v
     *            - the pressed Views
     */
    public void onClickAddMoreImages(View v) {
        Analytics.getInstance(this).trackEvent(new AnalyticsEvent("Customization Screen Buttons", "Customize Screen - Add More Images", "Customize Screen - Add More Images", 0L));

        if (duplicatePopup != null) {
            duplicatePopup.setVisibility(View.GONE);
        }

        addMorePhotos();
    }

    /**
     * Back button pressed
     *
     * @param v
     *            - the pressed Views
     */
    public void onClickBack(View v) {
        Analytics.getInstance(this).trackEvent(new AnalyticsEvent("Customization Screen Buttons", "Customize Screen - Crop - Cancel", "Customize Screen - Crop - Cancel", 0L));

        onBackPressed();
    }

    /**
     * Duplicate button pressed
     *
     * @param v
     *            - the pressed Views
     */
    public void onClickDuplicate(View v) {
        Analytics.getInstance(this).trackEvent(new AnalyticsEvent("Customization Screen Buttons", "Customize Screen - Duplicate Images", "Customize Screen - Duplicate Images", 0L));

        if (duplicatePopup != null) {
            duplicatePopup.setVisibility(View.GONE);
        }
        // Fills the rest of the variant's maximum by duplicating the rows, then orders.
        fillRemainingQuantity();
        addToCart();
    }

    /**
     * Question mark button pressed
     *
     * @param v
     *            - the pressed Views
     */
    @Override
    public void onClickHelp(View v) {
        // Only metal magnets supply a title and message; any other product passes nulls to the
        // dialog.
        String title = null;
        String message = null;
        if (product.getId() == Constants.ProductIds.METAL_MAGNETS) {
            title = getString(R.string.metal_magnet_title);
            message = getString(R.string.help_metal_magnets);
        }

        DialogUtils.showTitledInfoDialog(this, message, title);
    }

    /**
     * Minus button pressed in a list item
     *
     * @param v
     *            - the pressed View
     */
    public void onClickMinus(View v) {
        // The button's parent is the row; the header count is subtracted so the position matches
        // the spaces list. It is final so the dialog listener can use it.
        final int position = listView.getPositionForView((View) v.getParent()) - listView.getHeaderViewsCount();
        Space space = customizeProduct.getSpaces().get(position);
        // Quantities never drop below 1 from this button; at 1 the user is asked to remove the
        // whole row instead.
        if (space.getQuantity() > 1) {
            space.decrementQuantity();
            updateQuantityText();
            adapter.notifyDataSetChanged();

        } else {
            String message;
            int productId = product.getId();
            if (productId == Constants.ProductIds.PRINTS || productId == Constants.ProductIds.PRINTS_SECONDARY) {
                message = getString(R.string.remove_print_from_order);
            } else {
                message = getString(R.string.remove_item_question);
            }
            DialogUtils.showConfirmDialog(this, message, new ConfirmationDialogs.Listener() {
                @Override
                public void onResult(boolean confirm) {
                    if (confirm) {
                        removePhoto(position);
                    }
                }

            });
        }
    }

    /**
     * Order button pressed
     *
     * @param v
     *            - the pressed Views
     */
    public void onClickOrder(View v) {
        // just add to cart, there's no popup for duplication in this product
        if (product.getId() == Constants.ProductIds.METAL_MAGNETS) {
            addToCart();
            return;
        }

        // photos fill the entire allowed order quantity, we don't have to show the dialog
        int count = customizeProduct.getTotalQuantity();
        // With the maximum already reached there is nothing to duplicate.
        if (count >= productVariant.getMaxImages()) {
            addToCart();
            return;
        }

        if (PIO.getConfig().isPhotosourcesDisabled()) {
            // do not show the popup if photo sources are disabled
            // because we cant add more photos anyway
            fillRemainingQuantity();
            addToCart();
            return;
        }

        // The popup shows "count of maximum". The icon depends on the product, and for a
        // magnetgram on a maximum of 4, 6 or 9; any other maximum keeps the current icon.
        if (duplicatePopup != null) {
            TextView title = (TextView) duplicatePopup.findViewById(R.id.textview_title);
            title.setText(getString(R.string.selected_images, count, productVariant.getMaxImages()));
            TextView textViewDuplicate = (TextView) duplicatePopup.findViewById(R.id.textview_duplicate);
            if (product.getId() == Constants.ProductIds.THICK_PRINTS) {
                textViewDuplicate.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_magnetgram, 0, 0);
            } else if (product.getId() == Constants.ProductIds.COASTERS) {
                textViewDuplicate.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_magnetgram_4, 0, 0);                
            } else if (product.getId() == Constants.ProductIds.MINI_BOOK) {
                textViewDuplicate.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_duplicate_minibook, 0, 0);
            } else if (product.getId() == Constants.ProductIds.MAGNETGRAM) {
                if (productVariant.getMaxImages() == 4) {
                    textViewDuplicate.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_magnetgram_4, 0, 0);
                } else if (productVariant.getMaxImages() == 6) {
                    textViewDuplicate.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_magnetgram_6, 0, 0);
                } else if (productVariant.getMaxImages() == 9) {
                    textViewDuplicate.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_magnetgram_9, 0, 0);
                }                
            } else if (product.getId() == Constants.ProductIds.STICKERS) {
                textViewDuplicate.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_duplicate, 0, 0);
            } else {
                textViewDuplicate.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_duplicate_tiny_book, 0, 0);
            }
            duplicatePopup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Plus button pressed in a list item
     *
     * @param v
     *            - the pressed View
     */
    public void onClickPlus(View v) {
        int position = listView.getPositionForView((View) v.getParent()) - listView.getHeaderViewsCount();
        Space space = customizeProduct.getSpaces().get(position);
        int productId = product.getId();

        // Magnets and prints have no upper limit per order. Other products stop at the variant's
        // maximum; for example, with a maximum of 9 and a total of 9 a centered toast appears
        // instead.
        if (productId == Constants.ProductIds.METAL_MAGNETS || productId == Constants.ProductIds.PRINTS || productId == Constants.ProductIds.PRINTS_SECONDARY) {
            space.incrementQuantity();
            updateQuantityText();
            adapter.notifyDataSetChanged();

        } else {
            int count = customizeProduct.getTotalQuantity();

            if (count < productVariant.getMaxImages()) {
                space.incrementQuantity();
                updateQuantityText();
                adapter.notifyDataSetChanged();

            } else {
                String message;
                if (productId == Constants.ProductIds.THICK_PRINTS || productId == Constants.ProductIds.MAGNETGRAM) {
                    message = product.getName() + " " + getString(R.string.max_image_count_exceed_thickprints, productVariant.getMaxImages());
                } else {
                    message = product.getName() + " " + getString(R.string.max_image_count_exceed, productVariant.getMaxImages());
                }

                Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }

    @SuppressLint("HandlerLeak")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stickerbook);

        orderInProgress = false;
        duplicatePopup = findViewById(R.id.dialog_stickerbook);

        listView = (ListView) findViewById(R.id.listview_stickerbook);
        quantityText = (TextView) findViewById(R.id.textview_quantity);

        // Adding a header shifts every list position by one, which is why the click handlers
        // subtract getHeaderViewsCount.
        headerView = inflater.inflate(R.layout.activity_stickerbook_list_headerview, listView, false);
        listView.addHeaderView(headerView, null, false);

        picturesDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Without external storage (unmounted or unavailable) the photos are kept in the app's own
        // cache folder.
        if (picturesDir == null) {
            // The cache folder is created with mkdirs because the downloader writes files into it.
            picturesDir = new File(getCacheDir(), Environment.DIRECTORY_PICTURES);
            picturesDir.mkdirs();
        }
        imageSize = AppUtils.getScreenWidth(this);
        tempThumbnailPaths = new ArrayList<String>();

        // To determine if the activity was opened to pick more photos
        boolean addMorePhotos = getIntent().getBooleanExtra("ADD_MORE_PHOTOS", false);
        // A fresh start clears the shared static selection; an add-more round keeps it so the new
        // photos are merged with it.
        if (!addMorePhotos) {
            // A new selection has started and the previous selection - if any -
            // is canceled
            selectedPhotos = new ArrayList<GenericPhoto>();
        }

        // Runs in onCreate so the downloader exists before onResume starts loading.
        setUpDownloader();
    }

    @Override
    protected void onDestroy() {
        if (imageDownloader != null) {
            // Stops queued downloads so their callbacks do not run against a destroyed activity.
            imageDownloader.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent that readIntentData will read.
        setIntent(intent);
        intentHandled = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pendingRequest != null) {
            pendingRequest.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A non-null cart item means this screen edits an existing cart entry instead of starting
        // a new order.
        cartItem = CartHolder.item;

        loadData();
    }
}
