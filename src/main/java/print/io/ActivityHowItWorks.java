/*
 * Shows a fixed how-it-works layout and tracks the screen on each resume; both the back key and
 * the back control leave with a slide animation.
 */
package print.io;

import android.os.Bundle;
import android.view.View;

import unnamed.Analytics;

public class ActivityHowItWorks extends ActivitySideMenu {
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
    
    
    public void onClickBack(View view) {
        onBackPressed();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_it_works);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        Analytics.getInstance(this).trackScreen("How It Works");
    }
}
