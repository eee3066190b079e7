/*
 * Dialog button handler that, for any button, passes the payment activity to its static methods b
 * and a. It then calls a on b's result with a's result and true.
 */
package unnamed;

import android.content.DialogInterface;

import com.paypal.android.sdk.payments.PaymentActivity;

public final class PaymentDialogClickListener
  implements DialogInterface.OnClickListener
{
  private PaymentActivity activity;
  
  public PaymentDialogClickListener(PaymentActivity paramPaymentActivity)
  {
    this.activity = paramPaymentActivity;
  }
  
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    PaymentActivity.b(this.activity).a(PaymentActivity.a(this.activity), true);
  }
}
