/*
 * Closes out the product-loading batch. onFinish treats a missing product, chosen variant, variant
 * list or build options as a failed fetch and shows an API error; otherwise the activity sets
 * itself up from its intent. A reset closes the activity.
 */
package print.io;

import unnamed.AppUtils;
import unnamed.DialogUtils;
import unnamed.RequestBatch;

class ProductBatch extends RequestBatch {

    final ProductLoader loader;

    ProductBatch(ProductLoader loader, ActivitySideMenu parent) {
        super(parent);
        this.loader = loader;
    }

    @Override
    public void onFinish() {
        if (loader.activity.product == null
                || loader.activity.productVariant == null
                || AppUtils.isCollectionEmpty(loader.activity.productVariants)
                || AppUtils.isCollectionEmpty(loader.activity.buildOptions)) {

            DialogUtils.showApiError(loader.activity);
            ActivityCustomizeProduct.logger.warn("Something was not fetched by batch API call.");

        } else {
            ActivityCustomizeProduct.logger.info("Data fetched successfully.");
            loader.activity.initFromIntent();
        }
    }

    @Override
    public void onReset() {
        loader.activity.finish();
    }
}
