package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;

import print.io.photosource.impl.dropbox.Dropbox;
import print.io.photosource.impl.dropbox.DropboxPhotoSource;

/**
 * Photos from Dropbox: OAuth 1.0 login from the photo selection screen, folders, picking, names
 * with any characters, and logins that fail or are cancelled (also one a download asks for).
 */
public class DropboxTest extends PhotoServicesTestBase {

	/**
	 * Files are listed by their full content URL under this prefix, with the path escaped; folders
	 * are listed by name only.
	 */
	private static final String FILES = "https://api-content.dropbox.com/1/files/dropbox";

	/**
	 * Each call gives a new source with the host's consumer key and secret, so a test can hand the
	 * configuration a source that holds no login.
	 */
	private static DropboxPhotoSource dropbox() {
		DropboxPhotoSource source = new DropboxPhotoSource();
		source.setConsumerKey("dropbox-host-key");
		source.setConsumerSecret("dropbox-host-secret");
		return source;
	}

	@Test
	public void logInBrowseFoldersAndPickAPhotoForTheProduct() {
		final ActivityImageUpload selection = openPhotoSelection(dropbox());
		tapSource(selection, "Dropbox");
		answerAuthorizePage(next(selection), true);
		// Every call after the login is signed with the access token the login kept.
		waitFor(() -> listed(selection).contains("Family"));
		assertEquals(Arrays.asList("Holidays", "Family", FILES + "/Red%20square.png"), listed(selection));
		assertTrue(texts(dialogOf(selection).getView()).contains("Only photos from Dropbox that can be printed are shown."));

		// Inside a folder: its images only (not its text file), by paths escaped for the URL.
		tap(selection, "Holidays");
		waitFor(() -> listed(selection).size() == 3);
		// Escaping example: "Sunset [1].png" becomes "Sunset%20%5B1%5D.png", with the space as %20
		// and the brackets as %5B and %5D.
		assertEquals(Arrays.asList(FILES + "/Holidays/Beach.png", FILES + "/Holidays/Sunset%20%5B1%5D.png",
				FILES + "/Holidays/Forest%20walk.png"), listed(selection));
		// Back returns to the top folder, which is listed again, so the test waits before tapping
		// its file.
		selection.onBackPressed();
		waitFor(() -> listed(selection).contains("Family"));

		tap(selection, FILES + "/Red%20square.png");
		selection.onClickNext(null);
		final ActivityCustomizeProduct customize = next(selection);
		// The photo is downloaded through a signed URL and shown in the photo strip.
		waitFor(() -> customize.drawableCache.size() == 1);
	}

	@Test
	public void refusedLoginSaysSoAndTheScreenStaysUsable() {
		final ActivityImageUpload selection = openPhotoSelection(dropbox());
		tapSource(selection, "Dropbox");
		Dropbox login = next(selection);
		answerAuthorizePage(login, false);
		assertTrue(login.isFinishing());
		waitFor(() -> dialogOf(selection) != null);
		assertTrue(texts(dialogOf(selection).getView()).contains("Could not log in to Dropbox. Please try again."));
		assertTrue(listed(selection).isEmpty());

		// The user may try again and allow this time.
		dialogOf(selection).getView().findViewById(R.id.button_ok).performClick();
		tapSource(selection, "Dropbox");
		answerAuthorizePage(next(selection), true);
		waitFor(() -> listed(selection).contains("Holidays"));
	}

	@Test
	public void failedTokenExchangeEndsTheLoginAsFailed() {
		final ActivityImageUpload selection = openPhotoSelection(dropbox());
		tapSource(selection, "Dropbox");
		Dropbox login = next(selection);
		waitForAuthorizePage(login);
		// Dropbox cannot be reached once the user has allowed access.
		photoServices.down = true;
		answerAuthorizePage(login, true);
		waitFor(() -> dialogOf(selection) != null);
		assertTrue(login.isFinishing());
		assertTrue(texts(dialogOf(selection).getView()).contains("Could not log in to Dropbox. Please try again."));
	}

	@Test
	public void namesWithAnyCharactersListAndDownload() {
		final ActivityImageUpload selection = openPhotoSelection(dropbox());
		tapSource(selection, "Dropbox");
		answerAuthorizePage(next(selection), true);
		waitFor(() -> listed(selection).contains("Family"));
		tap(selection, "Family");
		waitFor(() -> listed(selection).contains("Portraits"));
		// The ë is escaped as its two UTF-8 bytes (%C3%AB), the space as %20 and the # as %23,
		// while the apostrophe stays as it is.
		String party = FILES + "/Family/Zo%C3%AB's%20party%20%232.png";
		assertTrue(listed(selection).contains(party));
		tap(selection, party);
		selection.onClickNext(null);
		final ActivityCustomizeProduct customize = next(selection);
		waitFor(() -> customize.drawableCache.size() == 1);
	}

	@Test
	public void downloadThatNeedsALoginEndsWhenTheUserBacksOut() throws Exception {
		DropboxPhotoSource source = dropbox();
		final ActivityImageUpload selection = openPhotoSelection(source);
		tapSource(selection, "Dropbox");
		answerAuthorizePage(next(selection), true);
		waitFor(() -> listed(selection).contains("Family"));
		tap(selection, FILES + "/Red%20square.png");
		// The user logs out; then the app runs in a new process, as after Android ended it: no
		// Dropbox session is left in memory, and the host sets its sources again.
		source.logout(selection);
		// The session is a private static field, so it is cleared by reflection with a null
		// target. Renaming it makes this throw NoSuchFieldException.
		Field session = Dropbox.class.getDeclaredField("session");
		session.setAccessible(true);
		session.set(null, null);
		config.setPhotoSources(Arrays.asList(dropbox()));

		// The download asks for the login, and once more on its retry; the user backs out of both.
		selection.onClickNext(null);
		final ActivityCustomizeProduct customize = next(selection);
		// The first login screen comes from the download and the second from its retry; backing
		// out of both ends the download as failed.
		next(customize).onBackPressed();
		next(customize).onBackPressed();
		waitFor(() -> dialogOf(customize) != null);
		assertTrue(texts(dialogOf(customize).getView()).contains("Some photos could not be downloaded."));
	}
}
