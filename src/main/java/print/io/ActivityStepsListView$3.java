package print.io;

import unnamed.AddressService;

/**
 * Load task for the steps list: it replaces any running batch and fetches products and variants
 * for PRODUCT_ID.
 */
class ActivityStepsListView$3
        implements Runnable
{
    int productId;
    final ActivityStepsListView activity;

    ActivityStepsListView$3(final ActivityStepsListView activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.incrementProgress();
        if (this.activity.batchTask != null) {
            // Cancels the previous batch so two loads never write the same fields.
            this.activity.batchTask.cancel();
        }
        this.activity.awaitLoaderThread();
        this.productId = this.activity.getIntent().getIntExtra("PRODUCT_ID", -1);
        // -1 is the default when the extra is missing; without an id the screen closes.
        if (this.productId == -1) {
            ActivityStepsListView.logger.error("Product ID must be defined for this activity.");
            this.activity.finish();
            return;
        }
        this.activity.batchTask = new ActivityStepsListView$3$1(this, this.activity);
        AddressService.getAllProducts(this.activity.batchTask, this.activity, new ActivityStepsListView$3$2(this));
        AddressService.getProductVariants(this.productId, this.activity.batchTask, this.activity, new ActivityStepsListView$3$3(this));
        // Start only after both requests are registered so onFinish sees both results.
        this.activity.batchTask.start();
        this.activity.decrementProgress();
    }
}
