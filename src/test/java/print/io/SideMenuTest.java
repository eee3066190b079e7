/*
 * Checks the first screen's side menu against the backend replacement, each test setting any
 * config it needs before starting the SDK through startSdk(). Menu rows are found by their exact
 * text in a depth-first walk of the window's views and clicked through their nearest clickable
 * ancestor. The tests then read view state on the same screen or the intent it starts next. Cart
 * tests first put entries in through CartTest, and the expiry test also rewrites the saved cart in
 * the app preferences and listens for the SDK's local broadcasts.
 */
package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.slidingmenu.lib.SlidingMenu;

import print.io.beans.Product;
import print.io.piopublic.SideMenuButton;
import unnamed.AppUtils;
import unnamed.CartManager;

/** The side menu of the first screen: open/close, its top buttons, search, version row, cart badge. */
public class SideMenuTest extends SdkTestBase {

	/** Clicks the menu row (or its clickable parent) that shows the text. */
	static void click(Activity activity, String text) {
		// The matching text view need not be clickable itself, so the loop climbs parents until
		// one is and performs the click there.
		View view = find(activity.getWindow().getDecorView(), text);
		assertNotNull("no row " + text, view);
		while (!view.isClickable())
			view = (View) view.getParent();
		view.performClick();
	}

	/**
	 * Searches depth-first in child order and returns the first text view whose whole text equals
	 * the given one, or null; unlike texts(), hidden views are searched too.
	 */
	static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void menuIconOpensAndClosesTheMenu() {
		ActivityFeaturedProducts screen = startSdk();
		// The same icon toggles: a first click opens the menu, a second one closes it.
		screen.findViewById(R.id.imageview_menu).performClick();
		assertTrue(screen.getSlidingMenu().isMenuShowing());
		assertTrue(texts(screen).contains("Featured Products"));
		screen.findViewById(R.id.imageview_menu).performClick();
		assertFalse(screen.getSlidingMenu().isMenuShowing());
	}

