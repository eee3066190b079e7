/*
 * Browses a Picasa photo source: with no folder, onLoadMedia lists the user's albums, and with a
 * PicasaAlbum folder it lists that album's photos. Each load creates an AsyncLoadMediaResult and
 * runs a blocking, authorized GET through executeGet. The GET's listener either parses the JSON
 * feed into items or sets a retry message, then marks the result ready, and waitOnResult returns
 * it. A body starting with "Token invalid" clears the saved access token and reloads the
 * navigator. The notifyOnLoad flag, set by showPreview, adds a one-time notification message to
 * the next successful album listing.
 */
package unnamed;

import android.net.http.AndroidHttpClient;
import android.os.Bundle;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import print.io.R;
import print.io.network.RestClient;
import print.io.photosource.PhotoSourceNavigatorHolder;
import print.io.photosource.defaultgenericimpl.AsyncLoadMediaResult;
import print.io.photosource.defaultgenericimpl.DefaultPhotoSourceNavigator;
import print.io.photosource.defaultgenericimpl.items.Folder;
import print.io.photosource.defaultgenericimpl.items.Photo;
import print.io.photosource.impl.picasa.PicasaPhotoSource;

public class PicasaNavigator extends DefaultPhotoSourceNavigator<PicasaPhotoSource> {

    /**
     * Suffixes are matched without a leading dot against the lower-cased URL. For example,
     * ".../IMG.JPG" becomes ".../img.jpg" and passes, while a URL that ends in a query string
     * fails.
     */
    private static final List<String> SUPPORTED_EXTENSIONS = Arrays.asList("jpg", "jpeg", "png", "bmp");

    public PicasaNavigator(PicasaPhotoSource photoSource, PhotoSourceNavigatorHolder photoSourceNavigatorHolder) {
        super(photoSource, photoSourceNavigatorHolder);
    }

