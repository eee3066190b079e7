package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.LoginActivity;
import com.facebook.Session;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import print.io.photosource.impl.facebook.FacebookPhotoSource;

/**
 * Photos from Facebook: the Facebook SDK's login (the session opens, then asks for the photos
 * permission), albums and their pages over the Graph API, picking, the side menu's account row and
 * the session kept for the next start.
 */
public class FacebookTest extends PhotoServicesTestBase {

	/**
	 * Album photos are listed as this prefix followed by their index and ".png".
	 */
	private static final String SUMMER = "https://scontent.xx.fbcdn.net/10150000000000002/";

	/** A new app process has no active session. */
	@Before
	public void noActiveSession() {
		// The active session is static in the SDK, so without this a login would carry over from
		// one test to the next.
		Session.setActiveSession(null);
	}

	/** Answers the Facebook login dialog that the activity opened, and hands its result back. */
	private void answerLogin(Activity from, boolean allow) {
		LoginActivity login = next(from);
		answerAuthorizePage(login, allow);
		// The login's result is handed back to the activity that opened it, as if the login screen
		// had returned on its own.
		shadowOf(from).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
	}

	@Test
	public void logInBrowseAlbumPagesAndPick() {
		final ActivityImageUpload selection = openPhotoSelection(new FacebookPhotoSource());
		tapSource(selection, "Facebook");
		// The session opens with the public profile, then asks for the photos.
		answerLogin(selection, true);
		// The second dialog is the request for the photos permission.
		answerLogin(selection, true);
		waitFor(() -> listed(selection).contains("Summer"));
		assertEquals(Arrays.asList("Profile Pictures", "Summer"), listed(selection));

		// 65 photos come in pages of 60.
		tap(selection, "Summer");
		waitFor(() -> listed(selection).size() >= 60);
		// Scrolling to the end of the first 60 loads the next page, which holds 5, so there are 65
		// in all and the last is at index 64.
		grid(selection).setSelection(60);
		waitFor(() -> listed(selection).size() == 65);
		assertEquals(SUMMER + "64.png", listed(selection).get(64));
		tap(selection, SUMMER + "2.png");
		selection.onClickNext(null);
		final ActivityCustomizeProduct customize = next(selection);
		waitFor(() -> customize.drawableCache.size() == 1);
	}

	@Test
	public void refusingThePhotosPermissionFailsTheLogin() {
		final ActivityImageUpload selection = openPhotoSelection(new FacebookPhotoSource());
		tapSource(selection, "Facebook");
		// The session opens, but without the photos: it is closed and its token cleared.
		answerLogin(selection, true);
		answerLogin(selection, false);
		waitFor(() -> dialogOf(selection) != null);
		assertTrue(texts(dialogOf(selection).getView()).contains("Could not log in to Facebook. Please try again."));
		assertTrue(listed(selection).isEmpty());
	}

	@Test
	public void sideMenuLogInIsKeptForTheNextStartUntilLogOut() {
		config.setPhotoSources(Arrays.asList(new FacebookPhotoSource()));
		final ActivityFeaturedProducts first = startSdk();
		final TextView account = (TextView) ((ViewGroup) first.findViewById(R.id.layout_row_1)).getChildAt(0);
		assertEquals("Log in", account.getText().toString());
		account.performClick();
		answerLogin(first, true);
		answerLogin(first, true);
		waitFor(() -> dialogOf(first) != null);
		assertTrue(texts(dialogOf(first).getView()).contains("You are now logged in to Facebook."));
		assertEquals("Log out", account.getText().toString());

		// The next start restores the kept session.
		Session.setActiveSession(null);
		ActivityFeaturedProducts second = startSdk();
		TextView again = (TextView) ((ViewGroup) second.findViewById(R.id.layout_row_1)).getChildAt(0);
		assertEquals("Log out", again.getText().toString());
		again.performClick();
		assertEquals("Log in", again.getText().toString());
		// Logging out clears the kept session too, so a new source is not authorized either.
		assertFalse(new FacebookPhotoSource().isAuthorized(second));
	}
}
