/*
 * Screen with a back button and a button that opens the payment method screen. Back slides the
 * previous screen in from the left, and each resume reports a screen view to analytics.
 */
package print.io;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import unnamed.Analytics;

public class ActivityShoppingMethods extends ActivitySideMenu {

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    // ------------------------------------------------------------------------
    // Button actions
    // ------------------------------------------------------------------------

    public void onClickBack(View v) {
        onBackPressed();
    }

    /**
     * Started without a request code, so no result comes back here.
     */
    public void onClickFindShippingMethod(View view) {
        Intent payment = new Intent(this, ActivityPaymentMethod.class);
        startActivity(payment);
    }

    // ------------------------------------------------------------------------
    // LIFECYCLE
    // ------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_methods);
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.getInstance(this).trackScreen("UNUSED Shopping Method");
    }
}