    /**
     * Fetches the signed-in user's album feed and returns the albums that have photos. A failed
     * request, a null body or an invalid token gives a result that holds only a retry message.
     */
    private LoadMediaResult loadUserAlbums() {
        final AsyncLoadMediaResult mediaResult = new AsyncLoadMediaResult();

        executeGet("https://picasaweb.google.com/data/feed/api/user/default", new FlickrResponseListener() {
            @Override
            public void onResult(boolean sucess, String response) {
                if (sucess) {
                    // success is set before the body is read, so a failure while reading the body
                    // arrives here as success with a null response.
                    if (response == null) {
                        mediaResult.setMessage(activity.getString(R.string.please_try_again));
                    } else if (response.startsWith("Token invalid")) {
                        // Drops the saved token and reloads the navigator; this load still ends
                        // with only a retry message and no items.
                        PicasaPhotoSource.saveAccessToken(activity, null);
                        reloadNavigator();
                        mediaResult.setMessage(activity.getString(R.string.please_try_again));
                    } else {
                        // If a JSONException occurs, the albums parsed before the bad entry stay
                        // in items and are still returned.
                        ArrayList items = new ArrayList<>();

                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            JSONObject feedObj = jsonObj.optJSONObject("feed");
                            if (feedObj != null) {
                                JSONArray entryArray = feedObj.optJSONArray("entry");
                                if (entryArray != null) {
                                    int length = entryArray.length();
                                    for (int i = 0; i < length; i++) {
                                        JSONObject albumJson = entryArray.optJSONObject(i);
                                        if (albumJson != null) {
                                            PicasaAlbum album = parseAlbum(albumJson);
                                            // A count of 0, which optInt also yields when "$t" is
                                            // absent or not numeric, hides the album.
                                            if (album.getPhotosCount()!=0) {
                                                items.add(album);
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Only the first successful album listing after showPreview gets this
                        // message; clearing the flag keeps later loads from repeating it.
                        if (notifyOnLoad) {
                            mediaResult.setMessage(activity.getString(R.string.drop_box_notification, activity.getString(R.string.picasa)));
                            notifyOnLoad = false;
                        }
                        mediaResult.setItems(items);
                    }
                } else {
                    mediaResult.setMessage(activity.getString(R.string.please_try_again));
                }
                // Every branch reaches ready(), so the result is completed on failure paths as
                // well.
                mediaResult.ready();
            }
        });

        // executeGet calls the listener on this thread before it returns, so ready() has already
        // run by this point.
        return mediaResult.waitOnResult();
    }

    /**
     * Lists the photos of one album by its id. Unlike the album listing, it sets no notification
     * message and keeps only the entries that parsePhoto accepts.
     */
    private LoadMediaResult loadAlbum(String albumId) {
        final AsyncLoadMediaResult mediaResult = new AsyncLoadMediaResult();

        String url = String.format("https://picasaweb.google.com/data/feed/api/user/default/albumid/%s", albumId);
        executeGet(url, new FlickrResponseListener() {
            @Override
            public void onResult(boolean sucess, String response) {
                if (sucess) {
                    if (response == null) {
                        mediaResult.setMessage(activity.getString(R.string.please_try_again));
                    } else if (response.startsWith("Token invalid")) {
                        PicasaPhotoSource.saveAccessToken(activity, null);
                        reloadNavigator();
                        mediaResult.setMessage(activity.getString(R.string.please_try_again));
                    } else {
                        ArrayList items = new ArrayList<>();

                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            JSONObject feedObj = jsonObj.optJSONObject("feed");
                            if (feedObj != null) {
                                JSONArray entryArray = feedObj.optJSONArray("entry");
                                if (entryArray != null) {
                                    int length = entryArray.length();
                                    for (int i = 0; i < length; i++) {
                                        JSONObject photoObj = entryArray.optJSONObject(i);
                                        // parsePhoto returns null for a null entry, so entries
                                        // that are not objects are skipped here.
                                        Photo photo = parsePhoto(photoObj);
                                        if (photo != null) {
                                            items.add(photo);
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        mediaResult.setItems(items);
                    }
                } else {
                    mediaResult.setMessage(activity.getString(R.string.please_try_again));
                }
                mediaResult.ready();
            }
        });

        return mediaResult.waitOnResult();
    }

    /**
     * Returns null for null input, for a content src that does not end in a supported extension,
     * or when an exception is thrown. A missing "content" object leaves content null, and the
     * exception that follows is caught below.
     */
    private Photo parsePhoto(JSONObject photoObj) {
        if (photoObj != null) {
            try {
                JSONObject content = photoObj.optJSONObject("content");
                String imageUrl = content.optString("src");
                if (isImageUrl(imageUrl)) {
                    Photo photo = new Photo();
                    photo.setImageUrl(imageUrl);
                    // Width and height stay unset unless present; optInt gives 0 for a missing or
                    // non-numeric "$t".
                    JSONObject width = photoObj.optJSONObject("gphoto$width");
                    if (width != null) {
                        photo.setWidth(width.optInt("$t"));
                    }
                    JSONObject height = photoObj.optJSONObject("gphoto$height");
                    if (height != null) {
                        photo.setHeight(height.optInt("$t"));
                    }
                    JSONObject mediaGroup = photoObj.optJSONObject("media$group");
                    if (mediaGroup != null) {
                        JSONArray thumbnails = mediaGroup.optJSONArray("media$thumbnail");
                        if (thumbnails != null) {
                            // Takes the last thumbnail in the list; with three sizes it uses index
                            // 2. An empty array gives index -1, for which optJSONObject returns
                            // null.
                            JSONObject thumb = thumbnails.optJSONObject(thumbnails.length() - 1);
                            if (thumb != null) {
                                photo.setThumbnailUrl(thumb.optString("url"));
                            }
                        }
                    }
                    return photo;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Sends the GET synchronously on the calling thread, with alt=json added as a query parameter
     * and the GData-Version and OAuth headers set. It passes the outcome to the listener before
     * returning.
     */
    private void executeGet(String url, FlickrResponseListener listener) {
        boolean success = false;
        String response = null;

        Bundle requestParams = new Bundle();
        requestParams.putString("alt", "json");
        String requestUrl = RestClient.createGetUrl(url, requestParams);
        HttpGet getRequest = new HttpGet(requestUrl);
        getRequest.addHeader("GData-Version", "2");
        getRequest.addHeader("Authorization", "OAuth " + PicasaPhotoSource.getAccessToken(activity));

        AndroidHttpClient client = RestClient.getThreadSafeClient();
        try {
            HttpEntity entity = client.execute(getRequest).getEntity();
            // success means a response arrived, not that the status was 2xx. Error bodies are
            // passed on too, and a failure while reading the body leaves success true with a null
            // response.
            success = true;
            response = EntityUtils.toString(entity);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // With no listener, the response is read and then discarded.
        if (listener != null) {
            listener.onResult(success, response);
        }
    }

    /**
     * Returns null only for null input; missing fields leave the PicasaAlbum defaults in place.
     */
    private PicasaAlbum parseAlbum(JSONObject albumObj) {
        // Each field is read from its "$t" wrapper; for example, {"gphoto$numphotos":{"$t":5}}
        // sets a photo count of 5.
        PicasaAlbum album = null;

        if (albumObj != null) {
            album = new PicasaAlbum();

            // title
            JSONObject titleObj = albumObj.optJSONObject("title");
            if (titleObj != null) {
                album.setTitle(titleObj.optString("$t"));
            }
            // id
            JSONObject idObj = albumObj.optJSONObject("gphoto$id");
            if (idObj != null) {
                album.setId(idObj.optString("$t"));
            }
            // photo count
            JSONObject photoCountObj = albumObj.optJSONObject("gphoto$numphotos");
            if (photoCountObj != null) {
                album.setPhotosCount(photoCountObj.optInt("$t"));
            }
            // thumbnail
            JSONObject mediaGroup = albumObj.optJSONObject("media$group");
            if (mediaGroup != null) {
                JSONArray thumbnails = mediaGroup.optJSONArray("media$thumbnail");
                if (thumbnails != null) {
                    // Albums use the first thumbnail, while parsePhoto takes the last one.
                    JSONObject thumbnail = thumbnails.optJSONObject(0);
                    if (thumbnail != null) {
                        album.setThumbnailUrl(thumbnail.optString("url"));
                    }
                }
            }
        }

        return album;
    }

    private boolean isImageUrl(String url) {
        // Using Locale.US keeps the comparison independent of the device locale, which matters for
        // cases such as the Turkish dotless i.
        url = url.toLowerCase(Locale.US);
        for (String ext : SUPPORTED_EXTENSIONS) {
            if (url.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null folder means the root album list. Any other folder must be a PicasaAlbum, or the cast
     * throws ClassCastException. Each call returns the whole feed.
     */
    @Override
    protected LoadMediaResult onLoadMedia(Folder folder, int pageIndex, int pageSize) {
        if (folder == null) {
            return loadUserAlbums();

        } else {
            PicasaAlbum album = (PicasaAlbum)folder;
            return loadAlbum(album.getId());
        }
    }

    /**
     * Set by showPreview and cleared by the next successful album listing.
     */
    private boolean notifyOnLoad;
    @Override
    public void showPreview(ViewGroup previewArea) {
        super.showPreview(previewArea);
        notifyOnLoad = true;
    }
}
