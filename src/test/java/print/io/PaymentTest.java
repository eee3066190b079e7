/*
 * Tests the payment screen reached from shipment review, and the two older screens that also open
 * it. PaymentActivity.setPaid chooses whether PayPal's screen returns a payment or a cancel.
 * fillCartAndAddress, openPaymentFromReview and pay are package-level static helpers that
 * OrderCompletedTest also calls, so a change to them affects both files. pay copies the PayPal
 * activity's result back by hand, because Robolectric does not deliver results between activities.
 * Orders the backend received are read from server.getOrders(), which stays empty when no order is
 * placed.
 */
package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.EditText;

import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import print.io.beans.ShipInfo;
import print.io.beans.productvariants.Address;

/**
 * The payment screen as the shipment review opens it: the total, the PayPal payment (cancelled or
 * paid), placing the order; a currency that cannot be paid; the older shipping address and
 * shipping methods screens that open it too, and an order the backend refuses.
 */
public class PaymentTest extends SdkTestBase {

	@Before
	public void cartWithTwoItemsAndAnAddress() throws Exception {
		fillCartAndAddress(this);
	}

	/** A cart of a phone case and two mouse pads ($64.97), one saved US address, PayPal unpaid. */
	static void fillCartAndAddress(SdkTestBase test) throws Exception {
		// Each run starts unpaid, and tests that need a payment switch it on themselves.
		PaymentActivity.setPaid(false);
		test.config.setPayPalClientId("host-paypal-client-id");
		// Product 1 is the phone case at one item and product 22 is the mouse pad at two, together
		// $64.97.
		CartTest.addToCart(test, 1, "CASE-IPHONE6", 1);
		CartTest.addToCart(test, 22, "MOUSEPAD", 2);
		// The only saved address is at index 0, the index that openPaymentFromReview passes as
		// CHOSEN_ADDRESS.
		Address.saveAddresses(RuntimeEnvironment.getApplication(), Arrays.asList(new Address("Jane", "Doe",
				"1600 Amphitheatre Parkway", null, "Mountain View", "CA", "US", "94043", false, "6505550100", "jane@example.com")));
	}

	/**
	 * From the first screen (which settles country and currency), the shipment review of the saved
	 * address as the address list opens it, then its "Place Order".
	 */
	static ActivityPaymentMethod openPaymentFromReview(SdkTestBase test) {
		// startSdk runs the first screen and serves as the intent's context; the review is then
		// started directly for address index 0.
		Intent chosen = new Intent(test.startSdk(), ActivityShipmentReview.class);
		chosen.putExtra("CHOSEN_ADDRESS", 0);
		final ActivityShipmentReview review = launch(chosen);
		waitFor(() -> texts(review).contains("Shipment 1 of 1"));
		review.onClickPlaceOrder(null);
		return next(review);
	}

	/** Taps "Pay with PayPal" and hands the answer of the PayPal screen it opens back to the payment screen. */
	static PaymentActivity pay(ActivityPaymentMethod payment) {
		payment.findViewById(R.id.button_pay_with_paypal).performClick();
		PaymentActivity payPal = next(payment);
		// The PayPal screen's result code and result intent are passed to the payment screen as
		// its onActivityResult would receive them.
		shadowOf(payment).receiveResult(payPal.getIntent(), shadowOf(payPal).getResultCode(), shadowOf(payPal).getResultIntent());
		return payPal;
	}

	private static List<String> dialogTexts(FragmentActivity activity) {
		waitFor(() -> dialogOf(activity) != null);
		// The texts are read from the dialog window's decor view.
		return texts(((DialogFragment) dialogOf(activity)).getDialog().getWindow().getDecorView());
	}

