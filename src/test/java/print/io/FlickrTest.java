package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import print.io.photosource.impl.flickr.Flickr;
import print.io.photosource.impl.flickr.FlickrPhotoSource;

/** Photos from Flickr: OAuth 1.0a login, photosets and the photostream, their pages, picking. */
public class FlickrTest extends PhotoServicesTestBase {

	/**
	 * Listed photo URLs are this prefix, a two-digit index and "_": the 65th photo starts with
	 * PHOTO + "64_".
	 */
	private static final String PHOTO = "http://farm1.staticflickr.com/7400/524000000";

	/**
	 * Each test gets a fresh source with the host's consumer key and secret.
	 */
	private static FlickrPhotoSource flickr() {
		FlickrPhotoSource source = new FlickrPhotoSource();
		source.setConsumerKey("flickr-host-key");
		source.setConsumerSecret("flickr-host-secret");
		return source;
	}

	@Test
	public void logInBrowseSetsPageThePhotostreamAndPick() {
		final ActivityImageUpload selection = openPhotoSelection(flickr());
		tapSource(selection, "Flickr");
		answerAuthorizePage(next(selection), true);
		// The client the login used signs with the access token from then on.
		waitFor(() -> listed(selection).contains("Garden"));
		assertEquals(Arrays.asList("Photostream", "Holidays", "Garden"), listed(selection));

		// 65 photos come in pages of 60: the next page loads once the grid's end shows.
		tap(selection, "Photostream");
		// The first page of 60 must be in before the grid can scroll to its end.
		waitFor(() -> listed(selection).size() >= 60);
		// Position 60 lies past the first page, so its end shows and page two (the last 5 of 65)
		// is asked for.
		grid(selection).setSelection(60);
		waitFor(() -> listed(selection).size() == 65);
		assertTrue(listed(selection).get(64).startsWith(PHOTO + "64_"));
		// Back leaves the photostream for the list of sets.
		selection.onBackPressed();
		waitFor(() -> listed(selection).contains("Garden"));

		tap(selection, "Holidays");
		waitFor(() -> listed(selection).size() == 5);
		// The third photo of the set is picked; its URL carries index 02.
		tap(selection, listed(selection).get(2));
		assertTrue(listed(selection).get(2).startsWith(PHOTO + "02_"));
		selection.onClickNext(null);
		final ActivityCustomizeProduct customize = next(selection);
		// The customize screen gets exactly the one picked photo.
		waitFor(() -> customize.drawableCache.size() == 1);
	}

	@Test
	public void failedListingSaysSoAndTheScreenStaysUsable() {
		final ActivityImageUpload selection = openPhotoSelection(flickr());
		tapSource(selection, "Flickr");
		answerAuthorizePage(next(selection), true);
		waitFor(() -> listed(selection).contains("Garden"));
		// From here the fake services fail every request.
		photoServices.down = true;
		tap(selection, "Holidays");
		waitFor(() -> dialogOf(selection) != null);
		assertTrue(texts(dialogOf(selection).getView()).contains("Something went wrong. Please try again."));
		assertTrue(listed(selection).isEmpty());
		// Once Flickr answers again, going back lists the sets again.
		photoServices.down = false;
		selection.onBackPressed();
		waitFor(() -> listed(selection).contains("Garden"));
	}

	@Test
	public void failedTokenExchangeEndsTheLoginAsFailed() {
		final ActivityImageUpload selection = openPhotoSelection(flickr());
		tapSource(selection, "Flickr");
		Flickr login = next(selection);
		waitForAuthorizePage(login);
		// Flickr cannot be reached once the user has allowed access.
		photoServices.down = true;
		answerAuthorizePage(login, true);
		waitFor(() -> dialogOf(selection) != null);
		// A failed token exchange finishes the login screen, not only the dialog.
		assertTrue(login.isFinishing());
		assertTrue(texts(dialogOf(selection).getView()).contains("Could not log in to Flickr. Please try again."));
	}

	@Test
	public void afterALogOutTheShownSetsAskForTheLoginAgain() {
		FlickrPhotoSource source = flickr();
		final ActivityImageUpload selection = openPhotoSelection(source);
		tapSource(selection, "Flickr");
		answerAuthorizePage(next(selection), true);
		waitFor(() -> listed(selection).contains("Garden"));
		// Logged out (as the side menu does it): opening a set that still shows fails, and the
		// login opens.
		source.logout(selection);
		tap(selection, "Holidays");
		waitFor(() -> dialogOf(selection) != null);
		assertTrue(texts(dialogOf(selection).getView()).contains("Something went wrong. Please try again."));
		assertTrue(listed(selection).isEmpty());
		// Logged in again, the sets list with the new login.
		final Flickr login = next(selection);
		answerAuthorizePage(login, true);
		// The login must have finished before back returns to the sets.
		waitFor(() -> login.isFinishing());
		selection.onBackPressed();
		waitFor(() -> listed(selection).contains("Garden"));
	}
}
