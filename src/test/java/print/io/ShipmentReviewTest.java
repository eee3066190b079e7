/*
 * Drives the shipment review screen end to end against the backend replacement: every test starts
 * from a cart of three entries and one saved address. The helpers walk from the first screen
 * through the cart, where a coupon can be applied, and the address list to the review of that
 * address. Tests then read the shipment rows and price labels, change one shipment's method and
 * place the order, and remove shipments behind a confirmation. Failures come from changing the
 * server's recipe key after the config has taken the old one, so requests fail until it is
 * restored.
 */
package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import print.io.beans.ShipInfo;
import print.io.beans.productvariants.Address;
import print.io.view.swipe.SwipeItemView;
import unnamed.CartHolder;
import unnamed.CartManager;
import unnamed.ChoiceDialogFragment;

/** Shipment review: shipments with their methods, removing a shipment's items, totals, placing the order. */
public class ShipmentReviewTest extends SdkTestBase {

	/**
	 * JUnit runs the base class's setup first, which clears the cart and starts the backend, so
	 * these entries and the address are all the state a test begins with.
	 */
	@Before
	public void cartAndAddress() throws Exception {
		// Phone cases and mousepads travel together, canvas wraps on their own.
		CartTest.addToCart(this, 1, "CASE-IPHONE6", 1);
		CartTest.addToCart(this, 22, "MOUSEPAD", 2);
		CartTest.addToCart(this, 10, "CANVAS-8X10-BLACKWRAP", 1);
		// Saving the address before the SDK starts is what gives the address list the single row
		// that addresses() waits for.
		Address.saveAddresses(RuntimeEnvironment.getApplication(), List.of(new Address("Ada", "Lovelace", "350 Fifth Avenue", null,
				"New York", "NY", "US", "10118", false, "2125551234", "ada@example.com")));
	}

	/** From the first screen to the cart, where the coupon (if any) is applied, to the address list. */
	private ListView addresses(String coupon) {
		ActivityFeaturedProducts first = startSdk();
		first.onClickShoppingCart(null);
		ActivityShoppingCart cart = next(first);
		if (coupon != null) {
			CartTest.applyCoupon(cart, coupon);
			CartTest.message(cart);
		}
		cart.findViewById(R.id.button_checkout).performClick();
		ListView rows = (ListView) next(cart).findViewById(R.id.listview_addresses);
		// Waits for exactly one row, the saved address, since the list fills only after the screen
		// has started.
		waitFor(() -> rows.getChildCount() == 1);
		return rows;
	}

	/** The review of the saved address, tapped in the address list. */
	private ActivityShipmentReview review(ListView addresses) {
		CartTest.tap((SwipeItemView<?, ?>) addresses.getChildAt(0));
		// The list's context is the address screen, so next() can wait for the activity that the
		// tap starts from it.
		ActivityShipmentReview review = next((ActivityChooseShippingAddress) addresses.getContext());
		// Returns once shipments show or a dialog is up, so tests whose pricing call fails get the
		// screen back instead of timing out.
		waitFor(() -> shipments(review).getChildCount() > 0 || dialogOf(review) != null);
		return review;
	}

	private ActivityShipmentReview review(String coupon) {
		return review(addresses(coupon));
	}

