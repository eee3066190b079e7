/*
 * View click listener that ignores the clicked view and on every click passes its stored activity
 * to PaymentMethodActivity.b.
 */
package unnamed;

import android.view.View;

import com.paypal.android.sdk.payments.PaymentMethodActivity;

public final class PaymentMethodClickListener
    implements View.OnClickListener
{

    public PaymentMethodClickListener(PaymentMethodActivity paymentmethodactivity)
    {
        activity = paymentmethodactivity;
    }

    public final void onClick(View view)
    {
        PaymentMethodActivity.b(activity);
    }

    private PaymentMethodActivity activity;
}