	@Test
	public void rightSideMenuWithGearIcon() {
		// Both options are set before the SDK starts, so the first screen is built with the
		// right-hand menu and the gear icon.
		config.setRightSideMenu(true);
		config.setMenuIconGear(true);
		ActivityFeaturedProducts screen = startSdk();
		ImageView right = (ImageView) screen.findViewById(R.id.imageview_menu_right);
		assertEquals(View.VISIBLE, right.getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.imageview_menu).getVisibility());
		// Robolectric records which drawable resource the image was created from, so the gear icon
		// can be checked by its id.
		assertEquals(R.drawable.btn_menu_gear, shadowOf(right.getDrawable()).getCreatedFromResId());
		assertEquals(SlidingMenu.RIGHT, screen.getSlidingMenu().getMode());
		right.performClick();
		assertTrue(screen.getSlidingMenu().isMenuShowing());
	}

	@Test
	public void productsAndFeaturedSwitchTheFirstScreen() {
		ActivityFeaturedProducts screen = startSdk();
		// toggle() opens the closed menu so its rows are on screen before one is clicked; choosing
		// a row closes the menu again.
		screen.toggle();
		click(screen, "All Products");
		assertFalse(screen.getSlidingMenu().isMenuShowing());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.gridview_product).getVisibility());
		screen.toggle();
		click(screen, "Featured Products");
		assertEquals(View.VISIBLE, screen.findViewById(R.id.listview_product).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.gridview_product).getVisibility());
	}

	@Test
	public void cartSupportAndExitRowsSendTheirIntents() {
		// Only these three top buttons are configured, so the rows clicked below are found by
		// their labels.
		config.setSideMenuButtonsTop(Arrays.asList(SideMenuButton.VIEW_CART, SideMenuButton.EMAIL_SUPPORT, SideMenuButton.EXIT));
		config.setSupportEmail("help@example.com");
		config.setHostAppActivity("com.example.host.MainActivity");
		ActivityFeaturedProducts screen = startSdk();
		screen.toggle();
		click(screen, "View Cart");
		assertEquals(ActivityShoppingCart.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		screen.toggle();
		click(screen, "Email Support");
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		// The email intent arrives wrapped in a chooser, inside its EXTRA_INTENT extra.
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, email.getAction());
		assertEquals("mailto", email.getData().getScheme());
		// For a mailto URI the scheme-specific part is the address itself.
		assertEquals("help@example.com", email.getData().getSchemeSpecificPart());

		screen.toggle();
		click(screen, "Exit");
		Intent exit = shadowOf(screen).getNextStartedActivity();
		// Exit targets the host activity named in the config, in the package that prefixes that
		// class name.
		assertEquals("com.example.host", exit.getComponent().getPackageName());
		assertEquals("com.example.host.MainActivity", exit.getComponent().getClassName());
	}

	@Test
	public void helpOpensHelpUrlAndBackWalksHistoryFirst() {
		// The web view shadow only records the URLs it is asked to load, so this address is never
		// fetched.
		config.setHelpUrl("http://127.0.0.1:1/help");
		ActivityFeaturedProducts screen = startSdk();
		screen.toggle();
		click(screen, "Help");
		ActivityHelp help = next(screen);
		WebView web = (WebView) help.findViewById(R.id.webview);
		assertEquals("http://127.0.0.1:1/help", shadowOf(web).getLastLoadedUrl());
		// A link followed inside the page stays in the web view (Robolectric keeps no history itself).
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:1/help/faq"));
		assertEquals("http://127.0.0.1:1/help/faq", shadowOf(web).getLastLoadedUrl());
		// History is pushed by hand so that the web view can go back on the first back press.
		shadowOf(web).pushEntryToHistory("http://127.0.0.1:1/help");
		shadowOf(web).pushEntryToHistory("http://127.0.0.1:1/help/faq");
		// With history present, back goes back in the web view and the screen stays open; the next
		// back finishes it.
		help.onBackPressed();
		assertFalse(help.isFinishing());
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		help.onBackPressed();
		assertTrue(help.isFinishing());
	}

	@Test
	public void searchRowFiltersProductsAndOpensDetails() {
		ActivityFeaturedProducts screen = startSdk();
		screen.toggle();
		((EditText) screen.findViewById(R.id.edittext_search_side_menu_button)).setText("c");
		assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_for_listview).getVisibility());
		((EditText) screen.findViewById(R.id.edittext_search1)).append("oast");
		final ListView list = (ListView) screen.findViewById(R.id.list_view_side_menu);
		waitFor(() -> list.getAdapter().getCount() == 1);
		Product coasters = (Product) list.getAdapter().getItem(0);
		assertEquals("Coasters", coasters.getName());
		// Tapping the only result starts product details with that product's id.
		shadowOf(list).performItemClick(0);
		Intent details = shadowOf(screen).getNextStartedActivity();
		assertEquals(ActivityProductDetails.class.getName(), details.getComponent().getClassName());
		assertEquals(coasters.getId(), details.getIntExtra("PRODUCT_ID", -1));
	}

	@Test
	public void versionRowShowsUnlessHidden() {
		ActivityFeaturedProducts screen = startSdk();
		// By default the version row is visible and shows the SDK version text.
		assertTrue(((TextView) screen.findViewById(R.id.textview_version)).getText().toString().contains("2.1.11"));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.linearlayout_version).getVisibility());
		// The change applies to the screen started after it, which is why the second start is the
		// one checked.
		config.setVersionHiddenInSideMenu(true);
		ActivityFeaturedProducts second = startSdk();
		assertEquals(View.GONE, second.findViewById(R.id.linearlayout_version).getVisibility());
	}

	@Test
	public void cartBadgeCountsCartItems() throws Exception {
		// Two entries with quantities 1 and 2 give a badge of 2, not 3, so the badge counts
		// entries rather than pieces.
		CartTest.addToCart(this, 1, "CASE-IPHONE6", 1);
		CartTest.addToCart(this, 22, "MOUSEPAD", 2);
		ActivityFeaturedProducts screen = startSdk();
		assertEquals("2", ((TextView) screen.findViewById(R.id.textview_overlay_num_items)).getText().toString());
		assertEquals("2", ((TextView) screen.findViewById(R.id.textview_overlay_num_items_side_menu)).getText().toString());
	}

	@Test
	public void expiredCartIsEmptiedAndBroadcastsCartChanged() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// An item is added first, and then the app preferences are overwritten with a one-item
		// cart and a change date of 1, so the SDK finds an old saved cart when it starts.
		CartTest.addToCart(this, 1, "CASE-IPHONE6", 1);
		// Saved a long time ago, with one item.
		AppUtils.getAppPreferences(context).edit().putLong("SHOPPING_CART_CHANGE_DATE", 1)
				.putString("SHOPPING_CART", "{\"items\":[{\"productId\":1,\"productName\":\"Phone Case\",\"productImage\":\"\","
						+ "\"quantity\":1,\"price\":10,\"customizeProduct\":{},\"product\":{},\"productVariant\":{}}]}").commit();
		final List<String> events = new ArrayList<String>();
		// Registered before the SDK starts, so the CART_CHANGED event sent while it loads is not
		// missed.
		LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				events.add(intent.getStringExtra("TYPE"));
			}
		}, new IntentFilter("PIO_SDK_EVENTS"));
		ActivityFeaturedProducts screen = startSdk();
		waitFor(() -> events.contains("CART_CHANGED"));
		// The expired cart is emptied in storage, and with no items the badge is hidden.
		assertEquals(0, CartManager.getSavedCart(context).getItems().size());
		assertEquals(View.GONE, screen.findViewById(R.id.textview_overlay_num_items).getVisibility());
	}
}
