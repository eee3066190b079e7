package print.io;

import unnamed.AddressService;

/**
 * Runs in the background. It cancels any earlier batch, then fetches the products and variants for
 * PRODUCT_ID.
 */
class ActivityPhoneCaseGrid$3 implements Runnable {
	final ActivityPhoneCaseGrid grid;
	int productId;

	ActivityPhoneCaseGrid$3(ActivityPhoneCaseGrid activitygrid) {
		grid = activitygrid;
	}

	@Override
	public void run() {
		grid.incrementProgress();
		// Cancel load task if it's running
		if (grid.loadTask != null)
			grid.loadTask.cancel();
		grid.awaitLoaderThread();

		// Read the product id from the intent
		productId = grid.getIntent().getIntExtra("PRODUCT_ID", -1);
		// -1 is the default returned when the intent has no PRODUCT_ID.
		if (productId == -1) {
			ActivityPhoneCaseGrid.log.error("Product ID must be defined for this activity.");
			grid.finish();
			grid.decrementProgress();
			return;
		}
		// Load task
		grid.loadTask = new ActivityPhoneCaseGrid$3$1(this, grid);

		// Fire
		AddressService.getAllProducts(grid.loadTask, grid, new ActivityPhoneCaseGrid$3$2(this));
		AddressService.getProductVariants(productId, grid.loadTask, grid, new ActivityPhoneCaseGrid$3$3(this));
		// Started only after both requests are added to the batch.
		grid.loadTask.start();
		grid.decrementProgress();
	}
}
