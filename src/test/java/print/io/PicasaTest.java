/*
 * Runs the Picasa source against the replacement photo services. answerAuthorizePage answers the
 * login activity's OAuth page, and the albums and photos are then read from the source's grid by
 * title or by image URL. picasa() builds a new source on each call, so isAuthorized on a new
 * instance reflects the stored login.
 */
package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;

import print.io.photosource.impl.picasa.PicasaPhotoSource;

/**
 * Photos from Picasa: OAuth 2.0 login on Google's page, albums and their photos, picking, the side
 * menu's account row, and a token Picasa refuses (forgotten, and the login asked again).
 */
public class PicasaTest extends PhotoServicesTestBase {

	/**
	 * The base of the image URLs the test server gives the Holidays album. Each photo's URL adds
	 * its position and its file name.
	 */
	private static final String HOLIDAYS = "https://lh3.googleusercontent.com/5890000000000000001/";

	private static PicasaPhotoSource picasa() {
		PicasaPhotoSource source = new PicasaPhotoSource();
		source.setClientId("picasa-host-client.apps.googleusercontent.com");
		// The redirect target that the login activity catches in its WebViewClient.
		source.setCallbackUri("http://localhost/picasa-callback");
		return source;
	}

	@Test
	public void logInBrowseAnAlbumAndPick() {
		final ActivityImageUpload selection = openPhotoSelection(picasa());
		tapSource(selection, "Picasa");
		answerAuthorizePage(next(selection), true);
		// The empty album is left out.
		waitFor(() -> listed(selection).contains("Garden"));
		assertEquals(Arrays.asList("Holidays", "Garden"), listed(selection));
		assertTrue(texts(dialogOf(selection).getView()).contains("Only photos from Picasa that can be printed are shown."));

		// The album's video is left out.
		tap(selection, "Holidays");
		waitFor(() -> listed(selection).size() == 3);
		// Position 2 is absent from the URLs: it is the video that is left out.
		assertEquals(Arrays.asList(HOLIDAYS + "0/blue.png", HOLIDAYS + "1/orange.png", HOLIDAYS + "3/green.png"), listed(selection));
		tap(selection, HOLIDAYS + "3/green.png");
		selection.onClickNext(null);
		final ActivityCustomizeProduct customize = next(selection);
		waitFor(() -> customize.drawableCache.size() == 1);
	}

	@Test
	public void refusedTokenIsForgottenAndTheLoginAskedAgain() {
		final ActivityImageUpload selection = openPhotoSelection(picasa());
		tapSource(selection, "Picasa");
		answerAuthorizePage(next(selection), true);
		waitFor(() -> listed(selection).contains("Garden"));
		// From here on the services refuse the stored token, so the next listing fails.
		photoServices.picasa.expireTokens();

		tap(selection, "Garden");
		// The refused token makes the screen start the login activity again. isAuthorized turning
		// false shows that the token was dropped.
		waitFor(() -> shadowOf(selection).peekNextStartedActivity() != null);
		assertFalse(picasa().isAuthorized(selection));
		answerAuthorizePage(next(selection), true);
		waitFor(() -> listed(selection).contains("Garden"));
		tap(selection, "Garden");
		// After the second login, the Garden album lists its two photos.
		waitFor(() -> listed(selection).size() == 2);
	}

	@Test
	public void sideMenuLogInAndLogOut() {
		config.setPhotoSources(Arrays.asList(picasa()));
		final ActivityFeaturedProducts first = startSdk();
		final TextView account = (TextView) ((ViewGroup) first.findViewById(R.id.layout_row_1)).getChildAt(0);
		assertEquals("Log in", account.getText().toString());
		account.performClick();
		answerAuthorizePage(next(first), true);
		waitFor(() -> dialogOf(first) != null);
		assertTrue(texts(dialogOf(first).getView()).contains("You are now logged in to Picasa."));
		assertEquals("Log out", account.getText().toString());
		account.performClick();
		assertEquals("Log in", account.getText().toString());
		assertFalse(picasa().isAuthorized(first));
	}
}
