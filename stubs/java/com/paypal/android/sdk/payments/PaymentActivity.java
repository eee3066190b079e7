/*
 * Stand-in for com.paypal.android.sdk.payments.PaymentActivity of the PayPal Android SDK (not
 * served by any registry). No real billing happens: the screen finishes at once and answers
 * unpaid (RESULT_CANCELED), unless a test has called setPaid(true), in which case it answers
 * RESULT_OK with a PaymentConfirmation for the payment it was given.
 */
package com.paypal.android.sdk.payments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public final class PaymentActivity extends Activity {

	public static final String EXTRA_PAYMENT = "com.paypal.android.sdk.payment";
	public static final String EXTRA_RESULT_CONFIRMATION = "com.paypal.android.sdk.paymentConfirmation";
	public static final int RESULT_EXTRAS_INVALID = 2;

	private static volatile boolean paid;

	/**
	 * Test hook of the stand-in: whether the following payments succeed.
	 */
	public static void setPaid(boolean paid) {
		PaymentActivity.paid = paid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PayPalPayment payment = getIntent().getParcelableExtra(EXTRA_PAYMENT);
		PayPalConfiguration configuration = getIntent().getParcelableExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION);
		if (payment == null || configuration == null) {
			setResult(RESULT_EXTRAS_INVALID);
		} else if (paid) {
			Intent data = new Intent();
			data.putExtra(EXTRA_RESULT_CONFIRMATION,
				new PaymentConfirmation(configuration.getEnvironment(), "PAY-" + UUID.randomUUID().toString().toUpperCase(), payment));
			setResult(RESULT_OK, data);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
