package print.io;

import unnamed.StringUtils;
import unnamed.AddressService;

class ActivityCanvasWrapsNext$3 implements Runnable {
    int productId;
    String variantSku;
    final ActivityCanvasWrapsNext activity;

    ActivityCanvasWrapsNext$3(ActivityCanvasWrapsNext activitycanvaswrapsnext) {
        activity = activitycanvaswrapsnext;
    }

    @Override
    public void run() {
        activity.incrementProgress();
        // Cancels any earlier batch so only one set of callbacks can write to the activity's
        // fields.
        if (activity.batchRequest != null) {
            activity.batchRequest.cancel();
        }
        activity.awaitLoaderThread();
        productId = activity.getIntent().getIntExtra("PRODUCT_ID", -1);
        // -1 is the default when the extra is missing; the screen cannot work without a product
        // ID, so it closes.
        if (productId == -1) {
            ActivityCanvasWrapsNext.log.error("Product ID must be defined for this activity.");
            activity.finish();
            return;
        }
        variantSku = activity.getIntent().getStringExtra("PRODUCT_VARIANT_SKU");
        // Null and empty SKUs are both rejected the same way.
        if (StringUtils.isEmpty(variantSku)) {
            ActivityCanvasWrapsNext.log.error("Product variant SKU must be defined.");
            activity.finish();
            return;
        }
        // Both requests are added to the same batch, so onFinish runs once, after both have
        // completed.
        activity.batchRequest = new ActivityCanvasWrapsNext$3$1(this, activity);
        AddressService.getAllProducts(activity.batchRequest, activity, new ActivityCanvasWrapsNext$3$2(this));
        AddressService.getProductVariants(productId, activity.batchRequest, activity, new ActivityCanvasWrapsNext$3$3(this));
        activity.batchRequest.start();
        activity.decrementProgress();
    }
}
