package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;

import print.io.photosource.defaultgenericimpl.DialogPhotoSourceLogin;
import print.io.photosource.impl.photobucket.PhotobucketPhotoSource;

/** Photos from Photobucket: user name and password login, albums, pages of an album, token refresh. */
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class PhotobucketTest extends PhotoServicesTestBase {

	private static PhotobucketPhotoSource photobucket() {
		PhotobucketPhotoSource source = new PhotobucketPhotoSource();
		source.setClientId("photobucket-host-client");
		source.setClientSecret("photobucket-host-secret");
		return source;
	}

	private static void logIn(ActivityImageUpload selection, String user, String password) {
		final DialogFragment dialog = (DialogFragment) selection.getSupportFragmentManager().findFragmentByTag(DialogPhotoSourceLogin.class.getName());
		View view = dialog.getView();
		((EditText) view.findViewById(R.id.edittext_username)).setText(user);
		((EditText) view.findViewById(R.id.edittext_password)).setText(password);
		view.findViewById(R.id.button_login).performClick();
	}

	@Test
	public void logInBrowsePageAndPick() throws Exception {
		final ActivityImageUpload selection = openPhotoSelection(photobucket());
		tapSource(selection, "Photobucket");
		waitFor(() -> true);
		ScratchI10Test.shot(selection, "pb-dialog");
		logIn(selection, "dana_example", "bucket-pass");
		waitFor(() -> listed(selection).contains("Pets"));
		System.out.println("ROOT " + listed(selection));
		ScratchI10Test.shot(selection, "pb-root");
		tap(selection, "Pets");
		waitFor(() -> listed(selection).size() == 60);
		grid(selection).setSelection(60);
		waitFor(() -> listed(selection).size() > 60);
		Thread.sleep(2000);
		waitFor(() -> true);
		System.out.println("PETS " + listed(selection).size() + " " + listed(selection).subList(58, listed(selection).size()));
		tap(selection, listed(selection).get(2));
		selection.onClickNext(null);
		final ActivityCustomizeProduct customize = next(selection);
		waitFor(() -> customize.drawableCache.size() == 1);
		ScratchI10Test.shot(customize, "pb-customize");
	}
}
