package print.io;

import unnamed.RequestBatch;
import unnamed.AppUtils;
import unnamed.DialogUtils;

class ActivityCanvasWrapsNext$3$1 extends RequestBatch {
    final ActivityCanvasWrapsNext$3 task;

    ActivityCanvasWrapsNext$3$1(ActivityCanvasWrapsNext$3 task1, ActivitySideMenu activitysidemenu) {
        super(activitysidemenu);
        task = task1;
    }

    @Override
    public void onFinish() {
        // Any missing piece shows the fetch error and leaves dataLoaded false, so the next resume
        // tries again. selectedVariant is the variant of PRODUCT_VARIANT_SKU, set by the variants
        // callback.
        if (task.activity.product == null || task.activity.selectedVariant == null ||
                AppUtils.isCollectionEmpty(task.activity.variants) || AppUtils.isCollectionEmpty(task.activity.buildOptions)) {
            DialogUtils.showApiError(task.activity);
            ActivityCanvasWrapsNext.log.error("Something was not fetched by batch API call.");
        } else {
            ActivityCanvasWrapsNext.log.info("Data fetched successfully.");
            task.activity.dataLoaded = true;
            // Set before updateTitles, so a resume triggered by the screen that updateTitles may
            // open does not start another load.
            task.activity.updateTitles();
        }
    }

    @Override
    public void onReset() {
        // A reset batch closes the screen instead of leaving it partly loaded.
        task.activity.finish();
    }
}
