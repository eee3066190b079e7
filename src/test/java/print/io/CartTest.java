/*
 * Drives the cart screen under Robolectric against the test backend. addToCart builds real cart
 * items from the backend's product, variant and build-info answers, saves a thumbnail and syncs
 * the cart manager, so each test starts from a saved cart. Helpers then open the cart, tap or
 * swipe rows, answer confirmation dialogs and read dialog messages. Tests check totals after
 * quantity changes, deletes, coupons and currency or country changes, the last of which the cart
 * reprices while CartHolder reports loading. Several helpers are static so the address and other
 * tests can use them.
 */
package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import print.io.beans.Currency;
import print.io.beans.CustomizeProduct;
import print.io.beans.Product;
import print.io.beans.cart.CartItem;
import print.io.beans.productvariants.ProductVariant;
import print.io.beans.response.ProductBuildInfoResponse;
import print.io.beans.response.ProductVariantsResponse;
import print.io.beans.response.ProductsResponse;
import print.io.view.swipe.ShoppingCartItemView;
import print.io.view.swipe.SwipeItemView;
import unnamed.AppUtils;
import unnamed.CartHolder;
import unnamed.CartManager;
import unnamed.ConfirmationDialogs;
import unnamed.ConnectionErrorDialog;
import unnamed.InformationDialog;
import unnamed.ThumbnailFiles;

/** The cart: items, quantities, delete, edit, coupons, add more products, checkout. */
public class CartTest extends SdkTestBase {

