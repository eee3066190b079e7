package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import print.io.photosource.impl.instagram.InstagramPhotoSource;

/**
 * Photos from Instagram: OAuth 2.0 login on Instagram's page, the photo stream over all its pages,
 * picking, and a token Instagram refuses (authorized again once).
 */
public class InstagramTest extends PhotoServicesTestBase {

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
		assertEquals(MEDIA + "0.png", listed(selection).get(42));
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
		photoServices.instagram.expireTokens();

		// The next visit's listing is refused: Instagram's page opens again; a refusal there says so.
		final ActivityImageUpload second = openPhotoSelection(instagram());
		tapSource(second, "Instagram");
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
}
