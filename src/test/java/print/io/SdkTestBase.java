package print.io;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import print.io.superactivities.SuperActivityCustomizeProduct;
import unnamed.AddressService;
import unnamed.CartHolder;
import unnamed.CartManager;

/**
 * Starts the backend replacement and a host config for each test, and drives screens the way
 * Android would: started intents are turned into activities, and the main looper runs while
 * background requests finish.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

	protected BackendServer server;
	protected PIOConfig config;

	@Before
	public void startBackend() {
		// The server must start first, because the config takes its URL and key from it.
		server = BackendServer.start();
		config = new PIOConfig();
		config.setApiUrl(server.getApiUrl());
		// The key is copied here once, so a test that changes server.recipeId later makes the
		// backend refuse the key the SDK sends.
		config.setRecipeID(server.recipeId);
		config.setSideMenuEnabled(true);
		// The config is set before any screen starts, and is cleared again in stopBackend.
		PIO.setConfig(config);
		// The address cache is static and would otherwise carry addresses into the next test.
		AddressService.clearCache();
		resetProcessState();
	}

	/**
	 * The SDK keeps the cart and the customize session in statics, as in one app process: each
	 * test starts and ends without them.
	 */
	private static void resetProcessState() {
		CartManager.get(RuntimeEnvironment.getApplication()).clear();
		CartHolder.clear();
		try {
			// The field is private and static, hence setAccessible and get(null). If it is
			// renamed, every test fails here with a RuntimeException.
			Field session = SuperActivityCustomizeProduct.class.getDeclaredField("sessionState");
			session.setAccessible(true);
			((SuperActivityCustomizeProduct.SessionState) session.get(null)).endSession();
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	@After
	public void stopBackend() throws InterruptedException {
		// The SDK's background requests end while the backend still answers, so that none of
		// them reports into the next test.
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getName().startsWith("Thread-") && thread != Thread.currentThread())
				thread.join(5000);
		// Delivers the results the joined threads posted before the backend goes away.
		shadowOf(Looper.getMainLooper()).idle();
		server.stop();
		PIO.setConfig(null);
		// Reset again so that nothing from this test survives into the next one's setup.
		resetProcessState();
	}

	/** Runs the main looper, with background threads going on, until the condition holds. */
	protected static void waitFor(Callable<Boolean> condition) {
		// 15 seconds in all. Each round runs 50 ms of looper time, then sleeps 20 ms of real time
		// so that background threads can finish.
		long end = System.currentTimeMillis() + 15000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end)
					throw new AssertionError("Timed out waiting");
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// A last idle, so that work posted by whatever made the condition true is also done.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Creates, starts and resumes the activity that the intent names. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T launch(Intent intent) {
		try {
			// The intent must name its component explicitly. An implicit one has none and fails
			// here.
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Waits for the next activity that the given one starts, and launches it. */
	protected static <T extends Activity> T next(final Activity from) {
		final Intent[] started = new Intent[1];
		// getNextStartedActivity removes the intent, so each started activity is launched only
		// once.
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		return launch(started[0]);
	}

	/**
	 * Starts the SDK as a host does: the splash, then the first screen once its products show and
	 * the cart's prices, which it loads again with them, are in.
	 */
	protected ActivityFeaturedProducts startSdk() {
		Activity splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
		final ActivityFeaturedProducts screen = next(splash);
		// The first screen reloads the cart's prices along with its products, so the test also
		// waits for that to finish.
		waitFor(() -> texts(screen).contains("Phone Cases") && !CartHolder.isLoading());
		return screen;
	}

	/** The dialog that DialogUtils shows on the activity (tagged with its class name), or null. */
	protected static android.support.v4.app.Fragment dialogOf(android.support.v4.app.FragmentActivity activity) {
		// Returns null when no dialog is showing.
		return activity.getSupportFragmentManager().findFragmentByTag(activity.getClass().getName());
	}

	/** The texts of the visible text views below the activity's window. */
	protected static List<String> texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	protected static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// Views that are not visible are skipped along with all their children, and empty texts
		// are never added.
		if (view.getVisibility() != View.VISIBLE)
			return texts;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return texts;
	}
}
