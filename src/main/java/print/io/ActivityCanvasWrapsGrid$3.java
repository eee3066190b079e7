package print.io;

import unnamed.AddressService;

/**
 * Runs on a worker thread: it cancels any earlier fetch, then queues the product and variant
 * requests on one batch.
 */
class ActivityCanvasWrapsGrid$3 implements Runnable {
	
	final ActivityCanvasWrapsGrid activity;
	int productId; 
	
	/**
	 * Constructs a new instance of {@link Runnable} used to fetch product information in {@link ActivityCanvasWrapsGrid#refreshCountryAndCurrencyViews}.
	 *
	 * @param activity The activity this {@link Runnable} is called from.
	 */
	ActivityCanvasWrapsGrid$3(ActivityCanvasWrapsGrid activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		
		activity.incrementProgress();
		
		// If a previous fetch is still running, stop it.
		if (activity.fetchTask != null) {
			activity.fetchTask.cancel();
		}
		activity.awaitLoaderThread();
		
		// Get the product ID that we passed to this activity.
		productId = activity.getIntent().getIntExtra("PRODUCT_ID", -1);

		// Make sure that an ID was passed in.
        if (productId == -1) {
        	// -1 is the default returned when the PRODUCT_ID extra is missing.
        	ActivityCanvasWrapsGrid.logger.error("Product ID must be defined for this activity.");
        	activity.finish();
        	activity.decrementProgress();
			return;
        }
        
		activity.fetchTask = new ActivityCanvasWrapsGrid$3$1(this, activity);

		AddressService.getAllProducts(activity.fetchTask, activity, new ActivityCanvasWrapsGrid$3$2(this));
		
		AddressService.getProductVariants(productId, activity.fetchTask, activity, new ActivityCanvasWrapsGrid$3$3(this));

		// Both requests are added before start, so onFinish runs once for the whole batch.
		activity.fetchTask.start();
		activity.decrementProgress();
	}
}
