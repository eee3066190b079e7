package print.io;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import print.io.beans.ShipInfo;
import print.io.beans.productvariants.Order;
import print.io.beans.productvariants.OrderItem;
import print.io.beans.productvariants.Payment;
import print.io.beans.response.PaymentValidationResponse;
import print.io.beans.response.PlaceOrderResponse;

import unnamed.AddressService;
import unnamed.Analytics;
import unnamed.CartHolder;
import unnamed.DialogRequest;
import unnamed.DialogUtils;

/**
 * Pays for the order that the shipment review prepared (SHIP_INFO and CartHolder.orderItems)
 * through PayPal, then places it and opens the order-completed screen. A caller waiting for a
 * result gets RESULT_OK once the order is placed.
 */
public class ActivityPaymentMethod extends ActivitySideMenu {

	/**
	 * Matched only against this activity's own requests, in onActivityResult.
	 */
	private static final int REQUEST_CODE_PAYPAL = 49159;

	private ShipInfo shipInfo;
	private List<OrderItem> orderItems;
	private PayPalConfiguration payPalConfiguration;

	/**
	 * Items and shipping, less the coupon, as the review computed the total it shows.
	 */
	private BigDecimal getAmount() {
		// The sum is a double, and rounding to cents removes its binary noise. For example, 5.99 +
		// 19.98 gives 25.970000000000002, which becomes 25.97.
		double amount = shipInfo.getShippingPrice() + getShoppingCart().getTotalWithDiscount();
		return BigDecimal.valueOf(amount).setScale(2, RoundingMode.HALF_UP);
	}

	private void placeOrder(PaymentConfirmation confirmation) {
		try {
			JSONObject json = new JSONObject();
			json.put("CurrencyCode", getCurrency().getCode());
			json.put("PaymentMethod", "PayPal");
			// The payment id is the confirmation's response.id. If it is missing, a JSONException
			// is only printed, no order is placed and the user stays here.
			json.put("PaymentId", confirmation.toJSONObject().getJSONObject("response").getString("id"));
			Order order = new Order(shipInfo.getShipToAddress(), null, orderItems, new Payment(json), "android", false, "",
				getShoppingCart().getCouponCode());
			AddressService.placeOrder(order, this, new DialogRequest<PlaceOrderResponse>() {

				@Override
				public void onResponse(PlaceOrderResponse response) {
					// A refused order leaves the user here with the backend's reason
					if (response.isHadError()) {
						DialogUtils.showMessage(ActivityPaymentMethod.this, getString(R.string.order_not_placed, response.getErrorMessage()));
					} else {
						openOrderCompleted(response.getOrderNumber());
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The result is set before finish() so that a waiting caller receives RESULT_OK. The
	 * order-completed screen then replaces this one.
	 */
	private void openOrderCompleted(String orderNumber) {
		Intent intent = new Intent(this, ActivityOrderCompleted.class);
		intent.putExtra("ORDER_NUMBER", orderNumber);
		intent.putExtra("SHIP_INFO", shipInfo);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_PAYPAL) {
			// data may be null when PayPal closes without a result; that case counts as not
			// confirmed.
			PaymentConfirmation confirmation = data != null ? (PaymentConfirmation) data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION) : null;
			// Anything but a confirmed payment leaves the user here to try again
			if (resultCode == RESULT_OK && confirmation != null) {
				placeOrder(confirmation);
			} else {
				Toast.makeText(this, R.string.payment_cancelled, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	public void onClickBack(View view) {
		onBackPressed();
	}

	/**
	 * Asks the backend first whether the order's currency and country can be paid; PayPal opens
	 * only when they can.
	 */
	public void onClickPayPal(View view) {
		// The currency and country checked here are the same ones openPayPal charges in.
		AddressService.getPaymentValidation(getCurrency().getCode(), getCountry().getCode(), this,
			new DialogRequest<PaymentValidationResponse>() {

				@Override
				public void onResponse(PaymentValidationResponse response) {
					if (response.isHadError()) {
						DialogUtils.showMessage(ActivityPaymentMethod.this,
							getString(R.string.payment_not_accepted, getCurrency().getCode(), getCountry().getName()));
					} else {
						openPayPal();
					}
				}
			});
	}

	private void openPayPal() {
		// The amount is recomputed when PayPal opens, from the current shipping and cart totals.
		PayPalPayment payment = new PayPalPayment(getAmount(), getCurrency().getCode(), PIO.getConfig().getPartnerName(),
			PayPalPayment.PAYMENT_INTENT_SALE);
		Intent intent = new Intent(this, PaymentActivity.class);
		intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, payPalConfiguration);
		intent.putExtra(PaymentActivity.EXTRA_PAYMENT, payment);
		startActivityForResult(intent, REQUEST_CODE_PAYPAL);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_method);

		// The ship info is read once, so the total shown and the amount charged use the same
		// object.
		shipInfo = (ShipInfo) getIntent().getParcelableExtra("SHIP_INFO");
		// Callers other than the shipment review send no ship info (the shopping methods screen)
		// or no order items: their order goes without them, and the backend refuses it
		if (shipInfo == null) {
			shipInfo = new ShipInfo();
		}
		// An empty list stands in for missing items, so the Order never gets a null item list.
		orderItems = CartHolder.orderItems != null ? CartHolder.orderItems : new ArrayList<OrderItem>();
		((TextView) findViewById(R.id.textview_order_total_price)).setText(shipInfo.getTotal());

		// Live apps pay for real, the others in PayPal's sandbox
		payPalConfiguration = new PayPalConfiguration()
			.environment(PIO.getConfig().isLiveApplication() ? PayPalConfiguration.ENVIRONMENT_PRODUCTION : PayPalConfiguration.ENVIRONMENT_SANDBOX)
			.clientId(PIO.getConfig().getPayPalClientId());
		// The service is started here and stopped in onDestroy, so it lives exactly as long as
		// this screen. It gets the same configuration that the payment intent carries.
		Intent service = new Intent(this, PayPalService.class);
		service.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, payPalConfiguration);
		startService(service);
	}

	@Override
	protected void onDestroy() {
		stopService(new Intent(this, PayPalService.class));
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		Analytics.getInstance(this).trackScreen("Payment Method");
	}
}
