/*
 * Runs a paid order through to the order completed screen, and checks what that screen shows,
 * saves and broadcasts, and what it does to the cart. The @Before reuses
 * PaymentTest.fillCartAndAddress, and the first test goes through
 * PaymentTest.openPaymentFromReview and pay, so these tests share that file's cart, address and
 * PayPal setup. openOrderCompleted instead starts the screen directly with the extras the payment
 * screen passes. The last test walks every screen from the cart onwards, then replays the
 * forwarded payment result into the cart.
 */
package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.paypal.android.sdk.payments.PaymentActivity;

import print.io.beans.ShipInfo;
import print.io.beans.cart.ShoppingCart;
import print.io.beans.productvariants.Address;
import print.io.beans.productvariants.OrderItem;
import unnamed.CartHolder;
import unnamed.CartManager;
import unnamed.ThumbnailFiles;

/**
 * The order completed screen (order, shipments, totals; the last order saved, the event sent, the
 * cart emptied; continue shopping), and an order run from the first screen, after which the cart
 * that waited for the payment closes.
 */
public class OrderCompletedTest extends SdkTestBase {

	@Before
	public void cartWithTwoItemsAndAnAddress() throws Exception {
		PaymentTest.fillCartAndAddress(this);
	}

	@Test
	public void completedOrderIsShownSavedAnnouncedAndEmptiesTheCart() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		final List<String> events = new ArrayList<String>();
		// The receiver keeps the TYPE of each local broadcast in order, so the test can both read
		// the first event and count ORDER_COMPLETED later.
		LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				events.add(intent.getStringExtra("TYPE"));
			}
		}, new IntentFilter("PIO_SDK_EVENTS"));
		// The coupon the cart applied
		ShoppingCart cart = CartManager.get(context);
		// The order sent must carry FIVEOFF, and the screen must show -$5.00.
		cart.setCouponCode("FIVEOFF");
		cart.setDiscountAmount(5.0);
		// setPaid(true) makes the PayPal screen return a payment rather than a cancel.
		PaymentActivity.setPaid(true);
		ActivityPaymentMethod payment = PaymentTest.openPaymentFromReview(this);
		PaymentTest.pay(payment);
		final ActivityOrderCompleted completed = next(payment);
		waitFor(() -> texts(completed).contains("Shipment 1 of 1"));

		// The order number is created by the server, so it is read from the recorded order rather
		// than fixed.
		String number = (String) server.getOrders().get(0).get("OrderNumber");
		List<String> texts = texts(completed);
		// $66.96 is the review's $71.96 less the $5.00 discount.
		for (String shown : new String[] { number, "Phone Cases", "Mousepads", "$6.99", "-$5.00", "$66.96", "Jane Doe" })
			assertTrue(shown + " in " + texts, texts.contains(shown));
		assertEquals("FIVEOFF", server.getOrders().get(0).get("CouponCode"));
		// The last order is saved as JSON in PIOLastOrder.json, and its OrderId and TotalPrice
		// must match the screen.
		JSONObject saved = new JSONObject(ThumbnailFiles.readString(context, "PIOLastOrder.json"));
		assertEquals(number, saved.getString("OrderId"));
		assertEquals("$66.96", saved.getString("TotalPrice"));
		assertEquals("ORDER_COMPLETED", events.get(0));
		assertTrue(cart.getItems().isEmpty());
		// Both the cart in memory and its saved copy must be empty.
		assertTrue(CartManager.getSavedCart(context).getItems().isEmpty());

		// A new intent to the screen does not fetch the order of the emptied cart again.
		Instrumentation instrumentation = new Instrumentation();
		// Pause, new intent and resume deliver the same intent again to this screen.
		instrumentation.callActivityOnPause(completed);
		instrumentation.callActivityOnNewIntent(completed, new Intent(completed.getIntent()));
		instrumentation.callActivityOnResume(completed);
		// There is no signal that a fetch has not happened, so one second is allowed to pass
		// before checking that the order is still shown and only one event was sent.
		long end = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > end);
		assertTrue(texts(completed).containsAll(List.of("Shipment 1 of 1", "Mousepads")));
		assertEquals(1, events.stream().filter("ORDER_COMPLETED"::equals).count());
	}

	/** The order completed screen as the payment screen opens it, for an order of one mouse pad. */
	private static ActivityOrderCompleted openOrderCompleted(Context from) {
		ShipInfo shipInfo = new ShipInfo();
		shipInfo.setShipToAddress(Address.loadAddresses(RuntimeEnvironment.getApplication()).get(0));
		shipInfo.setTotal("$4.99");
		OrderItem item = new OrderItem(1, "MOUSEPAD");
		item.setShipCarrierMethodId("1");
		// CartHolder.orderItems is static, so it is set before the launch and stays set for the
		// second launch in the same test.
		CartHolder.orderItems = new ArrayList<OrderItem>(Arrays.asList(item));
		Intent intent = new Intent(from, ActivityOrderCompleted.class);
		intent.putExtra("ORDER_NUMBER", "100001");
		intent.putExtra("SHIP_INFO", shipInfo);
		return launch(intent);
	}

	@Test
	public void continueShoppingReturnsToProductsOrLeavesTheDemo() {
		ActivityFeaturedProducts first = startSdk();
		ActivityOrderCompleted completed = openOrderCompleted(first);
		completed.findViewById(R.id.button_continue_shopping).performClick();
		Intent products = shadowOf(completed).getNextStartedActivity();
		assertEquals(ActivityFeaturedProducts.class.getName(), products.getComponent().getClassName());
		// CLEAR_TOP with SINGLE_TOP returns to the existing featured products screen and drops the
		// screens above it.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, products.getFlags());
		assertTrue(completed.isFinishing());

		config.setSdkDemo(true);
		config.setHostAppActivity("com.example.host.MainActivity");
		completed = openOrderCompleted(first);
		// In demo mode with a host activity set, the button reads Close and starts that host
		// activity instead.
		assertTrue(texts(completed).contains(completed.getString(R.string.close)));
		completed.findViewById(R.id.button_continue_shopping).performClick();
		assertEquals("com.example.host.MainActivity", shadowOf(completed).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void orderRunsFromTheFirstScreenAndTheWaitingCartCloses() {
		PaymentActivity.setPaid(true);
		ActivityFeaturedProducts first = startSdk();
		// Each step calls the screen's own handler and takes the activity that it started.
		first.onClickShoppingCart(null);
		ActivityShoppingCart cart = next(first);
		cart.onClickCheckout(null);
		final ActivityChooseShippingAddress addresses = next(cart);
		waitFor(() -> texts(addresses).contains("Jane Doe"));
		// The first saved address, Jane Doe, is picked.
		addresses.onContentTap((Address) ((ListView) addresses.findViewById(R.id.listview_addresses)).getAdapter().getItem(0));
		final ActivityShipmentReview review = next(addresses);
		waitFor(() -> texts(review).contains("Shipment 1 of 1"));
		review.onClickPlaceOrder(null);
		ActivityPaymentMethod payment = next(review);
		PaymentTest.pay(payment);
		final ActivityOrderCompleted completed = next(payment);
		waitFor(() -> texts(completed).contains("Shipment 1 of 1"));
		assertTrue(texts(completed).contains(server.getOrders().get(0).get("OrderNumber")));

		// The address list and the review hand the payment's result on to the cart
		assertTrue((review.getIntent().getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
		assertTrue((payment.getIntent().getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
		// The test replays this by giving the cart the payment's result code for the intent with
		// which it started the address list. The cart must then finish with OK.
		shadowOf(cart).receiveResult(addresses.getIntent(), shadowOf(payment).getResultCode(), null);
		assertTrue(cart.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(cart).getResultCode());
	}
}
