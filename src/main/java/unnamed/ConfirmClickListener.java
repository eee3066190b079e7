/*
 * Click handler that disables the clicked view and then hands the activity it was built with to a
 * static method of PaymentConfirmActivity.
 */
package unnamed;

import android.view.View;

import com.paypal.android.sdk.payments.PaymentConfirmActivity;

public final class ConfirmClickListener implements View.OnClickListener {

  private PaymentConfirmActivity activity;

  public ConfirmClickListener(PaymentConfirmActivity activity) {
    this.activity = activity;
  }

  public final void onClick(View view) {
    // A disabled view gets no further clicks, so repeated taps cannot start the call twice.
    view.setEnabled(false);
    com.paypal.android.sdk.payments.PaymentConfirmActivity.a(activity);
  }
}
