/*
 * Ends a PaymentActivity through its static helpers, waiting first when needed, and shows a failed
 * response as an error dialog with the values 1, 2 and 3.
 */
package unnamed;

import com.paypal.android.sdk.payments.PaymentActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;

public final class PaymentFinisher implements DelayedTask {
    final PaymentActivity activity;

    public PaymentFinisher(PaymentActivity paymentActivity) {
        this.activity = paymentActivity;
    }

    @Override
    public final void finishWithDelay() {
        Date now = Calendar.getInstance().getTime();
        // The wait happens only if the Date from d is still ahead. With d at 1800 ms and now at
        // 1500 ms, delayMs is 300: the new Timer goes to a, and DelayedFinishTask is scheduled on
        // the Timer from e. Otherwise c runs at once.
        if (PaymentActivity.d(this.activity).compareTo(now) > 0) {
            long delayMs = PaymentActivity.d(this.activity).getTime() - now.getTime();
            PaymentActivity.a();
            new StringBuilder("Delaying ").append(delayMs).append(" miliseconds so user doesn't see flicker.");
            PaymentActivity.a(this.activity, new Timer());
            PaymentActivity.e(this.activity).schedule(new DelayedFinishTask(this), delayMs);
            return;
        }
        PaymentActivity.c(this.activity);
    }

    @Override
    public final void handleResult(Response response) {
        ErrorDialogs.showError(this.activity, response, Integer.valueOf(1), Integer.valueOf(2), Integer.valueOf(3));
    }
}
