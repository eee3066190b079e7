/*
 * Loads media for a navigator through PhotobucketHelper. The top level lists all albums in one
 * call, and an album lists one page of its photos. Each loader hands the helper a callback that
 * fills an AsyncLoadMediaResult and calls ready(), then returns waiter.waitOnResult(). A failure
 * is sorted by its code: 401 or -1 clears the stored credentials and reloads the navigator, 200
 * sets a server-error message, and any other code shows a short toast.
 */
package unnamed;

import android.widget.Toast;

import org.apache.http.HttpStatus;

import print.io.R;
import print.io.photosource.PhotoSourceNavigatorHolder;
import print.io.photosource.defaultgenericimpl.AsyncLoadMediaResult;
import print.io.photosource.defaultgenericimpl.DefaultPhotoSourceNavigator;
import print.io.photosource.defaultgenericimpl.items.Folder;
import print.io.photosource.impl.photobucket.PhotobucketPhotoSource;

public class PhotobucketPhotoSourceNavigator
        extends DefaultPhotoSourceNavigator<PhotobucketPhotoSource> {

    public PhotobucketPhotoSourceNavigator(final PhotobucketPhotoSource photoSource,
                                           final PhotoSourceNavigatorHolder navigatorHolder) {

        super(photoSource, navigatorHolder);
    }

    /**
     * Albums come from one request with no offset or count, and hasMoreMedia is never set here.
     */
    private LoadMediaResult loadAlbums() {
        final var waiter = new AsyncLoadMediaResult();
        PhotobucketHelper.fetchAlbums(activity, (success, code, items) -> {
            if (success) {
                waiter.setItems(items);
            } else {
                // On failure no items are set; only the 200 case attaches a message to the result.
                switch (code) {
                    case HttpStatus.SC_UNAUTHORIZED:
                    case -1:
                        PhotobucketHelper.clearCredentials(activity);
                        reloadNavigator();
                        break;
                    case HttpStatus.SC_OK:
                        waiter.setMessage(
                                activity.getString(R.string.photobucket_server_error));
                        break;
                    default:
                        // Posted through runOnUiThread because a Toast must be shown from the UI
                        // thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity,
                                        activity.getString(
                                                R.string.photobucket_error_loading_albums),
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                }
            }
            // ready() follows every branch, the credentials reset included, so the waiting loader
            // always returns.
            waiter.ready();
        }, photoSource);
        return waiter.waitOnResult();
    }

    private LoadMediaResult loadPhotos(final PhotobucketAlbum album, final int offset,
                                       final int count) {

        var waiter = new AsyncLoadMediaResult();
        PhotobucketHelper.fetchAlbumPhotos(activity, album.getId(), count, offset,
            (success, code, items) -> {
                if (success) {
                    waiter.setItems(items);
                    // A full page, where items.size() equals count, is taken to mean more photos
                    // may follow.
                    waiter.setHasMoreMedia(items.size() == count);
                } else {
                    switch (code) {
                        case HttpStatus.SC_UNAUTHORIZED:
                        case -1:
                            PhotobucketHelper.clearCredentials(activity);
                            reloadNavigator();
                            break;
                        case HttpStatus.SC_OK:
                            waiter.setMessage(
                                    activity.getString(R.string.photobucket_server_error));
                            break;
                        default:
                            // Shows the same album-loading error text that loadAlbums uses.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(activity,
                                            activity.getString(
                                                    R.string.photobucket_error_loading_albums),
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                            break;
                    }
                }
                waiter.ready();
            }, photoSource
        );
        return waiter.waitOnResult();
    }

    /**
     * Any non-null folder is cast to PhotobucketAlbum, so a different Folder type here throws
     * ClassCastException.
     */
    @Override
    protected LoadMediaResult onLoadMedia(final Folder folder, final int page, final int count) {
        if (folder == null) {
            return loadAlbums();
        } else {
            var album = (PhotobucketAlbum) folder;
            // For example, with count 20, page 0 gives offset 0, page 1 gives 21 and page 2 gives
            // 41.
            var offset = page * count;
            // Pages after the first start one past page * count
            offset += (page == 0 ? 0 : 1);
            return loadPhotos(album, offset, count);
        }
    }

}
