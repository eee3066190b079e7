package print.io;

import unnamed.AddressService;
import unnamed.StringUtils;

/**
 * Loads the product data needed by {@link ActivityCustomizeProduct}.
 */
class ProductLoader implements Runnable {

    // == Fields ==

    final ActivityCustomizeProduct activity;

    int productId;

    String variantSku;

    // == Constructors ==

    ProductLoader(ActivityCustomizeProduct activity) {
        this.activity = activity;
    }

    // == Overriden Methods ==

    @Override
    public void run() {
        // Runs off the main thread. The progress counter is raised here and lowered after the
        // batch starts, not when it finishes.
        activity.incrementProgress();

        if (activity.batchTask != null) {
            activity.batchTask.cancel();
        }
        activity.awaitLoaderThread();

        // When options were skipped, a blank SKU is allowed and the first variant is used instead.
        boolean skipped = activity.getIntent().getBooleanExtra("PRODUCT_OPTIONS_SKIPPED", false);

        // Get the product ID from the intent:
        productId = activity.getIntent().getIntExtra("PRODUCT_ID", -1);
        // -1 is the default when PRODUCT_ID is missing, so a missing ID closes the screen.
        if (productId == -1) {
            ActivityCustomizeProduct.logger.warn("Product ID must be defined for this activity.");
            activity.finish();
            return;
        }

        // Get the product variant from the intent:
        variantSku = activity.getIntent().getStringExtra("PRODUCT_VARIANT_SKU");
        if (!skipped && StringUtils.isBlank(variantSku)) {
            ActivityCustomizeProduct.logger.warn("Product variant SKU must be defined.");
            activity.finish();
            return;
        }

        // Create a batch for the product requests:
        activity.batchTask = new ProductBatch(this, activity);

        // Both requests go into the same batch, so onFinish runs once for all of them.
        AddressService.getAllProducts(activity.batchTask, activity, new ProductsCallback(this));

        // Find all variants of this product:
        AddressService.getProductVariants(productId, activity.batchTask, activity, new ProductVariantsCallback(this));
        activity.batchTask.start();

        activity.decrementProgress();
    }

}
