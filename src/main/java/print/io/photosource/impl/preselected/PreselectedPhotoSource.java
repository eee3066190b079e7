/*
 * A photo source that needs no sign-in: login and logout do nothing and isAuthorized always
 * returns true. Its navigator is a PreselectedPhotoSourceNavigator bound to this source and the
 * given holder. It takes its name from a string resource, uses a phone icon on the select-images
 * screen and has no side-menu icon.
 */
package print.io.photosource.impl.preselected;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import print.io.R;
import print.io.photosource.PhotoSource;
import print.io.photosource.PhotoSourceNavigator;
import print.io.photosource.PhotoSourceNavigatorHolder;
import print.io.photosource.defaultgenericimpl.DefaultPhotoSource;

import unnamed.PreselectedPhotoSourceNavigator;

public final class PreselectedPhotoSource extends DefaultPhotoSource {
	
	private static final long serialVersionUID = 6887379567798048840L;
	
	@Override
	public int getServiceId() {
		return 160;
	}
	
	@Override
	public void logout(final Activity activity) {
		// not used
	}
	
	@Override
	public void login(final Activity activity, final PhotoSource.AuthorizationCompleteCallback listener) {
		// always authorized
	}
	
	@Override
	public boolean isAuthorized(final Context ctx) {
		// always authorized
		return true;
	}
	
	@Override
	public PhotoSourceNavigator<PreselectedPhotoSource> createPhotoSourceNavigator(PhotoSourceNavigatorHolder holder) {
		return new PreselectedPhotoSourceNavigator(this, holder);
	}
	
	@Override
	public String getName(final Context ctx) {
		return ctx.getString(R.string.preselected);
	}
	
	@Override
	public Drawable getSideMenuIcon(final Context ctx) {
		return null;
	}
	
	@Override
	public Drawable getSelectImagesIcon(final Context ctx) {
		return ctx.getResources().getDrawable(R.drawable.icon_phone_60);
	}
	
	@Override
	public boolean isVisibleInSideMenu() {
		// The source is kept out of the side menu, which matches getSideMenuIcon returning null.
		return false;
	}
	
}
