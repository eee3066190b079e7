/*
 * Loads the user's recent Instagram media as Photo items for the navigator. onLoadMedia clears the
 * shared photos list and calls loadPhotos, which sends an async GET with the stored access token
 * and returns through AsyncLoadMediaResult.waitOnResult. The response callback parses each page,
 * follows pagination.next_url with the same listener and completes the result with the collected
 * list; failures complete it with a message instead. An OAuthAccessTokenException triggers one
 * re-authorization, after which loadPhotos runs again and its result is copied into the outer one.
 */
package unnamed;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import print.io.R;
import print.io.network.RestClient;
import print.io.photosource.PhotoSource;
import print.io.photosource.PhotoSourceNavigatorHolder;
import print.io.photosource.defaultgenericimpl.AsyncLoadMediaResult;
import print.io.photosource.defaultgenericimpl.DefaultPhotoSourceNavigator;
import print.io.photosource.defaultgenericimpl.items.Folder;
import print.io.photosource.defaultgenericimpl.items.Photo;
import print.io.photosource.impl.instagram.Instagram;
import print.io.photosource.impl.instagram.InstagramPhotoSource;

public class InstagramPhotoNavigator extends
        DefaultPhotoSourceNavigator<InstagramPhotoSource> {

    public InstagramPhotoNavigator(InstagramPhotoSource photoSource,
            PhotoSourceNavigatorHolder host) {
        super(photoSource, host);
    }

    /**
     * One list is shared by every page of a load and by the retry after re-authorization. The
     * result is handed this same list, not a copy.
     */
    private List<Photo> photos = new ArrayList<Photo>();

    /**
     * cursor and limit are not put into the request. They are only passed on to a retry.
     */
    @Override
    protected LoadMediaResult onLoadMedia(Folder folder, int cursor, int limit) {
        photos.clear();
        return loadPhotos(folder, cursor, limit, 0);
    }

    /**
     * retryCount counts how many re-authorizations came before this call, starting at 0 from
     * onLoadMedia.
     */
    private LoadMediaResult loadPhotos(final Folder folder, final int cursor,
            final int limit, final int retryCount) {

        // Each branch of the response handling below ends by calling ready() on this object.
        final AsyncLoadMediaResult result = new AsyncLoadMediaResult();

        Bundle params = new Bundle();
        // The token is read each time loadPhotos runs, so the retry after authorize reads it
        // again.
        params.putString("access_token",
                Instagram.getAccessToken(activity));

        RestClient.asyncGet("https://api.instagram.com/v1/users/self/media/recent", params,
                new FlickrResponseListener() {

                    @Override
                    public void onResult(boolean success, String body) {

                        // A failed request gets no parsing and completes with the generic retry
                        // message.
                        if (success) {
                            try {
                                JSONObject object = new JSONObject(body);

                                String nextUrl = null;
                                JSONObject paging = object
                                        .optJSONObject("pagination");
                                if (paging != null) {
                                    // The null fallback makes a missing next_url end the paging,
                                    // instead of yielding an empty URL.
                                    nextUrl = paging.optString("next_url", null);
                                }

                                JSONObject meta = object.optJSONObject("meta");
                                // Without meta the answer is not Instagram's: handled as not JSON.
                                if (meta == null)
                                    throw new JSONException("No meta in the answer");

                                // optInt gives 0 when code is absent, which goes to the error
                                // branch.
                                int code = meta.optInt("code");
                                if (code == 200) {
                                    JSONArray data = object
                                            .optJSONArray("data");
                                    // A page without data adds no photos but still follows the
                                    // pagination.
                                    if (data != null) {
                                        int count = data.length();

                                        for (int i = 0; i < count; i++) {
                                            Photo photo = parsePhoto(data
                                                    .optJSONObject(i));
                                            // parsePhoto returns null for non-image entries such
                                            // as videos and for null slots, so these are skipped.
                                            if (photo != null)
                                                photos.add(photo);
                                        }
                                    }

                                    // Later pages use this same listener and no params. Their
                                    // items are appended to photos, and the one result is
                                    // completed after the last page. No further page is requested
                                    // while isPaused: the load then ends with the pages it has.
                                    if (nextUrl != null) {
                                        if (!isPaused) {
                                            RestClient.asyncGet(nextUrl, null,
                                                    this);
                                        } else {
                                            result.setItems(photos);
                                            result.ready();
                                        }
                                    } else {
                                        result.setItems(photos);
                                        result.ready();
                                    }
                                } else {
                                    String errorType = meta
                                            .optString("error_type");
                                    String errorMessage = meta
                                            .optString("error_message");

                                    if (errorType != null
                                            && errorType
                                                    .equals("OAuthAccessTokenException")) {
                                        // Allows one re-authorization per load. With retryCount 0
                                        // the user is asked to authorize again and the retry runs
                                        // with 1. A second token error then just reports
                                        // Instagram's message.
                                        final int acceptibleRetryCount = 1;

                                        if (retryCount < acceptibleRetryCount) {
                                            // need to re-authenticate
                                            Instagram
                                                    .authorize(activity,
                                                            new PhotoSource.AuthorizationCompleteCallback() {

                                                                @Override
                                                                public void call(
                                                                        boolean isCancelled,
                                                                        boolean isAuthorized,
                                                                        String accessToken) {

                                                                    // If the user cancels, the result is completed with
                                                                    // neither items nor a message.
                                                                    if (!isCancelled) {
                                                                        // The nested loadPhotos waits on its own result
                                                                        // inside this callback. Its outcome is then copied
                                                                        // into the outer result, which the first caller is
                                                                        // waiting on.
                                                                        if (isAuthorized) {
                                                                            // retry again
                                                                            LoadMediaResult res = loadPhotos(
                                                                                    folder,
                                                                                    cursor,
                                                                                    limit,
                                                                                    retryCount + 1);
                                                                            result.setResult(res);
                                                                        } else {
                                                                            result.setMessage(activity
                                                                                    .getString(R.string.please_try_again));
                                                                        }
                                                                    }

                                                                    // Reached after every branch of the authorization
                                                                    // callback.
                                                                    result.ready();
                                                                }

                                                            },
                                                            photoSource
                                                                    .getClientId(),
                                                            photoSource
                                                                    .getCallbackUri());
                                        } else {
                                            // Token error after the one retry: Instagram's own
                                            // error message is shown.
                                            result.setMessage(errorMessage);
                                            result.ready();
                                        }
                                    } else {
                                        result.setMessage(errorMessage);
                                        result.ready();
                                    }
                                }

                            } catch (JSONException e) {
                                // The raw body is logged, including when meta was missing above.
                                DebugLog.warnWithTag("PictureApp", body);
                                e.printStackTrace();
                                // The load ends with the generic retry message.
                                result.setMessage(activity
                                        .getString(R.string.please_try_again));
                                result.ready();
                            }
                        } else {
                            result.setMessage(activity
                                    .getString(R.string.please_try_again));
                            result.ready();
                        }
                    }
                });
        // The callbacks above fill this result and call ready(), and the result comes back through
        // waitOnResult.
        return result.waitOnResult();
    }

    /**
     * Only entries whose type is "image" become a Photo. The thumbnail URL comes from
     * images.thumbnail, and the full URL and size come from standard_resolution. Any missing part
     * is simply left unset.
     */
    private Photo parsePhoto(JSONObject object) {
        if (object != null) {

            String type = object.optString("type");

            if ("image".equals(type)) {
                Photo photo = new Photo();

                JSONObject images = object.optJSONObject("images");
                if (images != null) {
                    JSONObject thumbnail = images.optJSONObject("thumbnail");
                    if (thumbnail != null) {
                        // optString yields an empty string, not null, when url is absent.
                        photo.setThumbnailUrl(thumbnail.optString("url"));
                    }

                    JSONObject full = images.optJSONObject("standard_resolution");
                    if (full != null) {
                        photo.setImageUrl(full.optString("url"));
                        // Width and height fall back to 0 when absent.
                        photo.setWidth(full.optInt("width"));
                        photo.setHeight(full.optInt("height"));
                    }
                }

                return photo;
            }
        }

        return null;
    }
}