	@Test
	public void paymentShowsTheTotalAndACancelledPaymentPlacesNoOrder() {
		ActivityPaymentMethod payment = openPaymentFromReview(this);
		// $71.96 is $6.99 above the cart's $64.97.
		assertTrue(texts(payment).contains("$71.96"));

		PaymentActivity payPal = pay(payment);
		PayPalPayment asked = payPal.getIntent().getParcelableExtra(PaymentActivity.EXTRA_PAYMENT);
		PayPalConfiguration configuration = payPal.getIntent().getParcelableExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION);
		// BigDecimal.equals also compares scale, so the amount must be exactly 71.96 with two
		// decimals.
		assertEquals(new BigDecimal("71.96"), asked.getAmount());
		assertEquals("USD", asked.getCurrencyCode());
		assertEquals("host-paypal-client-id", configuration.getClientId());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(payPal).getResultCode());

		// A cancelled payment shows a toast, leaves the screen open and starts nothing.
		assertEquals(payment.getString(R.string.payment_cancelled), ShadowToast.getTextOfLatestToast());
		assertFalse(payment.isFinishing());
		assertNull(shadowOf(payment).getNextStartedActivity());
		assertTrue(server.getOrders().isEmpty());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void paidPaymentPlacesTheOrderAndOpensOrderCompleted() throws Exception {
		PaymentActivity.setPaid(true);
		ActivityPaymentMethod payment = openPaymentFromReview(this);
		PaymentActivity payPal = pay(payment);
		// The order is placed after the payment result arrives, so the test waits for a started
		// activity. peek leaves it queued for getNextStartedActivity.
		waitFor(() -> shadowOf(payment).peekNextStartedActivity() != null);

		Intent completed = shadowOf(payment).getNextStartedActivity();
		Map<String, Object> order = server.getOrders().get(0);
		assertEquals(ActivityOrderCompleted.class.getName(), completed.getComponent().getClassName());
		assertEquals(order.get("OrderNumber"), completed.getStringExtra("ORDER_NUMBER"));
		assertEquals("$71.96", ((ShipInfo) completed.getParcelableExtra("SHIP_INFO")).getTotal());
		PaymentConfirmation confirmation = shadowOf(payPal).getResultIntent().getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
		// The id in the confirmation's response is sent to the backend as the order's
		// Payment.PaymentId.
		assertEquals(confirmation.toJSONObject().getJSONObject("response").getString("id"),
				((Map<String, Object>) order.get("Payment")).get("PaymentId"));
		assertEquals("Doe", ((Map<String, Object>) order.get("ShipToAddress")).get("LastName"));
		List<Object> items = (List<Object>) order.get("Items");
		// Items keep the cart's order, so index 1 is the mouse pads, sent with ship method 1.
		assertEquals("MOUSEPAD", ((Map<String, Object>) items.get(1)).get("SKU"));
		assertEquals("1", ((Map<String, Object>) items.get(1)).get("ShipCarrierMethodId"));
		// A caller waiting for the payment (the cart, on 49154) is told the order was placed
		assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());
		assertTrue(payment.isFinishing());
	}

	@Test
	public void currencyThatCannotBePaidDoesNotOpenPayPal() {
		config.setCurrencyCode("SEK");
		ActivityPaymentMethod payment = openPaymentFromReview(this);
		payment.findViewById(R.id.button_pay_with_paypal).performClick();

		// The dialog names both the currency and the country, and no PayPal screen is started.
		assertTrue(dialogTexts(payment).contains(payment.getString(R.string.payment_not_accepted, "SEK", "United States")));
		assertNull(shadowOf(payment).getNextStartedActivity());
	}

	@Test
	public void shippingAddressFormListsMethodsAndClosesOnPaidOrder() {
		ActivityShippingAddress form = launch(new Intent(RuntimeEnvironment.getApplication(), ActivityShippingAddress.class));
		// A non-null currency shows that the form has finished setting up before its fields are
		// filled.
		waitFor(() -> form.getCurrency() != null);
		int[] fields = { R.id.edittext_first_name, R.id.edittext_last_name, R.id.edittext_email, R.id.edittext_state,
				R.id.edittext_zip_code, R.id.edittext_city, R.id.edittext_address_1, R.id.edittext_area_num,
				R.id.edittext_telephone_num };
		String[] values = { "Jane", "Doe", "jane@example.com", "CA", "94043", "Mountain View", "1600 Amphitheatre Parkway",
				"650", "5550100" };
		// fields and values are paired by index.
		for (int i = 0; i < fields.length; i++)
			((EditText) form.findViewById(fields[i])).setText(values[i]);
		form.onClickFindShippingMethod(null);
		waitFor(() -> texts(form).contains("Express"));

		ViewGroup methods = (ViewGroup) form.findViewById(R.id.layout_shipping_methods_container);
		// Child 1 is the method whose price, 18.99, must reach the payment screen in SHIP_INFO.
		methods.getChildAt(1).performClick();
		Intent started = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(ActivityPaymentMethod.class.getName(), started.getComponent().getClassName());
		assertEquals(18.99, ((ShipInfo) started.getParcelableExtra("SHIP_INFO")).getShippingPrice(), 0.001);

		// OK from payment must close the form with OK as well.
		shadowOf(form).receiveResult(started, Activity.RESULT_OK, null);
		assertTrue(form.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
	}

	@Test
	public void orderWithoutAddressFromShoppingMethodsIsRefused() {
		PaymentActivity.setPaid(true);
		ActivityShoppingMethods methods = launch(new Intent(RuntimeEnvironment.getApplication(), ActivityShoppingMethods.class));
		methods.onClickFindShippingMethod(null);
		ActivityPaymentMethod payment = next(methods);
		// Nothing before this screen settled the currency: it comes from the backend first.
		waitFor(() -> payment.getCurrency() != null);
		pay(payment);

		// The backend's reason is placed into the order_not_placed message, and no order is
		// recorded.
		assertTrue(dialogTexts(payment).contains(
				payment.getString(R.string.order_not_placed, "The order has no ship-to address")));
		assertFalse(payment.isFinishing());
		assertNull(shadowOf(payment).getNextStartedActivity());
		assertTrue(server.getOrders().isEmpty());
	}
}
