/*
 * Click listener that passes the payment-method activity it was built with to a static method of
 * PaymentMethodActivity on every click.
 */
package unnamed;

import android.view.View;

import com.paypal.android.sdk.payments.PaymentMethodActivity;

public final class MethodClickListener implements View.OnClickListener {

  private PaymentMethodActivity activity;

  public MethodClickListener(PaymentMethodActivity activity) {
    this.activity = activity;
  }

  public final void onClick(View view) {
    PaymentMethodActivity.d(activity);
  }
}
