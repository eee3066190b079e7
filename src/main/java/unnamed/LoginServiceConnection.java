/*
 * Connects LoginActivity to the bound PayPalService: on connect it passes the service taken from
 * the binder to the activity and then makes further activity calls; on disconnect it passes null
 * in its place.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.paypal.android.sdk.payments.LoginActivity;
import com.paypal.android.sdk.payments.PayPalService;

public final class LoginServiceConnection
    implements ServiceConnection
{

    public LoginServiceConnection(LoginActivity loginactivity)
    {
        activity = loginactivity;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        (new StringBuilder()).append(LoginActivity.class.getSimpleName()).append(".onServiceConnected");
        LoginActivity.a(activity, ((ServiceBinder)ibinder).service);
        LoginActivity.b(activity);
        // activity.a() runs only when the call on LoginActivity.d's result, given a new
        // LoginRequestCallback for this connection, returns true.
        if (LoginActivity.d(activity).a(new LoginRequestCallback(this)))
        {
            activity.a();
        }
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        LoginActivity.a(activity, (PayPalService) null);
    }

    final LoginActivity activity;

}
