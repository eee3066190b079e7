package unnamed;

import android.content.Context;

import java.io.File;

public class PhotoFileCache {

    private File cacheDir;

    public PhotoFileCache(Context context) {

        String cacheName = "AAAPIO";

        cacheDir = context.getExternalFilesDir(cacheName);
        // Without external storage (unmounted or unavailable) the photos are kept in the app's own
        // cache folder.
        if (cacheDir == null)
            cacheDir = new File(context.getCacheDir(), cacheName);

        if (!cacheDir.exists())
            cacheDir.mkdirs();
    }

    public File fileFor(String url) {
        // Named by url.hashCode(), so "a" gives "97.jpg". Hashes can be negative, and URLs with
        // equal hashes share one file.
        return new File(cacheDir, String.valueOf(url.hashCode()) + ".jpg");
    }

    public void deleteFile(String url) {
        new File(cacheDir, String.valueOf(url.hashCode()) + ".jpg").delete();
    }
}
