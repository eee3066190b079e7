/*
 * Starts the sticker book data load for ActivityStickerBook. It cancels any pending batch, reads
 * PRODUCT_ID, PRODUCT_VARIANT_SKU and PRODUCT_OPTIONS_SKIPPED from the activity's intent, and
 * queues the product list and variants requests in a new StickerBookLoaderBatch. The variants
 * callback adds a build info request to the same batch, whose onFinish checks all the results.
 */
package print.io;

import unnamed.StringUtils;
import unnamed.AddressService;

class StickerBookLoader
        implements Runnable
{
    int productId;
    String variantSku;
    final ActivityStickerBook activity;

    StickerBookLoader(final ActivityStickerBook activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.incrementProgress();
        if (this.activity.pendingRequest != null) {
            this.activity.pendingRequest.cancel();
        }
        this.activity.awaitLoaderThread();
        final boolean productOptionsSkipped = this.activity.getIntent().getBooleanExtra("PRODUCT_OPTIONS_SKIPPED", false);
        this.productId = this.activity.getIntent().getIntExtra("PRODUCT_ID", -1);
        // A missing id (-1) closes the activity, and decrementProgress balances the increment made
        // at the start.
        if (this.productId == -1) {
            ActivityStickerBook.logger.error("Product ID must be defined for this activity.");
            this.activity.finish();
            this.activity.decrementProgress();
            return;
        }
        this.variantSku = this.activity.getIntent().getStringExtra("PRODUCT_VARIANT_SKU");
        // The SKU may be empty only when the options step was skipped; in that case the variants
        // callback takes the first variant.
        if (!productOptionsSkipped && StringUtils.isEmpty(this.variantSku)) {
            ActivityStickerBook.logger.error("Product variant SKU must be defined.");
            this.activity.finish();
            this.activity.decrementProgress();
            return;
        }
        // Both requests join the batch before start is called.
        this.activity.pendingRequest = new StickerBookLoaderBatch(this, this.activity);
        AddressService.getAllProducts(this.activity.pendingRequest, this.activity, new StickerBookProductListCallback(this));
        AddressService.getProductVariants(this.productId, this.activity.pendingRequest, this.activity, new StickerBookVariantsCallback(this));
        this.activity.pendingRequest.start();
        this.activity.decrementProgress();
    }
}
