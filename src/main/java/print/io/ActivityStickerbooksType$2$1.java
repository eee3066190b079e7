package print.io;

import unnamed.RequestBatch;
import unnamed.AppUtils;
import unnamed.DialogUtils;

/**
 * Batch completion for the sticker book type: it proceeds only when the product and at least one
 * variant are present.
 */
class ActivityStickerbooksType$2$1
        extends RequestBatch
{
    final ActivityStickerbooksType$2 parent;

    ActivityStickerbooksType$2$1(final ActivityStickerbooksType$2 parent, final ActivitySideMenu menu) {
        super(menu);
        this.parent = parent;
    }

    @Override
    public void onFinish() {
        if (this.parent.activity.product != null && !AppUtils.isCollectionEmpty(this.parent.activity.variants)) {
            ActivityStickerbooksType.logger.debug("Data fetched successfully.");
            // Set before proceed, because proceed may finish the activity.
            this.parent.activity.dataLoaded = true;
            this.parent.activity.proceed();
            return;
        }
        DialogUtils.showApiError(this.parent.activity);
        ActivityStickerbooksType.logger.error("Something was not fetched by batch API call.");
    }

    @Override
    public void onReset() {
        // A reset batch closes the screen.
        this.parent.activity.finish();
    }
}
