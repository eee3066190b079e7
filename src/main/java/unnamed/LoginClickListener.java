/*
 * Forwards each click to the static LoginActivity.b, passing it the activity given at construction
 * along with the clicked view.
 */
package unnamed;

import android.view.View;

import com.paypal.android.sdk.payments.LoginActivity;

public final class LoginClickListener
	implements View.OnClickListener
{

    private LoginActivity loginActivity;

    public LoginClickListener(LoginActivity loginactivity)
    {
        loginActivity = loginactivity;
    }

    @Override
    public final void onClick(View view)
    {
        LoginActivity.b(loginActivity, view);
    }
}
