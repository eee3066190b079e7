package unnamed;

import com.paypal.android.sdk.payments.PayPalFuturePaymentActivity;

import java.util.TimerTask;

/**
 * Timer task that calls back into the future payment activity of the given host.
 */
final class FuturePaymentTimeoutTask extends TimerTask {

    private PayPalHost host;

    FuturePaymentTimeoutTask(PayPalHost paypalFuturePaymentActivity) {
        this.host = paypalFuturePaymentActivity;
    }

    /**
     * Runs on the Timer's thread and passes the host's activity to c.
     */
    public final void run() {
        PayPalFuturePaymentActivity.c(this.host.activity);
    }
}
