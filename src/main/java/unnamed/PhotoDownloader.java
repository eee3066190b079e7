package unnamed;

import android.content.Context;

import java.io.File;
import java.util.AbstractMap;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import print.io.PIO;
import print.io.beans.GenericPhoto;
import print.io.photosource.PhotoSource;

/**
 * Photo download manager.
 * Schedules as much downloads to maximum that are allowed by device performances.
 */
public class PhotoDownloader {

    /**
     * Leaves one core free for other work but never drops below one thread, e.g. 4 cores give 3
     * downloads.
     */
    private static final int THREAD_COUNT = Math.max(1, Runtime.getRuntime().availableProcessors() - 1);
    /**
     * Notifies listener about progress.
     */
    public static interface PhotoDownloadListener {
        /**
         * Called when no active or pending downloads are left.
         */
        void onQueueEmpty();
        /**
         * @param photo that is in progress.
         * @param percent of download completed.
         */
        void onPhotoProgress(GenericPhoto photo, int percent);
        /**
         * @param photo that finished successfuly or unsuccessfuly.
         * @param success whether photo was succesfuly downloaded.
         */
        void onPhotoFinished(GenericPhoto photo, boolean success);
    }

    private static final Logger LOG = new Logger(new Class[]{PhotoDownloader.class});

    private File cacheDir;
    private Context context;
    /**
     * Maximum number of concurrent tasks.
     */
    private int maxConcurrent;

    private ImageDownloader.DownloadListener taskListener;
    private List<ImageDownloader> activeTasks;
    private List<GenericPhoto> pendingPhotos;
    private boolean paused;
    private Runnable scheduler;
    private PhotoDownloadListener listener;
    private AbstractMap<Integer, PhotoSource> sources;

    /**
     * @param context handed to the download tasks.
     * @param cacheDir where to download photos.
     */
    public PhotoDownloader(Context context, File cacheDir) {
        this.context = context;
        this.cacheDir = cacheDir;
        this.maxConcurrent = THREAD_COUNT;

        this.taskListener = new OwnerCallbacks(this);
        this.activeTasks = new LinkedList<ImageDownloader>();
        this.pendingPhotos = new LinkedList<GenericPhoto>();
        this.scheduler = new Runnable() {
            @Override
            public void run() {
                startPendingDownloads();
            }
        };
        this.sources = new LinkedHashMap<Integer, PhotoSource>();
        // The host may set no photo sources at all; its photos then have no source to come from.
        if (PIO.getConfig().getPhotoSources() != null) {
            for (PhotoSource source : PIO.getConfig().getPhotoSources()) {
                this.sources.put(source.getServiceId(), source);
            }
        }
    }

    /**
     * Starts downloading pending photos if maximum concurrent threads number wasn't reached.
     */
    private void startPendingDownloads() {
        // All queue and task list changes happen under this lock, so scheduling never races with
        // finishing or pausing.
        synchronized (this) {
            if (!paused) {
                while (!pendingPhotos.isEmpty() && activeTasks.size() < maxConcurrent) {
                    GenericPhoto photo = pendingPhotos.remove(0);
                    // Photos whose service has no registered source are logged and dropped from
                    // the queue, not retried.
                    PhotoSource source = sources.get(photo.getService());
                    if (source != null) {
                        ImageDownloader task = new ImageDownloader(source, photo);
                        activeTasks.add(task);
                        task.startDownload(taskListener);
                    } else {
                        LOG.warn("Factory was not definded for service id: " + photo.getService());
                    }
                }
            }
        }
    }

    /**
     * Pause all active downloads.
     * Puts them back to the pending queue.
     */
    public void pause() {
        synchronized (this) {
            if (!this.paused) {
                if (!this.activeTasks.isEmpty() || !this.pendingPhotos.isEmpty()) {
                    LOG.info("Download paused. " + this);
                }

                this.paused = true;
                // Cancelled photos are appended after those still pending, so the resumed order
                // can differ from the enqueued order.
                for (ImageDownloader task : activeTasks) {
                    task.cancel();
                    pendingPhotos.add(task.getPhoto());
                }
                activeTasks.clear();
            }
        }
    }

