/*
 * Tells the SDK the Instagram source's navigator, name, icons and service id, and decides
 * authorization from the token that Instagram keeps in the app preferences. login hands the client
 * id and callback URI set here to Instagram.authorize, so both setters must run before it. logout
 * stores null in place of the token, which makes isAuthorized false and turns the side menu icon
 * to the transparent one.
 */
package print.io.photosource.impl.instagram;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import print.io.R;
import print.io.photosource.PhotoSourceNavigator;
import print.io.photosource.PhotoSourceNavigatorHolder;
import print.io.photosource.defaultgenericimpl.DefaultPhotoSource;

import unnamed.InstagramPhotoNavigator;
import unnamed.StringUtils;

/**
 * Instagram photo source: the user's photo stream. The client id and the callback URI registered
 * for the host's Instagram app must be set before login.
 */
public final class InstagramPhotoSource extends DefaultPhotoSource {

	private static final long serialVersionUID = 2816412958093017214L;

	private String clientId;
	private String callbackUri;

	@Override
	public PhotoSourceNavigator<InstagramPhotoSource> createPhotoSourceNavigator(PhotoSourceNavigatorHolder holder) {
		// A new navigator is built for each holder that asks for one.
		return new InstagramPhotoNavigator(this, holder);
	}

	@Override
	public String getName(Context context) {
		return context.getString(R.string.instagram);
	}

	@Override
	public Drawable getSelectImagesIcon(Context context) {
		return context.getResources().getDrawable(R.drawable.icon_instagram_60);
	}

	@Override
	public int getServiceId() {
		return 20;
	}

	@Override
	public Drawable getSideMenuIcon(Context context) {
		// The icon is chosen on each call, so it follows a login or logout without any refresh.
		return isAuthorized(context)
			? context.getResources().getDrawable(R.drawable.icon_instagram_white)
			: context.getResources().getDrawable(R.drawable.icon_instagram_transparent);
	}

	@Override
	public boolean isAuthorized(Context context) {
		// True when a token is kept; nothing is checked over the network.
		return StringUtils.isNotEmpty(Instagram.getAccessToken(context));
	}

	@Override
	public boolean isVisibleInSideMenu() {
		return true;
	}

	@Override
	public void login(Activity activity, AuthorizationCompleteCallback callback) {
		Instagram.authorize(activity, callback, clientId, callbackUri);
	}

	@Override
	public void logout(Activity activity) {
		// SharedPreferences removes a key whose string is put as null, so getAccessToken returns
		// null afterwards.
		Instagram.saveAccessToken(activity, null);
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
