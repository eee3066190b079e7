package print.io;

import unnamed.RequestBatch;
import unnamed.AppUtils;
import unnamed.DialogUtils;

/**
 * Batch completion for the steps list: it runs updateSteps only when product, variants and options
 * are all present.
 */
class ActivityStepsListView$3$1
        extends RequestBatch
{
    final ActivityStepsListView$3 parent;

    ActivityStepsListView$3$1(final ActivityStepsListView$3 parent, final ActivitySideMenu menu) {
        super(menu);
        this.parent = parent;
    }

    @Override
    public void onFinish() {
        if (this.parent.activity.product != null && !AppUtils.isCollectionEmpty(this.parent.activity.variants) && !AppUtils.isCollectionEmpty(this.parent.activity.productOptions)) {
            ActivityStepsListView.logger.debug("Data fetched successfully.");
            // Set before updateSteps so a later onResume does not fetch again.
            this.parent.activity.dataLoaded = true;
            this.parent.activity.updateSteps();
            return;
        }
        DialogUtils.showApiError(this.parent.activity);
        ActivityStepsListView.logger.error("Something was not fetched by batch API call.");
    }

    @Override
    public void onReset() {
        // Resetting the batch closes the screen instead of leaving it empty.
        this.parent.activity.finish();
    }
}
