package print.io.photosource.impl.photobucket;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import print.io.R;
import print.io.photosource.PhotoSource;
import print.io.photosource.PhotoSourceNavigator;
import print.io.photosource.PhotoSourceNavigatorHolder;
import print.io.photosource.defaultgenericimpl.DefaultPhotoSource;
import print.io.photosource.defaultgenericimpl.DialogPhotoSourceLogin;

import unnamed.PhotobucketHelper;
import unnamed.PhotobucketPhotoSourceNavigator;

/**
 * Photobucket photo source. The user logs in with user name and password in
 * {@link DialogPhotoSourceLogin}; the SDK backend trades them for the account's API URL and tokens,
 * which are kept in the app preferences. The client id and secret must be set for the access token
 * to be refreshed. The account values set here are used while the preferences hold none.
 */
public final class PhotobucketPhotoSource extends DefaultPhotoSource {

	/**
	 * Changing this makes instances serialized with the old value unreadable.
	 */
	private static final long serialVersionUID = 4105725936371925147L;

	private String clientId;
	/**
	 * Used with clientId and the refresh token to get a new access token.
	 */
	private String clientSecret;
	private String username;
	private String baseApiUrl;
	private String accessToken;
	private String refreshToken;

	@Override
	public PhotoSourceNavigator<PhotobucketPhotoSource> createPhotoSourceNavigator(PhotoSourceNavigatorHolder holder) {
		return new PhotobucketPhotoSourceNavigator(this, holder);
	}

	@Override
	public String getName(Context context) {
		return context.getString(R.string.photobucket);
	}

	@Override
	public Drawable getSelectImagesIcon(Context context) {
		return context.getResources().getDrawable(R.drawable.icon_photobucket_60);
	}

	@Override
	public int getServiceId() {
		return 25;
	}

	@Override
	public Drawable getSideMenuIcon(Context context) {
		return isAuthorized(context)
			? context.getResources().getDrawable(R.drawable.icon_photobucket_white)
			: context.getResources().getDrawable(R.drawable.icon_photobucket_transparent);
	}

	@Override
	public boolean isAuthorized(Context context) {
		// The access token set on this source takes part, and counts while the preferences hold
		// none.
		return PhotobucketHelper.hasAccessToken(context, accessToken);
	}

	@Override
	public boolean isVisibleInSideMenu() {
		return true;
	}

	/** Shows the login dialog on the activity, which must be a FragmentActivity (every SDK screen is). */
	@Override
	public void login(final Activity activity, final AuthorizationCompleteCallback callback) {
		// A new dialog for every login, holding this call's activity and callback.
		DialogPhotoSourceLogin dialog = new DialogPhotoSourceLogin();
		dialog.setPhotoSourceName(getName(activity));
		dialog.setLoginCallback(new DialogPhotoSourceLogin.DialogPhotoSourceLoginCallback() {
			@Override
			public boolean attemptLogin(String username, String password) {
				// Returns whether the backend accepted the user name and password.
				return PhotobucketHelper.login(activity, username, password);
			}

			@Override
			public void onCancel() {
				// Closing the dialog reports a cancel, never a failure.
				callback.call(true, false, null);
			}

			@Override
			public void onLoginComplete(final boolean success, final String message) {
				if (success) {
					// No token in the message, unlike the web logins: the tokens stay in the
					// preferences.
					callback.call(false, true, null);
				} else {
					// The dialog stays open for another try; the message says what was wrong.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		});
		// A plain Activity fails this cast. The class name is the fragment tag.
		dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), DialogPhotoSourceLogin.class.getName());
	}

	@Override
	public void logout(Activity activity) {
		// Clears the kept credentials. The account values set on this source stay as they are.
		PhotobucketHelper.clearCredentials(activity);
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getClientSecret() {
		return clientSecret;
	}

	public void setClientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getBaseApiUrl() {
		return baseApiUrl;
	}

	public void setBaseApiUrl(String baseApiUrl) {
		this.baseApiUrl = baseApiUrl;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}
}
