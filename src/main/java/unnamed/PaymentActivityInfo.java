/*
 * Supplies PaymentActivity's simple name as the activity name and adds a check that the intent
 * carries a usable payment.
 */
package unnamed;

import android.content.Intent;

import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PaymentActivity;

final class PaymentActivityInfo extends ActivityIntentInfo {

    PaymentActivityInfo(Intent intent, PayPalConfiguration configuration) {
        super(intent, configuration);
    }

    @Override
    protected final String getActivityName() {
        return PaymentActivity.class.getSimpleName();
    }

    final boolean hasValidPayment() {
        PaymentExtras extras = new PaymentExtras(getIntent());
        // Valid only when a payment is present and isProcessable returns true. The extras are
        // re-read from the intent on each call, and the result is logged under the extra's name.
        boolean hasValidPayment = extras.getPayment() != null && extras.getPayment().isProcessable();
        logExtraCheck(hasValidPayment, "PaymentActivity.EXTRA_PAYMENT");
        return hasValidPayment;
    }

}
