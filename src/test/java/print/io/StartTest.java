/*
 * Drives the SDK's splash screen under Robolectric and checks where it leads: to the
 * featured-products screen; nowhere, with a toast, when no API URL is set; or, for a live
 * application, through a version check answered by the test server. Each test sets the base
 * class's shared config and server before it builds the splash. liveSplash turns the live check on
 * and waits for its first visible outcome. The version tests set the server's version fields, or
 * stop the server, to choose between the upgrade panel, the forced-exit panel, no prompt and the
 * retry dialog.
 */
package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.bugsense.trace.BugSenseHandler;

import unnamed.InformationDialog;

/** The start: splash, the version check of live apps, then the first screen. */
public class StartTest extends SdkTestBase {

	@Test
	public void splashStartsBugSenseSessionAndOpensCatalogue() {
		// The BugSense stub only records the key passed to initAndStartSession, so the assertion
		// below can read it back with getSessionKey.
		config.setBugSenseKey("host-bugsense-key");
		ActivityFeaturedProducts screen = startSdk();
		assertEquals("host-bugsense-key", BugSenseHandler.getSessionKey());
		assertTrue(texts(screen).contains("Canvas Wraps"));
	}

	@Test
	public void startWithoutApiUrlKeepsSplashAndSaysWhy() {
		config.setApiUrl(null);
		Activity splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
		// Runs every task posted on the main looper up to three seconds ahead, so any delayed
		// start the splash schedules would already have happened before the checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertFalse(splash.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("API URL"));
	}

	/**
	 * The config changes go in before buildActivity(...).setup(), which runs the splash's create,
	 * start and resume in one call.
	 */
	private FragmentActivity liveSplash() {
		config.setLiveApplication(true);
		config.setGooglePlayAppUrl("market://details?id=com.example.host");
		final FragmentActivity splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
		// Stops waiting at whichever outcome of the version check appears first: the upgrade
		// panel, a started screen or a dialog. peekNextStartedActivity leaves the started intent
		// in the queue for the test to take.
		waitFor(() -> splash.findViewById(R.id.layout_dialog).getVisibility() == View.VISIBLE
				|| shadowOf(splash).peekNextStartedActivity() != null
				|| dialogOf(splash) != null);
		return splash;
	}

	@Test
	public void newerVersionOffersUpgradeThenStartsOnLater() {
		// The server's version fields must be set before liveSplash, because liveSplash returns
		// only once the check has produced its outcome.
		server.versionNumber = 7;
		server.versionName = "3.0.0";
		FragmentActivity splash = liveSplash();
		assertTrue(((TextView) splash.findViewById(R.id.textview_upgrade_to)).getText().toString().contains("3.0.0"));
		assertEquals(splash.getString(R.string.later), ((Button) splash.findViewById(R.id.button_no)).getText().toString());

		splash.findViewById(R.id.button_yes).performClick();
		// getNextStartedActivity removes the store intent from Robolectric's queue, so
		// next(splash) afterwards sees only what the later button starts.
		Intent store = shadowOf(splash).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.example.host", store.getDataString());

		splash.findViewById(R.id.button_no).performClick();
		assertTrue(next(splash) instanceof ActivityFeaturedProducts);
	}

	@Test
	public void forcedUpgradeExitsOnNo() {
		server.versionNumber = 7;
		server.forceUpgrade = true;
		FragmentActivity splash = liveSplash();
		assertEquals(splash.getString(R.string.exit), ((Button) splash.findViewById(R.id.button_no)).getText().toString());
		splash.findViewById(R.id.button_no).performClick();
		assertTrue(splash.isFinishing());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void currentVersionStartsWithoutPrompt() {
		FragmentActivity splash = liveSplash();
		assertEquals(View.GONE, splash.findViewById(R.id.layout_dialog).getVisibility());
		assertTrue(next(splash) instanceof ActivityFeaturedProducts);
	}

	@Test
	public void failedVersionCheckShowsRetryDialogThatClosesSplash() {
		// With the server stopped the version request fails, which is the case that yields the
		// retry dialog.
		server.stop();
		FragmentActivity splash = liveSplash();
		InformationDialog dialog = (InformationDialog) dialogOf(splash);
		assertNotNull(dialog);
		assertNull(shadowOf(splash).getNextStartedActivity());
		dialog.getDialog().findViewById(R.id.button_ok).performClick();
		// The OK click may post its work, so the looper is idled before isFinishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(splash.isFinishing());
	}
}
