package print.io.photosource;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.Serializable;
import java.net.HttpURLConnection;

/**
 * A place the user picks photos from (the host's preselected photos, Dropbox, Flickr, ...). The
 * host puts its sources in PIOConfig; the photo selection screen shows one button per source and
 * browses an authorized source through the navigator it creates. Serializable because PIOConfig,
 * which holds the sources, is.
 */
public interface PhotoSource extends Serializable {

	/**
	 * Told once a login started by {@link PhotoSource#login} ends, on any thread.
	 */
	public static interface AuthorizationCompleteCallback {
		/**
		 * @param cancelled the user gave up the login.
		 * @param success the source is authorized now.
		 * @param message what the service answered, e.g. an error text; may be null.
		 */
		public void call(boolean cancelled, boolean success, String message);
	}

	/** Creates the navigator that browses this source for the given holder (the selection screen). */
	public PhotoSourceNavigator<? extends PhotoSource> createPhotoSourceNavigator(PhotoSourceNavigatorHolder holder);

	public String getName(Context context);

	/** Icon of the source's button on the photo selection screen. */
	public Drawable getSelectImagesIcon(Context context);

	/** Id of the service; photos picked from this source carry it so they can be downloaded later. */
	public int getServiceId();

	/** Icon of the source's login/logout row in the side menu. */
	public Drawable getSideMenuIcon(Context context);

	/**
	 * DefaultPhotoSourceNavigator checks this on reload and calls login when it is false.
	 */
	public boolean isAuthorized(Context context);

	public boolean isVisibleInSideMenu();

	/**
	 * The callback may come on any thread. Callers must move to the main thread before touching
	 * views.
	 */
	public void login(Activity activity, AuthorizationCompleteCallback callback);

	public void logout(Activity activity);

	/**
	 * Opens a connection that reads the image at the given URL, signed or authorized as the
	 * service requires. Called off the main thread.
	 */
	public HttpURLConnection openConnectionForImageDownload(Context context, String url) throws IOException;
}
