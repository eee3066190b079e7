/*
 * Drives the side menu's country and currency rows against the test backend. Each test starts the
 * first screen and opens a picker through openPicker. It then acts on the picker's list and hands
 * the result back with returnTo, which pauses and resumes the first screen around the result as
 * Android orders those calls. countryList also closes the question the country picker shows on
 * opening before the list is used. The later tests change the server's user country or recipe id,
 * or the config's codes, to check which choice wins on a second start and when the countries or
 * currencies calls fail.
 */
package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import print.io.beans.Country;
import print.io.beans.Currency;
import print.io.imageloader.MyImageView;
import unnamed.AppUtils;
import unnamed.ConnectionErrorDialog;

/** The country and currency rows of the side menu, their picker screens, and the saved choice. */
public class CountryCurrencyTest extends SdkTestBase {

	/** Opens the picker from the menu row, as the first screen does, checking the request code. */
	static <T extends ActivitySideMenu> T openPicker(ActivityFeaturedProducts screen, int rowId, int requestCode) {
		// The rows sit in the sliding menu, so it is opened first. Peeking reads the started
		// request without taking it off the queue, so next(screen) below can still take it.
		screen.toggle();
		screen.findViewById(rowId).performClick();
		IntentForResult started = shadowOf(screen).peekNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		// Pausing the first screen matches the lifecycle while the picker is in front; returnTo
		// resumes it afterwards.
		new Instrumentation().callActivityOnPause(screen);
		return next(screen);
	}

	/** Hands the picker's result back to the first screen and resumes it, as Android does. */
	static void returnTo(ActivityFeaturedProducts screen, Activity picker) {
		// A picker that has not finished, or finished with anything but RESULT_OK, fails here
		// instead of handing on a result.
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// The result data is null, so whatever the first screen shows afterwards cannot come from
		// the returned intent.
		shadowOf(screen).receiveResult(picker.getIntent(), Activity.RESULT_OK, null);
		// The result is delivered before onResume, the order Android uses.
		new Instrumentation().callActivityOnResume(screen);
	}

	/** Waits for the country list and answers "Change" to the "keep shipping to" question. */
	static ListView countryList(ActivityCountry picker) {
		final ListView list = (ListView) picker.findViewById(R.id.listview_choose_country);
		// Both the adapter and the dialog must exist before the tap, since the dialog is shown on
		// opening; its no button then closes it so the list can be tapped.
		waitFor(() -> list.getAdapter() != null && dialogOf(picker) != null);
		((DialogFragment) dialogOf(picker)).getDialog().findViewById(R.id.button_no).performClick();
		return list;
	}

