package print.io;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;

import backend.PhotoServicesServer;
import print.io.beans.Product;
import print.io.photosource.PhotoSource;
import print.io.photosource.defaultgenericimpl.items.Folder;
import print.io.photosource.defaultgenericimpl.items.Item;
import print.io.photosource.defaultgenericimpl.items.Photo;

/**
 * Base of the online photo sources' tests: starts the replacement of the photo services beside
 * the backend's, and drives the photo selection screen (sources, the grid of a source, the OAuth
 * page of a login).
 */
public abstract class PhotoServicesTestBase extends SdkTestBase {

	protected PhotoServicesServer photoServices;

	@Before
	public void startPhotoServices() throws Exception {
		// A server is started before every test and stopped after it.
		photoServices = PhotoServicesServer.start();
	}

	@After
	public void stopPhotoServices() {
		photoServices.stop();
	}

	/** Starts the SDK with the sources and opens photo selection for coasters (one photo). */
	protected ActivityImageUpload openPhotoSelection(PhotoSource... sources) {
		config.setPhotoSources(Arrays.asList(sources));
		// Coasters of type 1 take a single photo, so one pick fills the product.
		config.setCoastersType(1);
		ActivityFeaturedProducts screen = startSdk();
		screen.onClickToggleFeaturedAllProducts(null);
		GridView products = (GridView) screen.findViewById(R.id.gridview_product);
		for (int i = 0; i < products.getAdapter().getCount(); i++)
			if (((Product) products.getAdapter().getItem(i)).getName().equals("Coasters"))
				products.performItemClick(null, i, 0);
		final ActivityProductDetails details = next(screen);
		waitFor(() -> texts(details).contains("Coasters"));
		// Coasters open no dialog first, so the next activity is photo selection.
		details.onClickCreateIt(null);
		return next(details);
	}

	/** Taps the button of the source named so on the photo selection screen. */
	protected static void tapSource(Activity selection, String name) {
		ArrayList<View> found = new ArrayList<View>();
		selection.getWindow().getDecorView().findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
		// The source's text view sits inside its button, so the click goes to the parent.
		for (View text : found)
			if (text.getId() == R.id.textview_photo_text)
				((View) text.getParent()).performClick();
	}

	/** The source's grid on the photo selection screen, or null before a source shows. */
	protected static GridView grid(Activity selection) {
		ViewGroup preview = (ViewGroup) selection.findViewById(R.id.photosource_preview);
		return preview.getChildCount() == 0 ? null : (GridView) preview.getChildAt(0);
	}

	/** The titles of the folders and the image URLs of the photos the grid shows, in order. */
	protected static List<String> listed(Activity selection) {
		List<String> listed = new ArrayList<String>();
		GridView grid = grid(selection);
		// Without a grid, the list is empty.
		for (int i = 0; grid != null && i < grid.getAdapter().getCount(); i++) {
			Item item = (Item) grid.getAdapter().getItem(i);
			// Items that are neither folders nor photos are left out, so the list can be shorter
			// than the adapter.
			if (item instanceof Folder)
				listed.add(((Folder) item).getTitle());
			else if (item instanceof Photo)
				listed.add(((Photo) item).getImageUrl());
		}
		return listed;
	}

	/** Taps the grid cell of the folder with the title, or of the photo with the image URL. */
	protected static void tap(Activity selection, String titleOrUrl) {
		int position = listed(selection).indexOf(titleOrUrl);
		GridView grid = grid(selection);
		// Assumes all unlisted items come before the listed ones. For example, with 4 adapter
		// items and 3 listed, "Pets" at list index 1 is tapped at position 2. The title or URL
		// must be listed, or indexOf gives -1.
		grid.performItemClick(null, position + (grid.getAdapter().getCount() - listed(selection).size()), 0);
	}

	/**
	 * Plays the user's answer on the OAuth page the login activity shows: the page's redirect goes
	 * to the activity's WebViewClient, as in a browser.
	 */
	protected void answerAuthorizePage(final Activity login, boolean allow) {
		waitForAuthorizePage(login);
		// The login activity's content is a single WebView that shows the authorize page.
		WebView page = (WebView) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
		String url = shadowOf(page).getLastLoadedUrl();
		// The server builds the redirect a browser would follow after the user allows or denies.
		String redirect = allow ? photoServices.allow(url) : photoServices.deny(url);
		// The redirect goes to the activity's WebViewClient, just as a WebView would offer the
		// navigation.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect);
	}

	/** Waits until the login activity shows the service's authorize page. */
	protected static void waitForAuthorizePage(final Activity login) {
		waitFor(() -> login.findViewById(android.R.id.content) != null
				&& ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0) instanceof WebView);
	}
}
