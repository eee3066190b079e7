package print.io;

import unnamed.AddressService;
import unnamed.StringUtils;

class ActivityChooseGridLayoutTwoScollViews$3 implements Runnable {
	
	int							productId;
	String						variantSku;
	
	final ActivityChooseGridLayoutTwoScollViews	activity;
	
	ActivityChooseGridLayoutTwoScollViews$3(
			ActivityChooseGridLayoutTwoScollViews paramActivityChooseGridLayoutTwoScollViews)
	{
		activity = paramActivityChooseGridLayoutTwoScollViews;
	}

	@Override
	public void run() {
		// The UI stays locked while the intent is checked and the batch is built and started.
		activity.incrementProgress();
		// Cancels an earlier batch so two fetches never write the same fields.
		if (activity.dataFetcher != null)
			activity.dataFetcher.cancel();
		activity.awaitLoaderThread();

		// Extract local data.
		productId = activity.getIntent().getIntExtra(
				"PRODUCT_ID", -1);
		if (productId == -1) {
			ActivityChooseGridLayoutTwoScollViews.log
					.warn("Product ID must be defined for this activity.");
			activity.finish();
			return;
		}

		variantSku = activity.getIntent().getStringExtra(
				"PRODUCT_VARIANT_SKU");

		// Unlike the one-grid screen, this screen has no skipped-details case, so a SKU is always
		// required.
		if (StringUtils.isEmpty(variantSku)) {
			ActivityChooseGridLayoutTwoScollViews.log
					.warn("Product variant SKU must be defined.");
			activity.finish();
			return;
		}

		/*
		 * Prepare batch.
		 */
		activity.dataFetcher = new ActivityChooseGridLayoutTwoScollViews$3$1(this, activity);

		// Every load is added to the batch before the batch is started.
		AddressService.getAllProducts(activity.dataFetcher,
				activity, new ActivityChooseGridLayoutTwoScollViews$3$2(this));

		// load
		AddressService.getProductVariants(productId,
				activity.dataFetcher, activity,
				new ActivityChooseGridLayoutTwoScollViews$3$3(this));
		AddressService.getProductBuildInfo(variantSku,
				activity.dataFetcher, activity,
				new ActivityChooseGridLayoutTwoScollViews$3$4(this));
		activity.dataFetcher.start();
		activity.decrementProgress();
	}
}
