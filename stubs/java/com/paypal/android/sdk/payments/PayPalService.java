/*
 * Stand-in for com.paypal.android.sdk.payments.PayPalService of the PayPal Android SDK (not served
 * by any registry). The real service talks to PayPal's servers; this one only keeps the
 * configuration it was started with and binds to nothing.
 */
package com.paypal.android.sdk.payments;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public final class PayPalService extends Service {

	public static final String EXTRA_PAYPAL_CONFIGURATION = "com.paypal.android.sdk.paypalConfiguration";

	private PayPalConfiguration configuration;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.hasExtra(EXTRA_PAYPAL_CONFIGURATION)) {
			configuration = intent.getParcelableExtra(EXTRA_PAYPAL_CONFIGURATION);
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
