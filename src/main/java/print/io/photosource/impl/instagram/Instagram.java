package print.io.photosource.impl.instagram;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import print.io.photosource.PhotoSource;
import print.io.photosource.defaultgenericimpl.WebPhotoSourceLogin;

import unnamed.AppUtils;

/**
 * Instagram's sign-in (OAuth 2.0 on Instagram's authorize page) and the access token it keeps in
 * the app preferences for the next start.
 */
public final class Instagram {

	/**
	 * Renaming this key loses every kept token, and users must log in again.
	 */
	private static final String PREFS_TOKEN = "com.picture.app.prefs.instagram_token";

	private Instagram() {
	}

	/** The kept access token, or null when the user is not logged in. */
	public static String getAccessToken(Context context) {
		return AppUtils.getAppPreferences(context).getString(PREFS_TOKEN, null);
	}

	/** Keeps the token; null forgets it. */
	static void saveAccessToken(Context context, String token) {
		// commit writes at once, so the token is stored before the callback hears of the login. A
		// null value removes the key.
		AppUtils.getAppPreferences(context).edit().putString(PREFS_TOKEN, token).commit();
	}

	/**
	 * Opens Instagram's authorize page for the app. When the user allows, the token is kept and the
	 * callback hears it as its message.
	 */
	public static void authorize(final Activity activity, final PhotoSource.AuthorizationCompleteCallback callback,
			String clientId, String callbackUri) {
		Bundle params = new Bundle();
		params.putString("client_id", clientId);
		params.putString("redirect_uri", callbackUri);
		WebPhotoSourceLogin.start(activity, "https://api.instagram.com/oauth/authorize/", params,
				new PhotoSource.AuthorizationCompleteCallback() {
					@Override
					public void call(boolean cancelled, boolean success, String message) {
						if (success) {
							// Saved before the caller is told, so isAuthorized is already true
							// inside its callback.
							saveAccessToken(activity, message);
						}
						// The caller's callback also hears cancel and failure, so it must not be
						// null.
						callback.call(cancelled, success, message);
					}
				});
	}
}