	/**
	 * Every item is cast to Country, so this only fits the country list's adapter; names come back
	 * in adapter order.
	 */
	static List<String> names(ListAdapter adapter) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			names.add(((Country) adapter.getItem(i)).getName());
		return names;
	}

	/**
	 * Tests match this text by containment of the upper-case country name, such as GERMANY.
	 */
	private static String shippingTo(ActivityFeaturedProducts screen) {
		return ((TextView) screen.findViewById(R.id.textview_country_drop_down)).getText().toString();
	}

	@Test
	public void countryRowChoosesSearchedCountryAndItsCurrency() {
		ActivityFeaturedProducts screen = startSdk();
		ActivityCountry picker = openPicker(screen, R.id.layout_change_country, 49156);
		final ListView list = countryList(picker);
		List<String> names = names(list.getAdapter());
		// Seven countries in the backend data, already in order: sorting a copy by natural String
		// order must give the same list.
		assertEquals(7, names.size());
		List<String> sorted = new ArrayList<String>(names);
		sorted.sort(null);
		assertEquals(sorted, names);

		((EditText) picker.findViewById(R.id.edittext_search)).setText("germ");
		// The wait lets the filter apply after the text change; "germ" must leave exactly one
		// entry.
		waitFor(() -> list.getAdapter().getCount() == 1);
		// Kept before the click so its flag URL can be compared with the first screen's image
		// afterwards.
		Country germany = (Country) list.getAdapter().getItem(0);
		shadowOf(list).performItemClick(0);
		// Choosing a country also chooses its currency: Germany brings EUR.
		assertEquals("DE", picker.getCountry().getCode());
		assertEquals("EUR", picker.getCurrency().getCode());

		returnTo(screen, picker);
		// The menu opened in openPicker must be closed again once the choice is back.
		assertFalse(screen.getSlidingMenu().isMenuShowing());
		// Both the row text and some price text with the euro sign are awaited before the flag and
		// currency row are checked.
		waitFor(() -> shippingTo(screen).contains("GERMANY") && texts(screen).stream().anyMatch(t -> t.contains("€")));
		assertEquals(germany.getFlagUrl(), ((MyImageView) screen.findViewById(R.id.image_view_country)).getUrl());
		assertEquals("€", ((TextView) screen.findViewById(R.id.text_view_change_currency)).getText().toString());
	}

	@Test
	public void countryChangeWithItemsInCartAsksFirst() throws Exception {
		// With an item already in the cart, every country tap asks for confirmation first.
		CartTest.addToCart(this, 22, "MOUSEPAD", 1);
		ActivityFeaturedProducts screen = startSdk();
		ActivityCountry picker = openPicker(screen, R.id.layout_change_country, 49156);
		ListView list = countryList(picker);

		// Canada is found by name, so the test does not depend on its position in the list.
		shadowOf(list).performItemClick(names(list.getAdapter()).indexOf("Canada"));
		// Idling the main looper lets the dialog fragment show so dialogOf can find it.
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment question = (DialogFragment) dialogOf(picker);
		assertTrue(texts(question.getDialog().getWindow().getDecorView()).contains(picker.getString(R.string.change_country_notification)));
		// Refusing leaves the picker open and the country at the starting US.
		question.getDialog().findViewById(R.id.button_no).performClick();
		assertFalse(picker.isFinishing());
		assertEquals("US", picker.getCountry().getCode());
		// The refused country, tapped again, asks again.
		shadowOf(list).performItemClick(names(list.getAdapter()).indexOf("Canada"));
		shadowOf(Looper.getMainLooper()).idle();
		((DialogFragment) dialogOf(picker)).getDialog().findViewById(R.id.button_no).performClick();
		assertFalse(picker.isFinishing());
		assertEquals("US", picker.getCountry().getCode());

		// Accepting is the only path here that changes the country, to DE, and the choice then
		// reaches the first screen.
		shadowOf(list).performItemClick(names(list.getAdapter()).indexOf("Germany"));
		shadowOf(Looper.getMainLooper()).idle();
		((DialogFragment) dialogOf(picker)).getDialog().findViewById(R.id.button_yes).performClick();
		assertEquals("DE", picker.getCountry().getCode());
		returnTo(screen, picker);
		waitFor(() -> shippingTo(screen).contains("GERMANY"));
	}

	@Test
	public void currencyRowChoosesCurrencyAndPricesFollow() {
		ActivityFeaturedProducts screen = startSdk();
		// The starting currency shows as the dollar sign.
		assertEquals("$", ((TextView) screen.findViewById(R.id.text_view_change_currency)).getText().toString());
		ActivityCurrency picker = openPicker(screen, R.id.layout_change_currency, 49155);
		final ListView list = (ListView) picker.findViewById(R.id.listview_choose_currency);
		waitFor(() -> list.getAdapter() != null);
		// The loop keeps the last index whose code is GBP.
		int pound = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((Currency) list.getAdapter().getItem(i)).getCode().equals("GBP"))
				pound = i;
		shadowOf(list).performItemClick(pound);

		returnTo(screen, picker);
		assertFalse(screen.getSlidingMenu().isMenuShowing());
		waitFor(() -> texts(screen).stream().anyMatch(t -> t.contains("£")));
		// Once pounds show, no text on the screen may still contain a dollar sign.
		assertFalse(texts(screen).stream().anyMatch(t -> t.contains("$")));
		// The country stays.
		assertTrue(shippingTo(screen).contains("UNITED STATES"));
	}

	@Test
	public void firstStartTakesUserInfoAndSecondStartKeepsTheSavedChoice() {
		// The backend reports the user's country as GB on this first start.
		server.userCountryCode = "GB";
		ActivityFeaturedProducts screen = startSdk();
		waitFor(() -> shippingTo(screen).contains("UNITED KINGDOM"));
		assertEquals("£", ((TextView) screen.findViewById(R.id.text_view_change_currency)).getText().toString());

		// A new start of the host: a fresh config, the preferences stay; the user has moved.
		server.userCountryCode = "SE";
		// With the config codes cleared, the second start has the saved preferences and the
		// server's new answer, SE; the checks below require the saved GB to win.
		config.setCountryCode(null);
		config.setCurrencyCode(null);
		ActivityFeaturedProducts second = startSdk();
		assertTrue(shippingTo(second).contains("UNITED KINGDOM"));
		assertEquals("GB", second.getCountry().getCode());
		assertEquals("GBP", second.getCurrency().getCode());
		// The COUNTRY preference holds text containing the chosen code.
		assertTrue(AppUtils.getAppPreferences(second).getString("COUNTRY", "").contains("GB"));
	}

	@Test
	public void failedCountriesAndCurrenciesCallsKeepTheSavedChoice() {
		// Seeds the saved choice as JSON before any screen starts; commit writes it at once.
		AppUtils.getAppPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("COUNTRY", "{\"Code\":\"US\",\"Name\":\"United States\",\"CurrencyCode\":\"USD\"}")
				.putString("CURRENCY", "{\"Code\":\"USD\",\"Name\":\"US Dollar\",\"Format\":\"${1}\"}").commit();
		// The config codes differ from the saved ones and the revoked id makes the backend refuse
		// the calls, so only the saved US and USD can survive.
		config.setCountryCode("CA");
		config.setCurrencyCode("EUR");
		server.recipeId = "revoked";
		// An exception on a request thread would end an app's process.
		List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
		// The previous handler is kept so the finally block can restore it for later tests.
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			// Built directly, and awaitLoaderThread waits for background loading to end before the
			// checks.
			ActivityFeaturedProducts screen = Robolectric.buildActivity(ActivityFeaturedProducts.class).setup().get();
			screen.awaitLoaderThread();
			// Any uncaught exception on another thread during loading is recorded and fails this
			// comparison with the empty list.
			assertEquals(List.of(), crashes);
			assertEquals("US", screen.getCountry().getCode());
			assertEquals("USD", screen.getCurrency().getCode());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
	}

	@Test
	public void failedCountriesCallOffersRetryThatLoadsTheList() {
		ActivityFeaturedProducts screen = startSdk();
		// The working id is kept so it can be put back before the retry.
		String key = server.recipeId;
		server.recipeId = "changed";
		ActivityCountry picker = openPicker(screen, R.id.layout_change_country, 49156);
		// With the changed id the countries call fails and the picker shows ConnectionErrorDialog.
		waitFor(() -> dialogOf(picker) instanceof ConnectionErrorDialog);
		final ListView list = (ListView) picker.findViewById(R.id.listview_choose_country);
		// After the failure no adapter is set and the country stays US.
		assertEquals(null, list.getAdapter());
		assertEquals("US", picker.getCountry().getCode());

		// Restoring the id before Retry lets the second request fill all seven countries.
		server.recipeId = key;
		((ConnectionErrorDialog) dialogOf(picker)).getDialog().findViewById(R.id.button_retry).performClick();
		waitFor(() -> list.getAdapter() != null);
		assertEquals(7, list.getAdapter().getCount());
	}
}
