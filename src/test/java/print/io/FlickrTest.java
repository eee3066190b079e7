package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import print.io.photosource.impl.flickr.FlickrPhotoSource;

/** Photos from Flickr: OAuth 1.0a login on the photo selection screen, sets, the photostream's pages. */
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class FlickrTest extends PhotoServicesTestBase {

	private static FlickrPhotoSource flickr(String secret) {
		FlickrPhotoSource source = new FlickrPhotoSource();
		source.setConsumerKey("flickr-host-key");
		source.setConsumerSecret(secret);
		return source;
	}

	@Test
	public void logInBrowsePageAndPick() throws Exception {
		final ActivityImageUpload selection = openPhotoSelection(flickr("flickr-host-secret"));
		tapSource(selection, "Flickr");
		answerAuthorizePage(next(selection), true);
		waitFor(() -> listed(selection).contains("Garden"));
		System.out.println("ROOT " + listed(selection));
		ScratchI10Test.shot(selection, "flickr-root");
		tap(selection, "Photostream");
		waitFor(() -> listed(selection).size() == 60);
		grid(selection).setSelection(60);
		waitFor(() -> listed(selection).size() == 65);
		System.out.println("STREAM " + listed(selection).subList(58, 65));
		selection.onBackPressed();
		waitFor(() -> listed(selection).contains("Garden"));
		tap(selection, "Holidays");
		waitFor(() -> listed(selection).size() == 5);
		System.out.println("HOLIDAYS " + listed(selection));
		ScratchI10Test.shot(selection, "flickr-holidays");
		tap(selection, listed(selection).get(2));
		selection.onClickNext(null);
		final ActivityCustomizeProduct customize = next(selection);
		waitFor(() -> customize.drawableCache.size() == 1);
		ScratchI10Test.shot(customize, "flickr-customize");
	}
}