	/** A finger's tap on the row's content (not on its swiped-out buttons). */
	static void tap(SwipeItemView<?, ?> row) {
		// The tap lands at the centre of the content's visible rectangle, so none of the row's
		// buttons outside it is hit.
		Rect content = new Rect();
		row.findViewById(R.id.swipe_content).getGlobalVisibleRect(content);
		View scroller = row.findViewById(R.id.scrollview_container);
		long now = SystemClock.uptimeMillis();
		// Both events go to the row's scroll view; a down and an up 50 ms later at the same point,
		// with no move between, make a tap rather than a swipe.
		scroller.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, content.centerX(), content.centerY(), 0));
		scroller.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, content.centerX(), content.centerY(), 0));
		waitFor(() -> true);
	}

	/** The backend's JSON answer of a GET (the query's recipe id is added). */
	static JSONObject get(SdkTestBase test, String endpointAndQuery) throws Exception {
		// The recipe id is joined with "&" when a query is already there, so
		// "buildinfo?sku=MOUSEPAD" gets "&recipeId=…" while "products" gets "?recipeId=…".
		String url = test.server.getApiUrl() + "/" + endpointAndQuery + (endpointAndQuery.contains("?") ? "&" : "?")
				+ "recipeId=" + test.server.recipeId;
		try (InputStream in = new URL(url).openStream()) {
			// The whole answer is read and decoded as UTF-8 into one JSON object.
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/**
	 * Makes a cart item the way the customize screen's order does (product, variant, pages built
	 * from the build options, a saved thumbnail) and puts it in the SDK's cart.
	 */
	static CartItem addToCart(SdkTestBase test, int productId, String sku, int quantity) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Product product = Product.findById(new ProductsResponse(get(test, "products")).getProducts(), productId);
		ProductVariant variant = ProductVariant.findBySku(
				new ProductVariantsResponse(get(test, "products/" + productId + "/variants")).getProductVariants(), sku);
		CustomizeProduct customizeProduct = AppUtils.buildCustomizeProduct(productId, variant,
				new ProductBuildInfoResponse(get(test, "buildinfo?sku=" + sku)).getOptions(), null, 1);
		// A 40 by 40 magenta bitmap is the design; saving it gives the file path that the cart row
		// later loads as thumbnail.
		Bitmap design = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		design.eraseColor(Color.MAGENTA);
		String thumbnail = ThumbnailFiles.saveThumbnail(context, design, productId);
		// The item is built with quantity 1 and then set to the wanted quantity.
		CartItem item = new CartItem(productId, product.getName(), thumbnail, 1, variant.getPriceInfo().getPrice(),
				customizeProduct, product, variant, AppUtils.getOptionColor(productId, variant), null, 1);
		item.setQuantity(quantity);
		CartManager.get(context).addItem(item);
		// Syncing after each add keeps the saved cart equal to the manager's, which the assertions
		// read back with getSavedCart.
		CartManager.sync(context);
		return item;
	}

	/** The cart screen, opened from the first screen's cart button. */
	private ActivityShoppingCart openCart() {
		ActivityFeaturedProducts first = startSdk();
		first.onClickShoppingCart(null);
		return next(first);
	}

	static ShoppingCartItemView row(ActivityShoppingCart cart, int index) {
		return (ShoppingCartItemView) ((ListView) cart.findViewById(R.id.listview_shopping_cart)).getChildAt(index);
	}

	/** Answers the confirmation dialog that the activity shows. */
	static void answer(FragmentActivity activity, boolean yes) {
		// Waits until the dialog is a confirmation, so an information dialog shown earlier is
		// never answered by mistake.
		waitFor(() -> dialogOf(activity) instanceof ConfirmationDialogs);
		dialogOf(activity).getView().findViewById(yes ? R.id.button_yes : R.id.button_no).performClick();
		waitFor(() -> true);
	}

	/** The message of the dialog that the activity shows once it shows one. */
	static String message(FragmentActivity activity) {
		waitFor(() -> dialogOf(activity) instanceof InformationDialog || dialogOf(activity) instanceof ConnectionErrorDialog);
		// The first text of the dialog's view is taken as its message.
		return texts(dialogOf(activity).getView()).get(0);
	}

	private static String total(ActivityShoppingCart cart) {
		return ((TextView) cart.findViewById(R.id.textview_price)).getText().toString();
	}

	static void applyCoupon(ActivityShoppingCart cart, String code) {
		// The promo-code row opens the coupon field, which has to be shown before the code is
		// typed and applied.
		cart.findViewById(R.id.layout_promo_code).performClick();
		((EditText) cart.findViewById(R.id.edittext_coupon)).setText(code);
		cart.findViewById(R.id.button_apply_coupon).performClick();
	}

	@Test
	public void itemsShowAndQuantityChangesTheTotal() throws Exception {
		addToCart(this, 1, "CASE-IPHONE6", 1);
		addToCart(this, 22, "MOUSEPAD", 2);
		ActivityShoppingCart cart = openCart();
		List<String> texts = texts(cart);
		// One case at 34.99 and two mousepads at 14.99 each, shown as 29.98.
		assertTrue(texts.containsAll(List.of("Phone Cases", "CASE-IPHONE6", "$34.99", "Mousepads", "MOUSEPAD", "$29.98")));
		// The thumbnail saved with the design.
		waitFor(() -> ((ImageView) row(cart, 0).findViewById(R.id.imageview_shopping_cart)).getDrawable() != null);
		// 34.99 + 29.98 = 64.97.
		assertEquals("$64.97", total(cart));

		// The quantity text opens the spinner, whose index equals the quantity: index 3 makes the
		// row 3 × 14.99 = 44.97 and the total 34.99 + 44.97 = 79.96.
		row(cart, 1).findViewById(R.id.textview_shopping_cart_quantity).performClick();
		((Spinner) row(cart, 1).findViewById(R.id.spinner_shopping_cart_quantity)).setSelection(3);
		waitFor(() -> total(cart).equals("$79.96"));
		assertTrue(texts(row(cart, 1)).contains("$44.97"));
		assertEquals(3, CartManager.getSavedCart(cart).getItems().get(1).getQuantity());
	}

	@Test
	public void deleteBySwipeOrQuantityZeroAsksFirst() throws Exception {
		addToCart(this, 1, "CASE-IPHONE6", 1);
		addToCart(this, 22, "MOUSEPAD", 2);
		ActivityShoppingCart cart = openCart();
		// The delete button is used only after the row has been swiped open.
		row(cart, 0).openSwipe();
		row(cart, 0).findViewById(R.id.swipe_delete).performClick();
		// Answering no keeps both items.
		answer(cart, false);
		assertEquals(2, CartManager.get(cart).getItems().size());
		row(cart, 0).findViewById(R.id.swipe_delete).performClick();
		answer(cart, true);
		// Answering yes removes the case; the mousepad moves to index 0 and the total drops to its
		// 29.98.
		assertEquals("MOUSEPAD", CartManager.getSavedCart(cart).getItems().get(0).getProductVariant().getSku());
		assertEquals("$29.98", total(cart));

		// Index 0 means quantity zero, which asks to delete; once deleted the cart is empty,
		// checkout is hidden, and calling it only shows a toast and starts nothing.
		row(cart, 0).findViewById(R.id.textview_shopping_cart_quantity).performClick();
		((Spinner) row(cart, 0).findViewById(R.id.spinner_shopping_cart_quantity)).setSelection(0);
		answer(cart, true);
		assertTrue(CartManager.getSavedCart(cart).getItems().isEmpty());
		assertEquals(View.GONE, cart.findViewById(R.id.button_checkout).getVisibility());
		cart.onClickCheckout(null);
		assertEquals(cart.getString(R.string.shopping_cart_empty), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(cart).getNextStartedActivity());
	}

	@Test
	public void editReopensTheDesignOnACopy() throws Exception {
		addToCart(this, 1, "CASE-IPHONE6", 1);
		addToCart(this, 22, "MOUSEPAD", 2);
		ActivityShoppingCart cart = openCart();
		row(cart, 1).findViewById(R.id.swipe_edit).performClick();
		Intent[] edit = new Intent[1];
		// Polls for the started intent, storing it in a one-element array because the lambda can
		// only assign through an effectively final reference.
		waitFor(() -> (edit[0] = shadowOf(cart).getNextStartedActivity()) != null);
		assertEquals(ActivityCustomizeProduct.class.getName(), edit[0].getComponent().getClassName());
		assertEquals(1, edit[0].getIntExtra("CART_ITEM_POSITION", -1));
		assertTrue(edit[0].getBooleanExtra("EDIT", false) && edit[0].getBooleanExtra("BLOCK_AUTO_ARRANGE", false));
		assertEquals("MOUSEPAD", CartHolder.item.getProductVariant().getSku());
		// The edit works on a copy: CartHolder's item has the same variant but is a different
		// object from the cart's.
		assertNotSame(CartManager.get(cart).getItems().get(1), CartHolder.item);
	}

	@Test
	public void couponTakesItsDiscountUntilRemoved() throws Exception {
		addToCart(this, 1, "CASE-IPHONE6", 1);
		addToCart(this, 22, "MOUSEPAD", 2);
		ActivityShoppingCart cart = openCart();
		applyCoupon(cart, "save10");
		// The code typed as "save10" is saved upper case; the backend's saving of 6.50 gives 64.97
		// − 6.50 = 58.47.
		assertEquals(cart.getString(R.string.coupon_applied, "$6.50"), message(cart));
		assertTrue(texts(cart).containsAll(List.of("Coupon savings", "-$6.50")));
		assertEquals("$58.47", total(cart));
		assertEquals("SAVE10", CartManager.getSavedCart(cart).getCouponCode());

		// Declining to delete puts the same quantity back: the saving stays.
		row(cart, 0).findViewById(R.id.textview_shopping_cart_quantity).performClick();
		((Spinner) row(cart, 0).findViewById(R.id.spinner_shopping_cart_quantity)).setSelection(0);
		// Answering no restores the old quantity, so the saving and the total stay unchanged.
		answer(cart, false);
		assertEquals("$58.47", total(cart));

		// A new quantity is estimated again.
		row(cart, 0).findViewById(R.id.textview_shopping_cart_quantity).performClick();
		((Spinner) row(cart, 0).findViewById(R.id.spinner_shopping_cart_quantity)).setSelection(2);
		// Two cases make 69.98 + 29.98 = 99.96, and the new estimate takes 10.00 off, giving
		// 89.96.
		waitFor(() -> total(cart).equals("$89.96"));

		cart.findViewById(R.id.layout_promo_code).performClick();
		cart.findViewById(R.id.button_remove_coupon).performClick();
		cart.findViewById(R.id.button_cancel_coupon).performClick();
		// Without the coupon the total is back to 99.96, the row reads "Promo code" again and no
		// code is kept.
		assertEquals("$99.96", total(cart));
		assertTrue(texts(cart).contains("Promo code"));
		assertNull(CartManager.get(cart).getCouponCode());
	}

	@Test
	public void unknownOrUnfittingCouponIsRefused() throws Exception {
		addToCart(this, 22, "MOUSEPAD", 2);
		ActivityShoppingCart cart = openCart();
		applyCoupon(cart, "BOGUS");
		assertEquals(cart.getString(R.string.invalid_coupon), message(cart));
		assertEquals("$29.98", total(cart));
		dialogOf(cart).getView().findViewById(R.id.button_ok).performClick();
		// This one only takes off canvas wraps.
		applyCoupon(cart, "CANVAS20");
		// This code is known but fits no item here, so it brings the not-applied message, the
		// total stays 29.98 and no code is kept.
		waitFor(() -> dialogOf(cart) != null && texts(dialogOf(cart).getView()).contains(cart.getString(R.string.coupon_not_applied)));
		assertEquals("$29.98", total(cart));
		assertNull(CartManager.get(cart).getCouponCode());
	}

	/**
	 * Picks the currency in the first screen's side menu, then opens the cart from there; the cart
	 * is resumed before the repricing ends. A revoked key makes the backend refuse the repricing.
	 */
	private ActivityShoppingCart openCartAfterCurrencyChange(String code, boolean revokeKey) {
		ActivityFeaturedProducts first = startSdk();
		// The side menu opens the currency picker for a result, and the helper checks the request
		// code.
		ActivityCurrency picker = CountryCurrencyTest.openPicker(first, R.id.layout_change_currency, 49155);
		ListView list = (ListView) picker.findViewById(R.id.listview_choose_currency);
		waitFor(() -> list.getAdapter() != null);
		// Changing the server's recipe id after the currency list has loaded makes only the later
		// calls fail, among them the repricing.
		if (revokeKey)
			server.recipeId = "revoked";
		int position = 0;
		// Walks the adapter until the code matches; a code that is not listed runs past the end
		// and throws.
		while (!((Currency) list.getAdapter().getItem(position)).getCode().equals(code))
			position++;
		// Holding CartHolder's class monitor across the pick, the return and the cart's start
		// holds back any work that synchronizes on it until the cart has been started.
		synchronized (CartHolder.class) {
			shadowOf(list).performItemClick(position);
			CountryCurrencyTest.returnTo(first, picker);
			first.onClickShoppingCart(null);
			return next(first);
		}
	}

	@Test
	public void currencyChangePricesTheCartAtTheBackendsPrices() throws Exception {
		addToCart(this, 1, "CASE-IPHONE6", 1);
		addToCart(this, 22, "MOUSEPAD", 2);
		ActivityShoppingCart cart = openCartAfterCurrencyChange("EUR", false);
		// 34.99 and 14.99 US dollars at the backend's rate of 0.92.
		waitFor(() -> total(cart).equals("€59.77"));
		// 34.99 × 0.92 = 32.19 and 14.99 × 0.92 = 13.79, so two mousepads are 27.58 and the total
		// is 32.19 + 27.58 = 59.77.
		assertTrue(texts(cart).containsAll(List.of("€32.19", "€27.58")));
		// The saved unit price is the converted 13.79, not the dollar price.
		assertEquals(13.79, CartManager.getSavedCart(cart).getItems().get(1).getPrice(), 0);
	}

	@Test
	public void cartLeftOpenDuringACountryOrCurrencyChangeShowsTheNewCurrency() throws Exception {
		addToCart(this, 1, "CASE-IPHONE6", 1);
		addToCart(this, 22, "MOUSEPAD", 2);
		ActivityFeaturedProducts first = startSdk();
		first.onClickShoppingCart(null);
		ActivityShoppingCart cart = next(first);
		waitFor(() -> total(cart).equals("$64.97"));

		// The first screen's side menu changes the country while the cart stays open.
		new Instrumentation().callActivityOnPause(cart);
		// The cart was paused by hand, so it stays open, not finished, while the first screen
		// opens the country picker.
		ActivityCountry countries = CountryCurrencyTest.openPicker(first, R.id.layout_change_country, 49156);
		ListView countryList = CountryCurrencyTest.countryList(countries);
		shadowOf(countryList).performItemClick(CountryCurrencyTest.names(countryList.getAdapter()).indexOf("Canada"));
		answer(countries, true);
		resumeAfterChange(first, countries, cart);
		// In Canadian dollars the case is 47.59 and the mousepads 40.78, making 88.37.
		assertEquals("C$88.37", total(cart));
		assertTrue(texts(cart).containsAll(List.of("C$47.59", "C$40.78")));

		// Then the currency.
		new Instrumentation().callActivityOnPause(cart);
		ActivityCurrency currencies = CountryCurrencyTest.openPicker(first, R.id.layout_change_currency, 49155);
		ListView currencyList = (ListView) currencies.findViewById(R.id.listview_choose_currency);
		waitFor(() -> currencyList.getAdapter() != null);
		int position = 0;
		while (!((Currency) currencyList.getAdapter().getItem(position)).getCode().equals("EUR"))
			position++;
		shadowOf(currencyList).performItemClick(position);
		resumeAfterChange(first, currencies, cart);
		// Switching to euros afterwards gives the same 59.77 as a direct currency change from
		// dollars.
		assertEquals("€59.77", total(cart));
		assertTrue(texts(cart).containsAll(List.of("€32.19", "€27.58")));
	}

	/** Back on the first screen once the cart is repriced, then back on the cart that stayed open. */
	private static void resumeAfterChange(ActivityFeaturedProducts first, ActivitySideMenu picker, ActivityShoppingCart cart) {
		CountryCurrencyTest.returnTo(first, picker);
		// Waits until CartHolder stops loading, then pauses the first screen and resumes the cart,
		// the order in which the cart comes back on top.
		waitFor(() -> !CartHolder.isLoading());
		new Instrumentation().callActivityOnPause(first);
		new Instrumentation().callActivityOnResume(cart);
		waitFor(() -> true);
	}

	@Test
	public void failedRepricingShowsTheCartsError() throws Exception {
		addToCart(this, 22, "MOUSEPAD", 2);
		ActivityShoppingCart cart = openCartAfterCurrencyChange("EUR", true);
		waitFor(() -> cart.getString(R.string.internet_connection_error).equals(ShadowToast.getTextOfLatestToast()));
		// The refused repricing leaves the saved unit price at 14.99 dollars, and the cart shows
		// the connection-error toast.
		assertEquals(14.99, CartManager.getSavedCart(cart).getItems().get(0).getPrice(), 0);
	}

	@Test
	public void itemWithoutImageStaysInTheSavedCart() throws Exception {
		// The first item is real; the second copies it but has no thumbnail path, and both must
		// still be saved.
		CartItem saved = addToCart(this, 22, "MOUSEPAD", 1);
		// A design whose preview file was not written has no image.
		CartManager.get(RuntimeEnvironment.getApplication()).addItem(new CartItem(22, saved.getProductName(), null, 1,
				saved.getPrice(), saved.getCustomizeProduct(), saved.getProduct(), saved.getProductVariant(), -2, null, 1));
		CartManager.sync(RuntimeEnvironment.getApplication());
		assertEquals(2, CartManager.getSavedCart(RuntimeEnvironment.getApplication()).getItems().size());
		// Its row loads no image; the cart stays open while the row's load ends.
		ActivityShoppingCart cart = openCart();
		// Waits a fixed second of wall time so the row's image load can end before the row's name
		// is read.
		long loaded = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > loaded);
		assertEquals(saved.getProductName(), ((TextView) row(cart, 1).findViewById(R.id.textview_item_name)).getText().toString());
	}

	@Test
	public void addMoreProductsGoesBackToTheProducts() throws Exception {
		addToCart(this, 22, "MOUSEPAD", 1);
		ActivityShoppingCart cart = openCart();
		cart.onClickAddMoreProducts(null);
		Intent more = shadowOf(cart).getNextStartedActivity();
		assertEquals(ActivityFeaturedProducts.class.getName(), more.getComponent().getClassName());
		// The products screen is started with CLEAR_TOP, and the cart finishes itself.
		assertTrue((more.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(cart.isFinishing());
	}
}
