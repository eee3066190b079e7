package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import org.junit.Test;

import print.io.photosource.defaultgenericimpl.DialogPhotoSourceLogin;
import print.io.photosource.impl.instagram.InstagramPhotoSource;
import print.io.photosource.impl.photobucket.PhotobucketPhotoSource;

/**
 * Photos from Instagram: OAuth 2.0 login on Instagram's page, the photo stream over all its pages,
 * picking, a token Instagram refuses (authorized again once), answers that are not Instagram's,
 * and a listing paused between its pages.
 */
public class InstagramTest extends PhotoServicesTestBase {

	/**
	 * Media URLs are this prefix and the media's index: the newest of 45 is "44.png".
	 */
	private static final String MEDIA = "https://scontent.cdninstagram.com/media/";

	private static InstagramPhotoSource instagram() {
		InstagramPhotoSource source = new InstagramPhotoSource();
		source.setClientId("instagram-host-client");
		source.setCallbackUri("http://localhost/instagram-callback");
		return source;
	}

	@Test
	public void logInListTheWholeStreamAndPick() {
		final ActivityImageUpload selection = openPhotoSelection(instagram());
		tapSource(selection, "Instagram");
		answerAuthorizePage(next(selection), true);
		// 45 media come in pages of 20, newest first, in one listing; the 2 videos are left out.
		waitFor(() -> listed(selection).size() == 43);
		assertEquals(MEDIA + "44.png", listed(selection).get(0));
		// Oldest last: index 0 sits at position 42.
		assertEquals(MEDIA + "0.png", listed(selection).get(42));
		// Media 30 is one of the videos and is not listed.
		assertFalse(listed(selection).contains(MEDIA + "30.png"));

		tap(selection, MEDIA + "7.png");
		selection.onClickNext(null);
		final ActivityCustomizeProduct customize = next(selection);
		waitFor(() -> customize.drawableCache.size() == 1);
	}

	@Test
	public void refusedTokenIsAuthorizedAgainOnce() {
		ActivityImageUpload first = openPhotoSelection(instagram());
		tapSource(first, "Instagram");
		answerAuthorizePage(next(first), true);
		waitFor(() -> listed(first).size() == 43);
		// From now on Instagram refuses the token the first login got.
		photoServices.instagram.expireTokens();

		// The next visit's listing is refused: Instagram's page opens again; a refusal there says so.
		final ActivityImageUpload second = openPhotoSelection(instagram());
		tapSource(second, "Instagram");
		// The user refuses on Instagram's page this time.
		answerAuthorizePage(next(second), false);
		waitFor(() -> dialogOf(second) != null);
		assertTrue(texts(dialogOf(second).getView()).contains("Something went wrong. Please try again."));
		assertTrue(listed(second).isEmpty());

		// Allowed, the listing is sent again with the new token.
		final ActivityImageUpload third = openPhotoSelection(instagram());
		tapSource(third, "Instagram");
		answerAuthorizePage(next(third), true);
		waitFor(() -> listed(third).size() == 43);
	}

	@Test
	public void aGatewaysErrorEndsTheListingWithTheRetryMessage() {
		ActivityImageUpload first = openPhotoSelection(instagram());
		tapSource(first, "Instagram");
		answerAuthorizePage(next(first), true);
		waitFor(() -> listed(first).size() == 43);
		// A gateway in front of Instagram answers for it: its HTML page, then a JSON error of its own.
		for (String error : new String[] { "<html><body>Bad gateway</body></html>", "{\"message\":\"Bad gateway\"}" }) {
			// Instagram's answers are replaced by this gateway body.
			photoServices.gatewayError = error;
			final ActivityImageUpload again = openPhotoSelection(instagram());
			// No authorize page here: the token from the first login is still used.
			tapSource(again, "Instagram");
			waitFor(() -> dialogOf(again) != null);
			assertTrue(texts(dialogOf(again).getView()).contains("Something went wrong. Please try again."));
			assertTrue(listed(again).isEmpty());
		}
	}

	@Test
	public void aListingPausedBetweenPagesEndsWithThePagesItHas() {
		// A second source is needed so another login can interrupt the listing.
		final ActivityImageUpload selection = openPhotoSelection(instagram(), new PhotobucketPhotoSource());
		tapSource(selection, "Instagram");
		answerAuthorizePage(next(selection), true);
		waitFor(() -> listed(selection).size() == 43);
		// Instagram's stream again, and at once Photobucket, whose login the user cancels.
		tapSource(selection, "Instagram");
		// Tapped at once, before the Instagram listing has all its pages.
		tapSource(selection, "Photobucket");
		String tag = DialogPhotoSourceLogin.class.getName();
		waitFor(() -> selection.getSupportFragmentManager().findFragmentByTag(tag) != null);
		Fragment login = selection.getSupportFragmentManager().findFragmentByTag(tag);
		login.getView().findViewById(R.id.button_cancel).performClick();
		// The listing ends with what it fetched so far, not empty.
		waitFor(() -> !listed(selection).isEmpty());
	}
}
