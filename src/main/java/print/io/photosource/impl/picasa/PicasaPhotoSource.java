package print.io.photosource.impl.picasa;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import print.io.R;
import print.io.photosource.PhotoSourceNavigator;
import print.io.photosource.PhotoSourceNavigatorHolder;
import print.io.photosource.defaultgenericimpl.DefaultPhotoSource;
import print.io.photosource.defaultgenericimpl.WebPhotoSourceLogin;

import unnamed.AppUtils;
import unnamed.PicasaNavigator;
import unnamed.StringUtils;

/**
 * Picasa Web Albums photo source. The user signs in on Google's authorize page (OAuth 2.0) for the
 * host's Google client id and callback URI, which must be set before login; the access token is
 * kept in the app preferences for the next start.
 */
public final class PicasaPhotoSource extends DefaultPhotoSource {

	/**
	 * Changing this makes instances serialized with the old value unreadable.
	 */
	private static final long serialVersionUID = -2387744712950361188L;

	/**
	 * Renaming this key loses every kept token, and users must log in again.
	 */
	private static final String PREFS_TOKEN = "com.picture.app.prefs.picasa_token";

	private String clientId;
	private String callbackUri;

	/** The kept access token, or null when the user is not logged in. */
	public static String getAccessToken(Context context) {
		return AppUtils.getAppPreferences(context).getString(PREFS_TOKEN, null);
	}

	/** Keeps the token; null forgets it. */
	public static void saveAccessToken(Context context, String token) {
		// commit writes at once, so the token is stored before the callback hears of the login. A
		// null value removes the key.
		AppUtils.getAppPreferences(context).edit().putString(PREFS_TOKEN, token).commit();
	}

	@Override
	public PhotoSourceNavigator<PicasaPhotoSource> createPhotoSourceNavigator(PhotoSourceNavigatorHolder holder) {
		return new PicasaNavigator(this, holder);
	}

	@Override
	public String getName(Context context) {
		return context.getString(R.string.picasa);
	}

	@Override
	public Drawable getSelectImagesIcon(Context context) {
		return context.getResources().getDrawable(R.drawable.icon_picasa_60);
	}

	@Override
	public int getServiceId() {
		return 22;
	}

	@Override
	public Drawable getSideMenuIcon(Context context) {
		return isAuthorized(context)
			? context.getResources().getDrawable(R.drawable.icon_picasa_white)
			: context.getResources().getDrawable(R.drawable.icon_picasa_transparent);
	}

	@Override
	public boolean isAuthorized(Context context) {
		// True when a token is kept; a token Picasa refuses is forgotten by the navigator.
		return StringUtils.isNotEmpty(getAccessToken(context));
	}

	@Override
	public boolean isVisibleInSideMenu() {
		return true;
	}

	@Override
	public void login(final Activity activity, final AuthorizationCompleteCallback callback) {
		Bundle params = new Bundle();
		params.putString("client_id", clientId);
		params.putString("redirect_uri", callbackUri);
		// The token is granted only for Picasa Web Albums data.
		params.putString("scope", "https://picasaweb.google.com/data/");
		// start adds response_type=token, so Google answers with the token in the fragment of
		// callbackUri.
		WebPhotoSourceLogin.start(activity, "https://accounts.google.com/o/oauth2/auth", params, new AuthorizationCompleteCallback() {
			@Override
			public void call(boolean cancelled, boolean success, String message) {
				if (success) {
					// Saved before the caller is told, so isAuthorized is already true inside its
					// callback.
					saveAccessToken(activity, message);
				}
				// The caller's callback also hears cancel and failure, so it must not be null.
				callback.call(cancelled, success, message);
			}
		});
	}

	@Override
	public void logout(Activity activity) {
		// Forgets the token here only; Google is not told.
		saveAccessToken(activity, null);
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getCallbackUri() {
		return callbackUri;
	}

	public void setCallbackUri(String callbackUri) {
		this.callbackUri = callbackUri;
	}
}
