package print.io;

import unnamed.AddressService;

/**
 * Load task for the sticker book type: it cancels any earlier batch, then queues products and
 * variants for PRODUCT_ID.
 */
class ActivityStickerbooksType$2
        implements Runnable
{
    int productId;
    final ActivityStickerbooksType activity;

    ActivityStickerbooksType$2(final ActivityStickerbooksType activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.incrementProgress();
        if (this.activity.batchTask != null) {
            this.activity.batchTask.cancel();
        }
        this.activity.awaitLoaderThread();
        this.productId = this.activity.getIntent().getIntExtra("PRODUCT_ID", -1);
        // A missing PRODUCT_ID extra reads as -1 and closes the screen without any request.
        if (this.productId == -1) {
            ActivityStickerbooksType.logger.error("Product ID must be defined for this activity.");
            this.activity.finish();
            return;
        }
        this.activity.batchTask = new ActivityStickerbooksType$2$1(this, this.activity);
        AddressService.getAllProducts(this.activity.batchTask, this.activity, new ActivityStickerbooksType$2$2(this));
        AddressService.getProductVariants(this.productId, this.activity.batchTask, this.activity, new ActivityStickerbooksType$2$3(this));
        // Started only after both requests are added to the batch.
        this.activity.batchTask.start();
        this.activity.decrementProgress();
    }
}
