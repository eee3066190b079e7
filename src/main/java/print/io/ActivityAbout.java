/*
 * An About screen that shows the activity_about layout, records an "About" screen view on every
 * resume, and slides out to the right on back.
 */
package print.io;

import android.os.Bundle;
import android.view.View;

import unnamed.Analytics;

public class ActivityAbout extends ActivitySideMenu {

    @Override
    public void onResume() {
        super.onResume();

        Analytics.getInstance(this).trackScreen("About");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so this slide replaces the default exit animation.
        this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public void onClickBack(View view) {
        onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }
}
