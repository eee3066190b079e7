import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;
import backend.PhotoServicesServer;
import print.io.ActivitySplash;
import print.io.PIO;
import print.io.PIOConfig;
import print.io.photosource.PhotoSource;
import print.io.photosource.impl.dropbox.DropboxPhotoSource;
import print.io.photosource.impl.flickr.FlickrPhotoSource;
import print.io.photosource.impl.photobucket.PhotobucketPhotoSource;
import print.io.photosource.impl.preselected.PreselectedPhotoSource;
import print.io.piopublic.SideMenuButton;
import print.io.piopublic.SideMenuInfoButton;

/**
 * An example host app. It starts the backend replacement and the photo services', configures the
 * SDK as a host app does, launches the splash under Robolectric, and runs until the SDK's first
 * screen shows; then it prints that screen's class and visible texts and writes it to
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostApp {

	@Test
	public void start() throws Exception {
		// Both servers start before the config is built, because the API URL and recipe id are
		// read from the backend server.
		BackendServer server = BackendServer.start();
		// The online photo services' replacement, which the SDK reaches by the services' own names.
		PhotoServicesServer photoServices = PhotoServicesServer.start();
		try {
			PIOConfig config = new PIOConfig();
			config.setApiUrl(server.getApiUrl());
			config.setRecipeID(server.recipeId);
			config.setSplashScreenEnabled(true);
			config.setSideMenuEnabled(true);
			config.setSideMenuButtonsTop(Arrays.asList(SideMenuButton.SEARCH_BAR, SideMenuButton.FEATURED_PRODUCTS,
					SideMenuButton.PRODUCTS, SideMenuButton.VIEW_CART, SideMenuButton.HELP, SideMenuButton.EMAIL_SUPPORT));
			config.setSideMenuInfoButtons(Arrays.asList(SideMenuInfoButton.ABOUT, SideMenuInfoButton.HOW_IT_WORKS,
					SideMenuInfoButton.SHARE_APP, SideMenuInfoButton.RATE_APP));
			config.setSupportEmail("support@example.com");
			// The host's own photos (files it ships in example/photos), offered by the preselected
			// source, which the photo selection screen opens by itself.
			List<String> photos = new ArrayList<String>();
			for (String name : new String[] { "beach", "sunset", "meadow" })
				photos.add(new File("example/photos/" + name + ".png").getAbsolutePath());
			config.setImageUris(photos);
			PreselectedPhotoSource preselected = new PreselectedPhotoSource();
			// Online sources, with the keys the host app got from each service.
			DropboxPhotoSource dropbox = new DropboxPhotoSource();
			dropbox.setConsumerKey("dropbox-host-key");
			dropbox.setConsumerSecret("dropbox-host-secret");
			FlickrPhotoSource flickr = new FlickrPhotoSource();
			flickr.setConsumerKey("flickr-host-key");
			flickr.setConsumerSecret("flickr-host-secret");
			PhotobucketPhotoSource photobucket = new PhotobucketPhotoSource();
			photobucket.setClientId("photobucket-host-client");
			photobucket.setClientSecret("photobucket-host-secret");
			config.setPhotoSources(Arrays.<PhotoSource>asList(preselected, dropbox, flickr, photobucket));
			config.setDefaultPhotoSource(preselected);
			// The config is set before the splash is built, because the SDK screens read
			// PIO.getConfig(). Without it they would get a default config with no API URL.
			PIO.setConfig(config);

			// setup() runs the splash through create, start and resume, so its timeout is posted.
			Activity splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
			Activity screen = splash;
			// This is a wall-clock cap of 20 seconds. When it passes, the loop ends and the screen
			// reached so far is printed and drawn anyway.
			long end = System.currentTimeMillis() + 20000;
			// The splash starts the first screen after its timeout; the screen then loads its
			// products on background threads and shows them on the main thread.
			while (System.currentTimeMillis() < end) {
				// This advances Robolectric's main-looper clock by 100 ms. That lets the splash's
				// delayed start, and work posted by background threads, run.
				shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
				// Robolectric records started activities instead of launching them, so each one is
				// taken off the queue and built by hand. This follows the chain of screens.
				Intent next = shadowOf(screen).getNextStartedActivity();
				if (next != null)
					screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
				// More than 8 visible texts are taken as a sign that the first screen has loaded
				// its products. The splash never ends the loop.
				if (screen != splash && visibleTexts(screen.getWindow().getDecorView()).size() > 8)
					break;
				// This is a real sleep, so the background threads make progress; idleFor only
				// moves the looper clock.
				Thread.sleep(50);
			}
			// Runs anything posted after the last check, before reading and drawing the screen.
			shadowOf(Looper.getMainLooper()).idle();

			View root = screen.getWindow().getDecorView();
			System.out.println("Showing: " + screen.getClass().getName());
			for (String text : visibleTexts(root))
				System.out.println("  " + text);
			// Without a measure and layout at a fixed 1080x1920, the views would draw at zero
			// size.
			root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 1080, 1920);
			Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File png = new File("target/start-screen.png");
			// Throws if the target directory does not exist.
			FileOutputStream out = new FileOutputStream(png);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("Screen written to " + png.getAbsolutePath());
		} finally {
			photoServices.stop();
			server.stop();
		}
	}

	/**
	 * Depth-first, with a parent before its children. An INVISIBLE or GONE view hides its whole
	 * subtree, and empty texts are left out.
	 */
	private static List<String> visibleTexts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view.getVisibility() != View.VISIBLE)
			return texts;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
		return texts;
	}
}
