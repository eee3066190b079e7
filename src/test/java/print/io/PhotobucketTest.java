package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import print.io.photosource.defaultgenericimpl.DialogPhotoSourceLogin;
import print.io.photosource.impl.photobucket.PhotobucketPhotoSource;
import unnamed.AppUtils;

/**
 * Photos from Photobucket: user name and password login (through the SDK backend), albums and
 * their pages, the side menu's account row, the refresh of an expired token.
 */
public class PhotobucketTest extends PhotoServicesTestBase {

	/**
	 * Every photo's image URL begins with this prefix.
	 */
	private static final String IMAGES = "https://i.photobucket.com/albums/";

	private static PhotobucketPhotoSource photobucket() {
		PhotobucketPhotoSource source = new PhotobucketPhotoSource();
		source.setClientId("photobucket-host-client");
		source.setClientSecret("photobucket-host-secret");
		return source;
	}

	/** Fills in the login dialog shown on the activity and taps "Log in". */
	private static void logIn(final FragmentActivity activity, String user, String password) {
		waitFor(() -> loginShown(activity));
		// The login dialog is found by its class name, the tag it is shown under.
		Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag(DialogPhotoSourceLogin.class.getName());
		View view = dialog.getView();
		((EditText) view.findViewById(R.id.edittext_username)).setText(user);
		((EditText) view.findViewById(R.id.edittext_password)).setText(password);
		view.findViewById(R.id.button_login).performClick();
	}

	private static String accessToken(Activity activity) {
		// The access token is kept in the app preferences under this key; reading it shows whether
		// a refresh replaced it.
		return AppUtils.getAppPreferences(activity).getString("com.picture.app.prefs.photobucket_access_token", null);
	}

	private static boolean loginShown(FragmentActivity activity) {
		Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag(DialogPhotoSourceLogin.class.getName());
		return dialog != null && dialog.isAdded();
	}

	@Test
	public void logInBrowseAlbumPagesAndPick() {
		final ActivityImageUpload selection = openPhotoSelection(photobucket());
		tapSource(selection, "Photobucket");
		// A wrong password is refused: the dialog says so and stays for another try.
		logIn(selection, "dana_example", "wrong");
		// Login answers asynchronously, so the test waits for the toast.
		waitFor(() -> "Wrong username or password.".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(loginShown(selection));
		logIn(selection, "dana_example", "bucket-pass");
		// The empty album is left out; the untitled one is the user's bucket.
		waitFor(() -> listed(selection).contains("Pets"));
		// "Your Bucket" comes before the named albums.
		assertEquals(Arrays.asList("Your Bucket", "Pets"), listed(selection));
		assertFalse(loginShown(selection));

		// 65 images come in pages of 60; the second page starts at offset 61, Photobucket's 61st.
		tap(selection, "Pets");
		waitFor(() -> listed(selection).size() >= 60);
		// Scrolling to position 60, the first position past the first page, makes the grid fetch
		// the next page.
		grid(selection).setSelection(60);
		waitFor(() -> listed(selection).size() == 65);
		assertEquals(IMAGES + "pets/60.png", listed(selection).get(60));
		tap(selection, IMAGES + "pets/2.png");
		selection.onClickNext(null);
		final ActivityCustomizeProduct customize = next(selection);
		// One cached drawable means the single photo the coasters take has loaded on the customize
		// screen.
		waitFor(() -> customize.drawableCache.size() == 1);
	}

	@Test
	public void sideMenuLogInIsKeptForTheNextStartUntilLogOut() {
		config.setPhotoSources(Arrays.asList(photobucket()));
		final ActivityFeaturedProducts first = startSdk();
		final TextView account = (TextView) ((ViewGroup) first.findViewById(R.id.layout_row_1)).getChildAt(0);
		assertEquals("Log in", account.getText().toString());
		account.performClick();
		logIn(first, "dana_example", "bucket-pass");
		waitFor(() -> dialogOf(first) != null);
		// A login from the side menu ends in a confirmation dialog instead of a photo list.
		assertTrue(texts(dialogOf(first).getView()).contains("You are now logged in to Photobucket."));
		assertEquals("Log out", account.getText().toString());

		// The next start finds the login kept: its account row offers to log out.
		ActivityFeaturedProducts second = startSdk();
		TextView again = (TextView) ((ViewGroup) second.findViewById(R.id.layout_row_1)).getChildAt(0);
		assertEquals("Log out", again.getText().toString());
		again.performClick();
		assertEquals("Log in", again.getText().toString());
		// A fresh source instance has only stored state to go by, so false here means logging out
		// removed the stored login.
		assertFalse(photobucket().isAuthorized(second));
	}

	@Test
	public void expiredAccessTokenIsRefreshedAndTheListingGoesOn() {
		final ActivityImageUpload selection = openPhotoSelection(photobucket());
		tapSource(selection, "Photobucket");
		logIn(selection, "dana_example", "bucket-pass");
		waitFor(() -> listed(selection).contains("Pets"));
		String token = accessToken(selection);
		// From here on the server refuses the current tokens, so the next listing has to refresh
		// first.
		photoServices.photobucket.expireAccessTokens();
		tap(selection, "Your Bucket");
		// Three items in the bucket show that the listing went on after the refresh.
		waitFor(() -> listed(selection).size() == 3);
		// A different stored token shows that the refreshed one was saved.
		assertFalse(token.equals(accessToken(selection)));
	}

	@Test
	public void backingOutWhileTheLoginRunsEndsIt() throws InterruptedException {
		final ActivityImageUpload selection = openPhotoSelection(photobucket());
		tapSource(selection, "Photobucket");
		logIn(selection, "dana_example", "bucket-pass");
		// The user backs out of the dialog before the answer comes: the login reports no more.
		((DialogFragment) selection.getSupportFragmentManager().findFragmentByTag(DialogPhotoSourceLogin.class.getName()))
				.getDialog().onBackPressed();
		waitFor(() -> !loginShown(selection));
		// Unnamed threads get default names of the form "Thread-N". Joining them (up to 5 s each)
		// lets the login's background work end before the grid is checked.
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getName().startsWith("Thread-"))
				thread.join(5000);
		waitFor(() -> true);
		// The cancelled login never opens the source, so no grid is shown.
		assertNull(grid(selection));
	}
}
