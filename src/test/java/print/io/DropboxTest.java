package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import print.io.photosource.impl.dropbox.Dropbox;
import print.io.photosource.impl.dropbox.DropboxPhotoSource;

/** Photos from Dropbox: OAuth 1.0 login on the photo selection screen, folders, picking. */
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class DropboxTest extends PhotoServicesTestBase {

	private static final String FILES = "https://api-content.dropbox.com/1/files/dropbox";

	private DropboxPhotoSource dropbox(String secret) {
		DropboxPhotoSource source = new DropboxPhotoSource();
		source.setConsumerKey("dropbox-host-key");
		source.setConsumerSecret(secret);
		return source;
	}

	@Test
	public void logInBrowseAndPick() throws Exception {
		long t0 = System.currentTimeMillis();
		final ActivityImageUpload selection = openPhotoSelection(dropbox("dropbox-host-secret"));
		System.out.println("OPEN " + (System.currentTimeMillis() - t0));
		tapSource(selection, "Dropbox");
		answerAuthorizePage(next(selection), true);
		waitFor(() -> listed(selection).contains("Family"));
		System.out.println("ROOT " + listed(selection));
		tap(selection, "Holidays");
		waitFor(() -> listed(selection).size() == 3);
		System.out.println("HOLIDAYS " + listed(selection));
		selection.onBackPressed();
		waitFor(() -> listed(selection).contains("Family"));
		tap(selection, FILES + "/Red%20square.png");
		System.out.println("TEXTS " + texts(selection));
		selection.onClickNext(null);
		final ActivityCustomizeProduct customize = next(selection);
		waitFor(() -> customize.drawableCache.size() == 1);
		ScratchI10Test.shot(customize, "customize");
	}
}
