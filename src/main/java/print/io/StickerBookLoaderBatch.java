/*
 * Completes the sticker book load once its requests are done. Success needs a found product, a
 * chosen variant and non-empty build options; intentHandled is then set and readIntentData runs.
 * Otherwise an API error dialog shows, and a reset closes the activity.
 */
package print.io;

import unnamed.RequestBatch;
import unnamed.AppUtils;
import unnamed.DialogUtils;

class StickerBookLoaderBatch
        extends RequestBatch
{
    final StickerBookLoader parent;

    StickerBookLoaderBatch(final StickerBookLoader parent, final ActivitySideMenu menu) {
        super(menu);
        this.parent = parent;
    }

    @Override
    public void onFinish() {
        if (this.parent.activity.product != null && this.parent.activity.productVariant != null && !AppUtils.isCollectionEmpty(this.parent.activity.buildOptions)) {
            ActivityStickerBook.logger.debug("Data fetched successfully.");
            this.parent.activity.intentHandled = true;
            this.parent.activity.readIntentData();
            return;
        }
        DialogUtils.showApiError(this.parent.activity);
        ActivityStickerBook.logger.error("Something was not fetched by batch API call.");
    }

    @Override
    public void onReset() {
        this.parent.activity.finish();
    }
}
