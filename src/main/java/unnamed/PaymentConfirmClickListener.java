/*
 * Dialog click listener that ignores which dialog and button fired and always calls
 * PaymentConfirmActivity.a with its stored activity and true.
 */
package unnamed;

import android.content.DialogInterface;

import com.paypal.android.sdk.payments.PaymentConfirmActivity;

public final class PaymentConfirmClickListener
    implements android.content.DialogInterface.OnClickListener
{

    public PaymentConfirmClickListener(PaymentConfirmActivity paymentconfirmactivity)
    {
        activity = paymentconfirmactivity;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        PaymentConfirmActivity.a(activity, true);
    }

    private PaymentConfirmActivity activity;
}