    /**
     * Called by {@link ImageDownloader} to notify listeners about
     * downloading progress.
     */
    protected void onTaskProgress(ImageDownloader task, int percentageDone) {
        // Read without the lock; progress can still be reported for a task that is finishing when
        // pause begins.
        if (!this.paused && listener != null) {
            this.listener.onPhotoProgress(task.getPhoto(), percentageDone);
        }
    }

    /**
     * Called by {@link ImageDownloader} to notify about photo download
     * finish and schedule for download more photos from queue.
     * @param task that finished.
     * @param result downloading result.
     */
    protected void onTaskFinished(ImageDownloader task, boolean result) {
        synchronized (this) {
            // Finish events that arrive while paused are ignored, since their tasks were already
            // moved back to pending.
            if (!this.paused) {
                LOG.info("Image download finished " + (result ? "successfuly" : "unsuccessfuly") + " " + this);
                // Only tasks still active are reported, so a finish after cancel or pause raises
                // no callback.
                if (activeTasks.remove(task)) {
                    if (listener != null) {
                        listener.onPhotoFinished(task.getPhoto(), result);
                    }
                    // The freed slot is filled right away, before onQueueEmpty is checked below.
                    startPendingDownloads();
                }
                if (activeTasks.isEmpty() && pendingPhotos.isEmpty() && listener != null) {
                    listener.onQueueEmpty();
                }
            }
        }
    }

    /**
     * Adds <code>photos</code> to downloading queue.
     * They will be downloaded in same order.
     * @param photos to enqueue.
     */
    public void enqueue(Collection<GenericPhoto> photos) {
        synchronized (this) {
            LOG.info("Download started. " + "[count:" + photos.size() + "] " + this);
            this.pendingPhotos.addAll(photos);
            // Scheduling runs in the background; it takes the same lock, so it waits until this
            // method returns.
            AppUtils.startThread(this.scheduler);
        }
    }

    /**
     * @param listener to be notified by downloader.
     */
    public void setListener(PhotoDownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Resume all previously paused downloads.
     */
    public void resume() {
        synchronized (this) {
            if (paused) {
                if (!this.activeTasks.isEmpty() || !this.pendingPhotos.isEmpty()) {
                    LOG.info("Download resuming. " + this);
                }
                // Nothing starts when resume is called while not paused.
                paused = false;
                AppUtils.startThread(scheduler);
            }
        }
    }

    /**
     * Cancel all active downloads and removes all pending items
     * from queue.
     */
    public void cancel() {
        synchronized (this) {
            // When both lists are empty there is nothing to cancel; the paused flag is left as it
            // was.
            if (!this.activeTasks.isEmpty() || !this.pendingPhotos.isEmpty()) {
                LOG.info("Download canceled. " + this);
                for (ImageDownloader task : activeTasks) {
                    task.cancel();
                }
                activeTasks.clear();
                pendingPhotos.clear();
            }
        }
    }

    /**
     * Callbacks that {@link ImageDownloader} has to {@link PhotoDownloader}.
     */
    class OwnerCallbacks implements ImageDownloader.DownloadListener {

        private PhotoDownloader owner;

        private OwnerCallbacks(PhotoDownloader owner) {
            this.owner = owner;
        }

        @Override
        public Context getContext() {
            return owner.context;
        }

        @Override
        public void onProgress(ImageDownloader task, int percentageDone) {
            owner.onTaskProgress(task, percentageDone);
        }

        @Override
        public void onFinished(ImageDownloader task, boolean result) {
            owner.onTaskFinished(task, result);
        }

        @Override
        public File getStorageDir() {
            return owner.cacheDir;
        }

    }

    /**
     * @return string representation of this class.
     */
    @Override
    public String toString() {
        // Identity hash in hex, used to tell downloader instances apart in log messages.
        return new StringBuilder().append('@').append(Integer.toHexString(this.hashCode())).toString();
    }

}
