/*
 * Connects PaymentMethodActivity to its bound service: on connect the service from the binder is
 * handed to the activity unless the activity is finishing, and on disconnect null is handed over
 * instead.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.paypal.android.sdk.payments.PaymentMethodActivity;

public final class PaymentMethodServiceConnection
    implements ServiceConnection
{

    public PaymentMethodServiceConnection(PaymentMethodActivity paymentmethodactivity)
    {
        activity = paymentmethodactivity;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        (new StringBuilder()).append(PaymentMethodActivity.class.getSimpleName()).append(".onServiceConnected");
        // A finishing activity gets nothing: the service is not passed on and the later calls are
        // skipped.
        if (activity.isFinishing())
        {
            (new StringBuilder()).append(PaymentMethodActivity.class.getSimpleName()).append(".onServiceConnected exit - isFinishing");
        } else
        {
            PaymentMethodActivity.a(activity, ((ServiceBinder)ibinder).service);
            // The b(activity, true) call and passing WindowType.PaymentMethodWindow to g's result
            // happen only while i(activity) returns false; j and h run on every connect that gets
            // this far.
            if (!PaymentMethodActivity.i(activity))
            {
                PaymentMethodActivity.b(activity, true);
                PaymentMethodActivity.g(activity).a(WindowType.PaymentMethodWindow);
            }
            PaymentMethodActivity.j(activity);
            PaymentMethodActivity.h(activity);
        }
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        PaymentMethodActivity.a(activity, null);
    }

    private PaymentMethodActivity activity;
}
