package print.io;

import unnamed.StringUtils;
import unnamed.AddressService;

class ActivityImageUpload$2 implements Runnable {
    int productId;
    String variantSku;
    final ActivityImageUpload activity;

    ActivityImageUpload$2(final ActivityImageUpload activity) {
        this.activity = activity;
    }

    /**
     * Any earlier loading task is cancelled and the loader thread awaited before a new task is
     * built, so the old requests are stopped before new ones are queued.
     */
    @Override
    public void run() {
        this.activity.incrementProgress();
        if (this.activity.loadingTask != null) {
            this.activity.loadingTask.cancel();
        }
        this.activity.awaitLoaderThread();
        final boolean productOptionsSkipped = this.activity.getIntent().getBooleanExtra("PRODUCT_OPTIONS_SKIPPED", false);
        this.productId = this.activity.getIntent().getIntExtra("PRODUCT_ID", -1);
        // -1 is the default passed to getIntExtra, so it means the extra is absent.
        if (this.productId == -1) {
            ActivityImageUpload.LOG.error("Product ID must be defined for this activity.");
            this.activity.finish();
            return;
        }
        this.variantSku = this.activity.getIntent().getStringExtra("PRODUCT_VARIANT_SKU");
        // A SKU is required unless product options were skipped; with them skipped, an empty SKU
        // makes the variant callback take the first variant.
        if (!productOptionsSkipped && StringUtils.isEmpty(this.variantSku)) {
            ActivityImageUpload.LOG.error("Product variant SKU must be defined.");
            this.activity.finish();
            return;
        }
        // All requests are registered on the new task before start() is called.
        this.activity.loadingTask = new ActivityImageUpload$2$1(this, this.activity);
        AddressService.getAllProducts(this.activity.loadingTask, this.activity, new ActivityImageUpload$2$2(this));
        AddressService.getProductVariants(this.productId, this.activity.loadingTask, this.activity, new ActivityImageUpload$2$3(this));
        this.activity.loadingTask.start();
        this.activity.decrementProgress();
    }
}
