/*
 * Loads images into CacheableBitmapDrawable objects from local files, content URIs or HTTP,
 * sampling them down to fit requested dimensions, and shows them in MyImageView instances. Work
 * runs on a shared fixed thread pool; results go into BitmapCache in memory and, for the loadImage
 * path, a lazily created PhotoFileCache on disk. pendingRequests holds each view's latest task, so
 * a new request for a view cancels the previous one. Each view's tag or url marks its newest
 * request, and the main-thread step applies a result only when the marker still matches. Callbacks
 * run on the caller thread for immediate outcomes, and otherwise on a worker or the main thread.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView.ScaleType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

import print.io.imageloader.MyImageView;
import print.io.photosource.PhotoSource;

public class ImageLoader {
    private static ExecutorService executor = null;
    /**
     * Stays null until getDiskCache or loadImage creates it, so loadFromCache finds nothing before
     * the first cached load.
     */
    private static PhotoFileCache diskCache = null;
    /**
     * Maps each view to the Future of its most recent submitted load; the entry is replaced or
     * cancelled by a newer request and removed when the newest load finishes.
     */
    private static HashMap<MyImageView, Future<?>> pendingRequests = new HashMap();
    /**
     * Posts view updates to the main looper, since the pool threads that decode images must not
     * touch views.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    static {
        int availProcessors = Runtime.getRuntime().availableProcessors();
        // Leaves one core free: 4 processors give 3 threads, and 1 or 2 processors give 1.
        int preferredThreads = availProcessors > 1 ? availProcessors-1 : 1;
        executor = Executors.newFixedThreadPool(preferredThreads);
    }

    /**
     * Decodes a local file path only, with no cache lookup or storing. An empty path reports null
     * and -1 at once on the caller's thread; otherwise the callback runs on a pool thread.
     */
    public static void loadAsync(final Context context, final String urlStrOrig, final int dim, final ImageLoadCallback callback) {
        int randNum = (int) (1000 * Math.random());
        if (StringUtils.isEmpty(urlStrOrig)) {
            if (callback != null) {
                callback.onLoaded(null, sizeOf(null));
            }
            return;
        }

        try {
            executor.submit(new Runnable() {
                public void run() {
                    CacheableBitmapDrawable drawable = loadImageLocal(context, urlStrOrig.trim(), dim, dim);

                    if (callback != null) {
                        callback.onLoaded(drawable, sizeOf(drawable));
                    }
                }
            });
        } catch (RejectedExecutionException rex) {
            rex.printStackTrace();
            if (callback != null) {
                callback.onLoaded(null, sizeOf(null));
            }
        }
    }

    /**
     * Same as displayScaled with no scale types, so only a local file path is loaded.
     */
    public static void display(final Context context, final String urlStrOrig, final MyImageView imageView, final int defaultImageId, final int dim, final ResultCallback callback) {
        displayScaled(context, urlStrOrig, imageView, null, defaultImageId, null, dim, callback);
    }

    public interface ResultCallback {
        public void onResult(boolean succeeded);
    }

    /**
     * Reports the sample size used to decode, or -1 when nothing was loaded.
     */
    private static int sizeOf(CacheableBitmapDrawable drawable) {
        if (drawable != null) {
            return drawable.getSampleSize();
        }
        return -1;
    }

    /**
     * Decodes the whole file at sample size 1, as used for disk-cache files; an undecodable file
     * gives null.
     */
    private static CacheableBitmapDrawable loadFromFile(Context c, File f) throws FileNotFoundException {
        InputStream is = new FileInputStream(f);
        Bitmap bitmap = BitmapFactory.decodeStream(is);

        try {
            is.close();
        } catch (IOException ex1) {
            ex1.printStackTrace();
        }

        if (bitmap != null) {
            return new CacheableBitmapDrawable(c.getResources(), bitmap, 1, f.getAbsolutePath());
        } else {
            return null;
        }
    }

    /**
     * Builds the disk cache once, under the class lock, the first time a Context reaches it.
     */
    private static PhotoFileCache getDiskCache(Context c) {
        if (diskCache == null) {
            synchronized (ImageLoader.class) {
                if (diskCache == null) {
                    diskCache = new PhotoFileCache(c);
                }
            }
        }

        return diskCache;
    }

    /**
     * Reads only the disk cache and does not create it; a missing or unopenable file gives null.
     */
    public static CacheableBitmapDrawable loadFromCache(Context c, String urlStrOrig) {
        if (diskCache != null) {
            File f = diskCache.fileFor(urlStrOrig);
            if (f.exists()) {
                try {
                    return loadFromFile(c, f);
                } catch (FileNotFoundException e) {
                    return null;
                }
            }
        }

        return null;
    }

    /**
     * Loads a URL, content URI or path into the view through the memory cache, then the disk cache
     * when allowCachedPhoto is set, then the source itself. maxDim bounds width and minDim bounds
     * height when sampling.
     */
    private static void displayInternal(final PhotoSource photoSource, final Context context, final String urlStrOrig, final MyImageView imageView, final ScaleType scaleType, final int defaultImageId, final ScaleType defaultScaleType, final int maxDim, final int minDim, final boolean allowCachedPhoto, final boolean deleteCachedPhoto, final ResultCallback callback) {
        final String urlStr = StringUtils.normalize(urlStrOrig);
        int randNum = (int) (1000 * Math.random());

        if (imageView == null) {
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }

        Future<?> existingTask = pendingRequests.get(imageView);
        if (existingTask != null) {
            // cancel(true) interrupts the earlier task, whose worker then drops its cached files
            // instead of updating the view.
            existingTask.cancel(true);
            pendingRequests.remove(imageView);
        }

        final View loadingView = imageView.getLoadingView();
        if (StringUtils.isEmpty(urlStr)) {
            if (defaultScaleType != null)
                imageView.setScaleType(defaultScaleType);
            imageView.setImageResource(defaultImageId);
            if (callback != null) {
                callback.onResult(false);
            }

            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }

            imageView.setTag(null);
            imageView.setUrl(null);
        } else {
            CacheableBitmapDrawable cachedDrawable = BitmapCache.get(urlStr);
            // Forces a fresh load by evicting the memory entry and, if disk caching is allowed,
            // the disk file.
            if (deleteCachedPhoto) {
                cachedDrawable = null;
                BitmapCache.remove(urlStr);

                if (allowCachedPhoto) {
                    PhotoFileCache diskCache = getDiskCache(context);
                    diskCache.deleteFile(urlStr);
                }
            }

            // A memory hit is applied at once on the caller's thread and reports success before
            // returning.
            if (cachedDrawable != null) {
                if (scaleType != null)
                    imageView.setScaleType(scaleType);
                imageView.setImageDrawable(cachedDrawable);

                if (callback != null) {
                    callback.onResult(true);
                }
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
                imageView.setTag(urlStr);
                imageView.setUrl(urlStr);
            } else {
                boolean sameUrl = urlStr.equals(imageView.getTag());
                // Keeps the current drawable when the view already shows this URL, and otherwise
                // shows the default image while loading.
                if ( !sameUrl || imageView.getDrawable() == null) {
                    if (defaultScaleType != null)
                        imageView.setScaleType(defaultScaleType);
                    imageView.setImageResource(defaultImageId);
                }
                if (loadingView != null) {
                    loadingView.setVisibility(View.VISIBLE);
                }
                // Tag and url are set before the task is submitted, so the main-thread step can
                // tell whether this is still the view's newest request.
                imageView.setTag(urlStr);
                imageView.setUrl(urlStr);

                Thread thread = new Thread() {
                    public void run() {
                        final CacheableBitmapDrawable loaded = loadImage(photoSource, context, urlStr, maxDim, minDim, allowCachedPhoto);

                        // Thread.interrupted tests and clears the flag of the running pool thread,
                        // which cancel(true) set.
                        final boolean wasInterrupted = this.interrupted();
                        if (wasInterrupted) {
                            if (callback != null) {
                                callback.onResult(false);
                            }
                            PhotoFileCache diskCache = getDiskCache(context);
                            diskCache.deleteFile(urlStr);//This will prevent from caching of an incomplete image file if the image request was cancelled (interrupted)
                            BitmapCache.remove(urlStr);
                        } else if (imageView != null) {
                            Thread imageLoaderThread = new Thread() {
                                public void run() {
                                    if (wasInterrupted) {
                                        if (callback != null) {
                                            callback.onResult(false);
                                        }
                                        return;
                                    }

                                    // Tag is compared rather than url; it holds the normalized URL
                                    // set above.
                                    if (imageView.getTag() == null || !imageView.getTag().equals(urlStr)) {
                                        // The view has been reassigned to another URL; leave it unchanged.
                                    } else if (loaded != null) {
                                        if (scaleType != null)
                                            imageView.setScaleType(scaleType);
                                        imageView.setImageDrawable(loaded);
                                    } else {
                                        if (defaultScaleType != null)
                                            imageView.setScaleType(defaultScaleType);
                                        imageView.setImageResource(defaultImageId);
                                    }

                                    if (callback != null) {
                                        callback.onResult(loaded != null);
                                    }

                                    // Only the view's newest load hides its loading view and drops
                                    // its entry, on the main thread once the result has been
                                    // handled; an older one leaves both to the newer load.
                                    View loadingView = imageView.getLoadingView();
                                    if (loadingView != null && urlStr.equals(imageView.getTag())) {
                                        loadingView.setVisibility(View.GONE);
                                    }
                                    if (urlStr.equals(imageView.getTag())) {
                                        pendingRequests.remove(imageView);
                                    }
                                }
                            }; //Thread imageLoaderThread
                            // The Thread object serves only as a Runnable: the main looper calls
                            // its run method and it is never started.
                            mainHandler.post(imageLoaderThread);

                            try {
                                imageLoaderThread.join();
                            } catch (InterruptedException iex) {
                                iex.printStackTrace();
                            }

                        }
                    }
                }; //Thread thread

                try {
                    // The Future is stored so the next request for this view can cancel it; if the
                    // pool rejects the task only the stack trace is printed.
                    Future<?> task = executor.submit(thread);
                    pendingRequests.put(imageView, task);
                } catch (RejectedExecutionException rex) {
                    rex.printStackTrace();
                }
            }
        }
    }

    /**
     * Every one of the three wrappers uses dim for both bounds, allows the caches and deletes
     * nothing.
     */
    public static void displayDefault(final Context context, final String urlStrOrig, final MyImageView imageView, final int defaultImageId, final int dim, final ResultCallback callback) {
        displayInternal(
                null, context, urlStrOrig, imageView, null, defaultImageId, null, dim, dim, true, false, callback);
    }

    public static void displayWithSource(final PhotoSource photoSource, final Context context, final String urlStrOrig,
                                         final MyImageView imageView, ScaleType scaleType, final int defaultImageId, final ScaleType defaultScaleType, final int dim, final ResultCallback callback) {
        displayInternal(
                photoSource, context, urlStrOrig, imageView, scaleType, defaultImageId, defaultScaleType, dim, dim, true, false, callback);
    }

    public static void displayWithScale(final Context context, final String urlStrOrig, final MyImageView imageView, ScaleType scaleType, final int defaultImageId, final ScaleType defaultScaleType, final int dim, final ResultCallback callback) {
        displayInternal(
                null, context, urlStrOrig, imageView, scaleType, defaultImageId, defaultScaleType, dim, dim, true, false, callback);
    }

    /**
     * Shows a local file path using the memory cache only, with no disk cache. It marks the view's
     * newest request through setUrl instead of the tag.
     */
    public static void displayScaled(final Context context, final String urlStrOrig, final MyImageView imageView, ScaleType scaleType, final int defaultImageId, final ScaleType defaultScaleType, final int dim, final ResultCallback callback) {
        int randNum = (int) (1000 * Math.random());

        Future<?> existingTask = pendingRequests.get(imageView);
        if (existingTask != null) {
            existingTask.cancel(true);
            pendingRequests.remove(imageView);
        }

        // The view's current path, so that an older load still finishing leaves the view alone.
        imageView.setUrl(urlStrOrig);
        // Looks up the raw path, not a normalized one, so it matches entries stored under the same
        // raw string.
        CacheableBitmapDrawable cachedDrawable = BitmapCache.get(urlStrOrig);
        if (cachedDrawable != null) {
            if (scaleType != null)
                imageView.setScaleType(scaleType);
            imageView.setImageDrawable(cachedDrawable);
            imageView.setTag(urlStrOrig);

            if (callback != null) {
                callback.onResult(true);
            }
        } else {
            // A zero id leaves the current image in place while loading.
            if (defaultImageId != 0) {
                if (defaultScaleType != null)
                    imageView.setScaleType(defaultScaleType);
                imageView.setImageResource(defaultImageId);
            }

            Thread thread = new Thread() {
                public void run() {
                    final CacheableBitmapDrawable loaded = loadImageLocal(context, urlStrOrig, dim, dim);
                    if (loaded != null) {
                        // The result is cached before the interrupt check, so even a cancelled
                        // load fills the memory cache.
                        BitmapCache.put(urlStrOrig, loaded);
                    }

                    boolean wasInterrupted = this.interrupted();
                    if (wasInterrupted) {
                        if (callback != null) {
                            callback.onResult(false);
                        }
                    } else if (imageView != null) {
                        Thread imageLoaderThread = new Thread() {
                            public void run() {
                                if (wasInterrupted) {
                                    if (callback != null) {
                                        callback.onResult(false);
                                    }
                                    return;
                                } else if (!TextUtils.equals(urlStrOrig, imageView.getUrl())) {
                                    // A newer request for this view has its own path; leave the
                                    // view to it.
                                } else if (loaded == null) {
                                    imageView.setImageResource(defaultImageId);
                                } else {
                                    imageView.setImageDrawable(loaded);
                                    imageView.setTag(urlStrOrig);
                                }

                                // The callback runs even when a newer request took over the view,
                                // reporting whether this load produced an image.
                                if (callback != null) {
                                    callback.onResult(loaded != null);
                                }
                                if (TextUtils.equals(urlStrOrig, imageView.getUrl())) {
                                    pendingRequests.remove(imageView);
                                }
                            }
                        };
                        mainHandler.post(imageLoaderThread);

                        try {
                            imageLoaderThread.join();
                        } catch (InterruptedException iex) {
                            iex.printStackTrace();
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(false);
                        }
                        pendingRequests.remove(imageView);
                    }
                }
            };

            try {
                Future<?> task = executor.submit(thread);
                pendingRequests.put(imageView, task);
            } catch (RejectedExecutionException rex) {
                rex.printStackTrace();
            }
        }
    }

    /**
     * Same as loadAsync but on a new thread outside the pool and through loadImage. It therefore
     * handles content URIs and HTTP, uses both caches and stores the result in them.
     */
    public static void loadAsyncThread(final Context context, final String urlStrOrig, final int dim, final ImageLoadCallback callback) {
        if (StringUtils.isEmpty(urlStrOrig)) {
            if (callback != null) {
                callback.onLoaded(null, sizeOf(null));
            }
            return;
        }

        Thread t = new Thread() {
            public void run() {
                CacheableBitmapDrawable drawable = loadImage(null, context, urlStrOrig.trim(), dim, dim, true);

                if (callback != null) {
                    callback.onLoaded(drawable, sizeOf(drawable));
                }
            }
        };
        t.start();
    }

    /**
     * Writes the bitmap as PNG; failures are printed and nothing is returned.
     */
    private static void saveToFile(File f, CacheableBitmapDrawable drawable) {
        try {
            OutputStream fos = new FileOutputStream(f);
            drawable.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes a file path in two passes, bounds first and then pixels, and records the sample size
     * on the drawable. A missing file, a failed bounds read or an OutOfMemoryError gives null.
     */
    private static CacheableBitmapDrawable loadImageLocal(Context context, String path, int maxDim, int minDim) {
        if (StringUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if ( !file.exists() ) {
            Log.w("BitmapManager", "loadImageLocal - Image does not exist: (" + path + ")");
            return null;
        }

        Bitmap bitmap = null;
        int sampleSize = 1;
        try {
            InputStream stream = new FileInputStream(file);
            sampleSize = computeSampleSize(stream, maxDim, minDim);
            // The first stream is consumed and closed by the bounds pass, so a new one is opened
            // for the decode.
            stream = new FileInputStream(file);

            bitmap = decodeSampled(stream, sampleSize);
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (OutOfMemoryError bex) {
            bex.printStackTrace();
            Log.e("BitmapManager", "OOME!");
            System.gc();
        }

        if ( bitmap != null ) {
            return new CacheableBitmapDrawable(context.getResources(), bitmap, sampleSize, path);
        } else {
            Log.e("BitmapManager", "loadImageLocal - Error loading image: " + file.getAbsolutePath());
            return null;
        }
    }

    /**
     * Tries the disk-cache file first, then a content URI resolved to a file path, then a
     * download. A new result is saved to disk, and any result goes into the memory cache, only
     * when allowCachedPhoto is set. Errors are logged and give null.
     */
    private static CacheableBitmapDrawable loadImage(PhotoSource photoSource, Context context, String photoURL, int maxDim, int minDim, boolean allowCachedPhoto) {
        CacheableBitmapDrawable cachedDrawable = null;
        File diskPhotoFile = null;

        try {
            if (allowCachedPhoto) {
                diskCache = getDiskCache(context);
                diskPhotoFile = diskCache.fileFor(photoURL);
                if (diskPhotoFile.exists()) {
                    // Disk-cache files are decoded at full size, so they are not sampled again
                    // here.
                    cachedDrawable = loadFromFile(context, diskPhotoFile);
                }
            }

            if (cachedDrawable == null) {
                if (UriUtils.isContentUri(photoURL)) {
                    String path = UriUtils.resolvePath(context, Uri.parse(photoURL));
                    // The content-URI path passes maxDim as both the width and the height bound.
                    cachedDrawable = loadImageLocal(context, path, maxDim, maxDim);
                } else {
                    cachedDrawable = downloadImage(photoSource, context, photoURL, maxDim, minDim);
                }

                // diskPhotoFile is null when caching is off, so this guard also keeps saveToFile
                // from a null file.
                if (cachedDrawable != null && allowCachedPhoto) {
                    saveToFile(diskPhotoFile, cachedDrawable);
                }
            }
        } catch (FileNotFoundException ex1) {
            Log.w("BMresponse", "FileNotFound: " + ex1);
            ex1.printStackTrace();
        } catch (OutOfMemoryError bex) {
            bex.printStackTrace();
            Log.e("BMresponse", "OOME!");
            System.gc();
        }

        if (cachedDrawable != null && allowCachedPhoto) {
            BitmapCache.put(photoURL, cachedDrawable);
        }

        return cachedDrawable;
    }

    /**
     * Reads only the image bounds and halves both sides until neither half would exceed its bound,
     * giving a power of two suitable for inSampleSize. If either bound is 0 or less it returns 1
     * without reading the stream.
     */
    private static int computeSampleSize(InputStream inputStream, int maxDim, int minDim) throws Exception {
        int width = -1;
        int height = -1;
        int sampleSize = 1;

        if(maxDim > 0 && minDim > 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream, null, options);

            try {
                inputStream.close();
            } catch (IOException ex1) {
                ex1.printStackTrace();
            }

            width = options.outWidth;
            height = options.outHeight;
            if (width != -1 && height != -1) {
                // Example: 4000x3000 with both bounds 1000 halves once to 2000x1500, since 1000
                // and 750 are not above 1000; the result is 2.
                while ( (width/2 > maxDim) || (height/2 > minDim) ) {
                    width /= 2;
                    height /= 2;
                    sampleSize *= 2;
                }

                if (sampleSize > 4)
                    Log.w("BitmapManager", "Warning: scale is " + sampleSize);
            } else {
                // A failed bounds decode leaves the sizes at -1, so callers catch this and fall
                // back or give up.
                throw new Exception("Error: An error has occurred while getting scale of an image");
            }
        }
        return sampleSize;
    }

    /**
     * Decodes with the given sample size and closes the stream; undecodable data gives null.
     */
    private static Bitmap decodeSampled(InputStream inputStream, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);

        try {
            inputStream.close();
        } catch (IOException ex1) {
            ex1.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Opens two connections, because the bounds pass consumes the first stream and it cannot be
     * rewound. A PhotoSource, when given, supplies the connections instead of the plain URL.
     */
    private static CacheableBitmapDrawable downloadImage(PhotoSource photoSource, Context c, String urlStr, int maxDim, int minDim) {
        URL url = null;
        try {
            url = new URL(urlStr);
        } catch (MalformedURLException ex1) {
            Log.w("BitmapManager", "Failed to download image. Invalid URL was supplied.");
            return null;
        }

        int sampleSize = 1;
        {
            HttpURLConnection connection = null;
            try {
                if (photoSource == null)
                    connection = (HttpURLConnection) url.openConnection();
                else
                    connection = photoSource.openConnectionForImageDownload(c, urlStr);

                connection.setDoInput(true);
                connection.connect();

                // computeSampleSize closes the input stream itself; the connection is disconnected
                // in the finally block.
                sampleSize = computeSampleSize(connection.getInputStream(), maxDim, minDim);
            }
            catch (IOException ex1) {
                Log.w("BitmapManager", "An error has occurred while opening connection to the image resource. " + ex1.getMessage());
                return null;
            } catch (Exception ex) {
                // Go on with the default sample size
            }
            finally {
                if (connection != null) {
                    connection.disconnect();
                    connection = null;
                }
            }
        }

        // The second request returns the same resource again, and this time the pixels are decoded
        // with the sample size found above.
        Bitmap bitmap = null;
        {
            HttpURLConnection connection = null;
            try {
                if (photoSource == null)
                    connection = (HttpURLConnection) url.openConnection();
                else
                    connection = photoSource.openConnectionForImageDownload(c, urlStr);

                connection.setDoInput(true);
                connection.connect();

                bitmap = decodeSampled(connection.getInputStream(), sampleSize);
            }
            catch (IOException ex1) {
                Log.w("BitmapManager", "An error has occurred while opening connection to the image resource." + ex1.getMessage());
                return null;
            } catch (OutOfMemoryError bex) {
                bex.printStackTrace();
                Log.e("BitmapManager", "OOME!");
                System.gc();
            }
            finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        if ( bitmap != null ) {
            // The drawable keys itself by the parsed URL's string form and keeps the sample size
            // for sizeOf.
            return new CacheableBitmapDrawable(c.getResources(), bitmap, sampleSize, url.toString());
        } else {
            Log.e("BitmapManager", "downloadImage() - Error loading image: " + url.toString());
            return null;
        }
    }
}
