/*
 * Drives the side menu's info rows and the help button through Robolectric, checking what each one
 * starts or shows. Each test opens the first SDK screen and clicks rows by label with
 * SideMenuTest.click. It then reads the activity or intent that was started, or the dialog that
 * was shown. Intents are checked by action and data only, not by resolving them.
 */
package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import unnamed.InformationDialog;

/** The info rows of the side menu, the About and How it works screens, and the help video. */
public class InfoScreensTest extends SdkTestBase {

	/**
	 * Toggling opens the side menu, so its rows can be clicked by their labels.
	 */
	private ActivityFeaturedProducts openMenu() {
		ActivityFeaturedProducts screen = startSdk();
		screen.toggle();
		return screen;
	}

	@Test
	public void aboutAndHowItWorksOpenFromTheirRowsAndCloseOnBack() {
		ActivityFeaturedProducts screen = openMenu();
		SideMenuTest.click(screen, "About");
		ActivityAbout about = next(screen);
		assertTrue(texts(about).contains("About Us"));
		about.findViewById(R.id.layout_back_button).performClick();
		assertTrue(about.isFinishing());

		SideMenuTest.click(screen, "How It Works");
		ActivityHowItWorks how = next(screen);
		assertTrue(texts(how).contains("1. Pick a product"));
		how.findViewById(R.id.layout_back_button).performClick();
		assertTrue(how.isFinishing());
	}

	@Test
	public void shareRateAndLikeSendTheirIntents() {
		// Both URLs are set before the menu opens, and the intents below must carry them back
		// unchanged.
		config.setGooglePlayRateUrl("market://details?id=com.example.host");
		config.setFacebookPageUrl("https://www.facebook.com/examplehost");
		ActivityFeaturedProducts screen = openMenu();
		SideMenuTest.click(screen, "Share App");
		// The started intent wraps the send intent under EXTRA_INTENT, as a chooser does, so the
		// send intent is taken out of it first.
		Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(screen.getString(R.string.share_app_text), share.getStringExtra(Intent.EXTRA_TEXT));

		SideMenuTest.click(screen, "Rate Our App");
		Intent rate = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.example.host", rate.getDataString());

		SideMenuTest.click(screen, "Like Us on Facebook");
		Intent like = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, like.getAction());
		assertEquals("https://www.facebook.com/examplehost", like.getDataString());
	}

	@Test
	public void pricingChartAndPastOrdersSayComingSoon() {
		ActivityFeaturedProducts screen = openMenu();
		for (String row : new String[] { "Pricing Chart", "Past Orders" }) {
			SideMenuTest.click(screen, row);
			// Idling the main looper lets the dialog show before dialogOf looks it up. The idle
			// after OK lets it close, so the next row finds only its own dialog.
			shadowOf(Looper.getMainLooper()).idle();
			InformationDialog dialog = (InformationDialog) dialogOf(screen);
			// The row label is the assertion message, so a failure names which row broke.
			assertTrue(row, texts(dialog.getDialog().getWindow().getDecorView()).contains(screen.getString(R.string.coming_soon)));
			dialog.getDialog().findViewById(R.id.button_ok).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void helpVideoPlaysThePlaceholderClipAndReturnsOkAtItsEnd() {
		config.setShowHelp(true);
		ActivityFeaturedProducts screen = startSdk();
		screen.findViewById(R.id.imageview_question_mark).performClick();
		// Peek leaves the started intent queued, so its request code and extra can be read before
		// the activity is opened.
		IntentForResult started = shadowOf(screen).peekNextStartedActivityForResult();
		assertEquals(56797, started.requestCode);
		String url = started.intent.getStringExtra("VIDEO_URL");
		assertEquals("android.resource://" + screen.getPackageName() + "/" + R.raw.help_first, url);

		ActivityAnimatedHelp help = next(screen);
		VideoView video = (VideoView) help.findViewById(R.id.animated_help);
		assertEquals(url, shadowOf(video).getVideoURIString());
		assertEquals(org.robolectric.shadows.ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
		// Calling the completion listener with a null player stands in for the clip reaching its
		// end.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertTrue(help.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(help).getResultCode());
	}
}
