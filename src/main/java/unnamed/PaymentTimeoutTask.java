package unnamed;

import com.paypal.android.sdk.payments.PaymentConfirmActivity;
import com.paypal.android.sdk.payments.PaymentMethodActivity;

import java.util.TimerTask;

/**
 * Timer task that removes dialog 3 and starts the PayPal payment confirmation.
 */
public final class PaymentTimeoutTask extends TimerTask {

	private PaymentMethodActivity activity;

	public PaymentTimeoutTask(PaymentMethodActivity activity) {
		this.activity = activity;
	}

	/**
	 * Runs on the Timer's thread; dialog 3 is removed before the PayPal confirmation is started.
	 */
	public final void run() {
		this.activity.removeDialog(3);
		PaymentConfirmActivity.a(activity, 2, FundingSource.PayPal, null);
	}
}