	private static ViewGroup shipments(ActivityShipmentReview review) {
		return (ViewGroup) review.findViewById(R.id.shipment_review_container);
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	@Test
	public void oneRowPerShipmentAndTheTotals() {
		ActivityShipmentReview review = review("SAVE10");
		assertEquals(2, shipments(review).getChildCount());
		List<String> first = texts(shipments(review).getChildAt(0));
		// Phone cases and mousepads share the first shipment and canvas wraps make the second,
		// each on Standard to start.
		assertTrue(first.containsAll(List.of("Shipment 1 of 2", "Phone Cases", "Mousepads", "Standard", "$6.99")));
		List<String> second = texts(shipments(review).getChildAt(1));
		assertTrue(second.containsAll(List.of("Shipment 2 of 2", "Canvas Wraps", "Standard", "$9.98")));
		assertTrue(texts(review).containsAll(List.of("Ada Lovelace", "New York, NY 10118")));
		assertEquals("$104.96", text(review.findViewById(R.id.textview_items_price)));
		assertEquals("$16.97", text(review.findViewById(R.id.textview_shipping_and_handling_price)));
		assertEquals("$0.00", text(review.findViewById(R.id.textview_tax_price)));
		// Total traced: items $104.96 plus shipping $6.99 + $9.98 = $16.97, plus $0.00 tax, minus
		// the $10.50 coupon, gives $111.43.
		assertEquals("-$10.50", text(review.findViewById(R.id.textview_coupon_savings)));
		assertEquals("$111.43", text(review.findViewById(R.id.textview_order_total_price)));
	}

	@Test
	public void anotherMethodIsPricedAndGoesOnToPayment() {
		// The cast picks review(String) over review(ListView), which a bare null would make
		// ambiguous.
		ActivityShipmentReview review = review((String) null);
		View canvas = shipments(review).getChildAt(1);
		canvas.findViewById(R.id.button_shipping_method).performClick();
		waitFor(() -> review.getSupportFragmentManager().findFragmentByTag(ChoiceDialogFragment.class.getName()) != null);
		ListView methods = (ListView) review.getSupportFragmentManager().findFragmentByTag(ChoiceDialogFragment.class.getName())
				.getView().findViewById(R.id.listview_choices);
		assertEquals("Express", texts(methods.getChildAt(1)).get(0));
		// Picks the second choice, Express, as a tap on the dialog's list would.
		methods.performItemClick(methods.getChildAt(1), 1, 1);
		assertEquals("Express", text(canvas.findViewById(R.id.button_shipping_method)));
		// Express replaces the canvas shipment's $9.98, so shipping is $6.99 + $29.98 = $36.97
		// and, with no coupon, the total is $104.96 + $36.97 = $141.93.
		assertEquals("$29.98", text(canvas.findViewById(R.id.textview_ship_cost_value)));
		assertEquals("$36.97", text(review.findViewById(R.id.textview_shipping_and_handling_price)));
		assertEquals("$141.93", text(review.findViewById(R.id.textview_order_total_price)));

		review.findViewById(R.id.button_place_order).performClick();
		// Placing the order starts payment at once, with the review's total and address in the
		// SHIP_INFO extra.
		Intent payment = shadowOf(review).getNextStartedActivity();
		assertEquals(ActivityPaymentMethod.class.getName(), payment.getComponent().getClassName());
		ShipInfo shipInfo = payment.getParcelableExtra("SHIP_INFO");
		assertEquals("$141.93", shipInfo.getTotal());
		assertEquals("Lovelace", shipInfo.getShipToAddress().getLastName());
		// The first and third order items end up with different carrier method ids after only the
		// canvas shipment's method was changed.
		assertEquals("1", CartHolder.orderItems.get(0).getShipCarrierMethodId());
		assertEquals("2", CartHolder.orderItems.get(2).getShipCarrierMethodId());
	}

	@Test
	public void removingShipmentsAsksFirstAndTheLastGoesBackToProducts() {
		ActivityShipmentReview review = review((String) null);
		shipments(review).getChildAt(1).findViewById(R.id.button_remove_items).performClick();
		// Declining the confirmation removes nothing: all three cart entries remain.
		CartTest.answer(review, false);
		assertEquals(3, CartManager.get(review).getItems().size());
		shipments(review).getChildAt(1).findViewById(R.id.button_remove_items).performClick();
		CartTest.answer(review, true);
		// Accepting reloads the review, which is awaited through the new shipment count in the row
		// heading.
		waitFor(() -> texts(review).contains("Shipment 1 of 1"));
		assertEquals(1, shipments(review).getChildCount());
		// Removing the canvas shipment takes the items from $104.96 to $64.97 and leaves the first
		// shipment's two entries in the saved cart.
		assertEquals("$64.97", text(review.findViewById(R.id.textview_items_price)));
		assertEquals(2, CartManager.getSavedCart(review).getItems().size());

		// Removing the last shipment leaves nothing to review: the screen returns to the first
		// screen with CLEAR_TOP, finishes, and the saved cart is empty.
		shipments(review).getChildAt(0).findViewById(R.id.button_remove_items).performClick();
		CartTest.answer(review, true);
		Intent products = shadowOf(review).getNextStartedActivity();
		assertEquals(ActivityFeaturedProducts.class.getName(), products.getComponent().getClassName());
		assertTrue((products.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(review.isFinishing());
		assertTrue(CartManager.getSavedCart(review).getItems().isEmpty());
	}

	@Test
	public void failedShippingPricesCallOffersRetry() {
		ListView addresses = addresses(null);
		String key = server.recipeId;
		// The config still holds the old key, so the pricing request made when the review opens
		// fails while this one is set.
		server.recipeId = "a-key-the-backend-no-longer-takes";
		ActivityShipmentReview review = review(addresses);
		assertEquals(0, shipments(review).getChildCount());
		assertEquals(review.getString(R.string.internet_connection_error), CartTest.message(review));
		// Restoring the key before the retry lets the repeated request fill both shipments.
		server.recipeId = key;
		dialogOf(review).getView().findViewById(R.id.button_retry).performClick();
		waitFor(() -> shipments(review).getChildCount() == 2);
	}

	@Test
	public void failedReloadAfterARemovalLeavesNoOldShipmentsToPay() {
		ActivityShipmentReview review = review((String) null);
		// The key changes only after the first load, so the rows exist and it is the reload after
		// the removal that fails.
		server.recipeId = "a-key-the-backend-no-longer-takes";
		shipments(review).getChildAt(1).findViewById(R.id.button_remove_items).performClick();
		CartTest.answer(review, true);
		assertEquals(review.getString(R.string.internet_connection_error), CartTest.message(review));
		dialogOf(review).getView().findViewById(R.id.button_cancel).performClick();
		// A condition that is already true just idles the main looper once, letting the cancel
		// take effect.
		waitFor(() -> true);
		// No rows from before the removal survive the failed reload, so placing the order shows an
		// error and starts no payment screen.
		assertEquals(0, shipments(review).getChildCount());
		review.findViewById(R.id.button_place_order).performClick();
		assertEquals(review.getString(R.string.error_fetching_api_data), CartTest.message(review));
		assertEquals(null, shadowOf(review).getNextStartedActivity());
	}
}
