/*
 * Copies one photo's image into a .jpg file named after the photo id in the listener's storage
 * directory, on a background thread. fetchImage counts an existing file as success, copies a
 * content: URI from its resolved local path, and otherwise streams from the connection the
 * PhotoSource opens; writeStream does the byte copy, progress reports and cleanup.
 * onDownloadResult turns the first failure into one retry and reports the outcome to the listener.
 * The volatile cancelled flag, checked between steps and between buffers, stops work from another
 * thread, and a cancelled run reports nothing.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import print.io.beans.GenericPhoto;
import print.io.photosource.PhotoSource;

public class ImageDownloader
{
    /**
     * Callbacks run on the download thread, not on the thread that called startDownload.
     */
    public static interface DownloadListener
    {

        public abstract Context getContext();

        public abstract File getStorageDir();

        public abstract void onFinished(ImageDownloader imagedownloader, boolean success);

        public abstract void onProgress(ImageDownloader imagedownloader, int progress);
    }


    public ImageDownloader(PhotoSource photosource, GenericPhoto genericphoto)
    {
        // Counts retries already used; it is never reset, so each ImageDownloader retries at most
        // once in its lifetime.
        retryCount = 0;
        photoSource = photosource;
        photo = genericphoto;
    }

    /**
     * Takes ownership of the input stream and always closes it. contentLength is the expected byte
     * count, and 0 turns off progress.
     */
    private void writeStream(InputStream inputstream, int contentLength)
    {
        boolean success;
        if (listener.getStorageDir().canWrite())
        {
            OutputStream outputstream = null;
            try
            {
                outputstream = new FileOutputStream(getFilePath());
                byte buffer[] = new byte[2048];
                long total = 0L;
                while (true)
                {
                    int read = inputstream.read(buffer);
                    // Cancel is seen only between reads, so one more 2048-byte buffer may be
                    // written after cancel is called; the file is then deleted below.
                    if (read == -1 || cancelled)
                        break;
                    outputstream.write(buffer, 0, read);
                    total += (long)read;
                    // Long arithmetic keeps 100 * total from overflowing; for example, 2048 of
                    // 10000 bytes gives 204800 / 10000 = 20 percent after integer division.
                    if (contentLength != 0)
                        listener.onProgress(this, (int)((100L * total) / (long)contentLength));
                }
                outputstream.flush();
                success = true;
            }
            catch (FileNotFoundException filenotfoundexception)
            {
                success = false;
                LOG.warn("File not found.");
            }
            catch (IOException ioexception)
            {
                success = false;
                LOG.error("Error while downloading image.", ioexception);
            }
            finally
            {
                if (outputstream != null)
                    try
                    {
                        outputstream.close();
                    }
                    catch (Exception exception) { }
                if (inputstream != null)
                    try
                    {
                        inputstream.close();
                    }
                    catch (Exception exception) { }
            }
            // a cancelled or failed download leaves no partial file behind
            if (cancelled || !success)
            {
                File file = new File(getFilePath());
                if (file.exists())
                    file.delete();
            }
        } else
        {
            LOG.error("Cannot write to SD card.");
            success = false;
        }
        // A cancelled run stays silent: the listener gets neither onFinished nor a retry.
        if (!cancelled)
            onDownloadResult(success);
    }

    public GenericPhoto getPhoto()
    {
        return photo;
    }

    public void startDownload(DownloadListener downloadlistener)
    {
        synchronized (this)
        {
            listener = downloadlistener;
            // Captured before thread is replaced, so each new download waits until the run it
            // replaces has ended, and the two never write the same file at once.
            final Thread previous = thread;
            // the new thread waits for the previous one before fetching
            thread = new Thread() {
                @Override
                public void run()
                {
                    try
                    {
                        if (previous != null)
                            previous.join();
                    }
                    catch (InterruptedException interruptedexception)
                    {
                        interruptedexception.printStackTrace();
                    }
                    ImageDownloader.this.fetchImage();
                }
            };
            thread.start();
        }
    }

    /**
     * The first failure raises retryCount from 0 to 1 and starts again; a second failure reaches
     * onFinished(false). Success goes straight to onFinished(true).
     */
    protected void onDownloadResult(boolean success)
    {
        if (!success)
        {
            if (retryCount < 1)
            {
                retryCount = 1 + retryCount;
                retry();
                return;
            }
            listener.onFinished(this, success);
            return;
        }
        listener.onFinished(this, success);
    }

    public void cancel()
    {
        synchronized (this)
        {
            cancelled = true;
            if (thread != null && thread.isAlive())
                thread.interrupt();
        }
    }

    protected void retry()
    {
        synchronized (this)
        {
            // When reached from onDownloadResult, this runs on the download thread itself: cancel
            // interrupts that same thread, the flag is cleared at once, and the new thread joins
            // the current one, so it fetches only after this run returns. The lock is reentrant,
            // so the nested synchronized calls do not block.
            cancel();
            cancelled = false;
            startDownload(listener);
        }
    }

    protected String getFilePath()
    {
        // For example, photo id 42 gives the storage directory's absolute path followed by the
        // separator and 42.jpg.
        return (new StringBuilder(String.valueOf(listener.getStorageDir().getAbsolutePath()))).append(File.separatorChar).append(photo.getId()).append(".jpg").toString();
    }

    protected String getImageUrl()
    {
        return photo.getImageUrl();
    }

    protected void fetchImage()
    {
        if (cancelled)
            return;
        File file = new File(getFilePath());
        // A file already present counts as a finished download without any fetch; writeStream
        // deletes the file after a failed or cancelled copy.
        if (file.exists())
        {
            onDownloadResult(true);
            return;
        }
        String url = getImageUrl();
        if (UriUtils.isContentUri(url))
        {
            try
            {
                String path = UriUtils.resolvePath(listener.getContext(), Uri.parse(url));
                // A content: URI whose photo is gone gives no path: a missing file as well.
                if (path == null)
                    throw new FileNotFoundException(url);
                writeStream(new FileInputStream(path), 0);
                return;
            }
            catch (FileNotFoundException filenotfoundexception)
            {
                LOG.warn("File not found.");
                // The listener hears of the failure too, as it does for a failed copy.
                if (!cancelled)
                    onDownloadResult(false);
            }
            return;
        }
        HttpURLConnection httpurlconnection = null;
        try
        {
            httpurlconnection = photoSource.openConnectionForImageDownload(listener.getContext(), url);
            // writeStream reads the whole stream before it returns, so the finally block
            // disconnects only after the copy ends. Any exception while opening the connection or
            // the stream, not only IOException, lands in the catch below.
            writeStream(new BufferedInputStream(httpurlconnection.getInputStream()), httpurlconnection.getContentLength());
        }
        catch (Exception exception)
        {
            LOG.error("Unable to open connection to the photo source resource.", exception);
            if (!cancelled)
                onDownloadResult(false);
        }
        finally
        {
            if (httpurlconnection != null)
                httpurlconnection.disconnect();
        }
    }


    private static final Logger LOG = new Logger(new Class[] {
        ImageDownloader.class
    });
    private PhotoSource photoSource;
    private GenericPhoto photo;
    private DownloadListener listener;
    /**
     * Volatile so that the copy loop on the download thread sees cancel() called from another
     * thread.
     */
    private volatile boolean cancelled;
    /**
     * The most recently started download thread; it is replaced and read only under the lock on
     * this.
     */
    private Thread thread;
    private int retryCount;

}
