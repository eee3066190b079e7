/*
 * Runnable that calls PaymentMethodActivity.f with the activity held by its PaymentActivityHolder
 * each time it runs.
 */
package unnamed;

import com.paypal.android.sdk.payments.PaymentMethodActivity;

final class PaymentMethodRunnable implements Runnable {
    private PaymentActivityHolder holder;

    PaymentMethodRunnable(PaymentActivityHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        PaymentMethodActivity.f(this.holder.activity);
    }
}
