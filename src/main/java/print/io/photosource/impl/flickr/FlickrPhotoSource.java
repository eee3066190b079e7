/*
 * Presents Flickr as a photo source by handing login state, login and logout to the static helpers
 * of `Flickr`, while this instance holds the consumer key and secret passed to the login.
 * Authorization means a non-empty saved token in app preferences.
 */
package print.io.photosource.impl.flickr;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import print.io.R;
import print.io.photosource.PhotoSource;
import print.io.photosource.PhotoSourceNavigator;
import print.io.photosource.PhotoSourceNavigatorHolder;
import print.io.photosource.defaultgenericimpl.DefaultPhotoSource;

import unnamed.FlickrPhotoSourceNavigator;

public final class FlickrPhotoSource extends DefaultPhotoSource {
    private static final long serialVersionUID = -5817010830976370480L;

    /**
     * Set through `setConsumerKey` and null until then; `login` passes on whatever value it holds.
     */
    private String consumerKey;

    private String consumerSecret;

    @Override
    public final PhotoSourceNavigator<FlickrPhotoSource> createPhotoSourceNavigator(
        final PhotoSourceNavigatorHolder holder
    ) {
        return new FlickrPhotoSourceNavigator(this, holder);
    }

    public final String getConsumerKey() {
        return consumerKey;
    }

    public final String getConsumerSecret() {
        return consumerSecret;
    }

    @Override
    public final String getName(final Context context) {
        return context.getString(R.string.flickr);
    }

    @Override
    public final int getServiceId() {
        return 19;
    }

    @Override
    public final Drawable getSelectImagesIcon(final Context context) {
        return context.getResources().getDrawable(R.drawable.icon_flickr_60);
    }

    @Override
    public final Drawable getSideMenuIcon(final Context context) {
        // Uses the same token check as `isAuthorized`, so the white icon marks a logged-in source.
        if (Flickr.isLoggedIn(context)) {
            return context.getResources().getDrawable(R.drawable.icon_flickr_white);
        }
        return context.getResources().getDrawable(R.drawable.icon_flickr_transparent);
    }

    @Override
    public final boolean isAuthorized(final Context context) {
        return Flickr.isLoggedIn(context);
    }

    @Override
    public final boolean isVisibleInSideMenu() {
        return true;
    }

    @Override
    public final void login(final Activity activity, final PhotoSource.AuthorizationCompleteCallback callback) {
        // The activity serves as the context that starts the login activity, and `callback` hears
        // back once that activity ends.
        Flickr.startAuthorization(activity, callback, consumerKey, consumerSecret);
    }

    @Override
    public final void logout(final Activity activity) {
        // Clears the stored keys and the cached client, so the next API call or login starts over.
        Flickr.clearCredentials(activity);
    }

    public final void setConsumerKey(final String consumerKey) {
        this.consumerKey = consumerKey;
    }

    public final void setConsumerSecret(final String consumerSecret) {
        this.consumerSecret = consumerSecret;
    }
}
