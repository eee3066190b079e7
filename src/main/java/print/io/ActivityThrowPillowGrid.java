package print.io;

import android.content.Intent;

/**
 * Throw pillows: one tile per pillow size (variant), as on {@link ActivityThickPrintGrid}. The
 * chosen size goes on to the front and back layouts ({@link ActivityChooseGridLayoutTwoScollViews}).
 */
public class ActivityThrowPillowGrid extends ActivityThickPrintGrid {

    @Override
    protected String getScreenName() {
        return "Throw Pillow Grid";
    }

    @Override
    protected void startNextStep(Intent intent) {
        // The intent already carries PRODUCT_ID and PRODUCT_VARIANT_SKU. Starting it with
        // PIOActivity.REQUEST_CODE lets the inherited onActivityResult close this screen once the
        // later steps return OK.
        intent.setClass(this, ActivityChooseGridLayoutTwoScollViews.class);
        startActivityForResult(intent, PIOActivity.REQUEST_CODE);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
