/*
 * Dialog click listener that ignores which button was pressed and runs one chained static call on
 * its PayPalFuturePaymentActivity, passing true.
 */
package unnamed;

import android.content.DialogInterface;

import com.paypal.android.sdk.payments.PayPalFuturePaymentActivity;

public final class PayPalFutureCancelListener implements DialogInterface.OnClickListener {
    private PayPalFuturePaymentActivity activity;

    public PayPalFutureCancelListener(PayPalFuturePaymentActivity paypalFuturePaymentActivity) {
        this.activity = paypalFuturePaymentActivity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        PayPalFuturePaymentActivity.b(this.activity).a(PayPalFuturePaymentActivity.a(this.activity), true);
    }
}
