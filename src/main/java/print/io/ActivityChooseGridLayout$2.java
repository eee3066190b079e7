package print.io;

import unnamed.AddressService;
import unnamed.StringUtils;

class ActivityChooseGridLayout$2 implements Runnable {

int					productId;
String				variantSku;

final ActivityChooseGridLayout activity;

ActivityChooseGridLayout$2(ActivityChooseGridLayout paramActivityChooseGridLayout)
{
	activity = paramActivityChooseGridLayout;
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
	boolean skipped = activity.getIntent()
			.getBooleanExtra(
					"PRODUCT_OPTIONS_SKIPPED", false);
	productId = activity.getIntent().getIntExtra(
			"PRODUCT_ID", -1);
	// Without a product ID the screen has nothing to show, so it closes.
	if (productId == -1) {
		ActivityChooseGridLayout.log
				.warn("Product ID must be defined for this activity.");
		activity.finish();
		return;
	}

	variantSku = activity.getIntent().getStringExtra(
			"PRODUCT_VARIANT_SKU");

	// A SKU is needed only when the product details step was not skipped.
	if (!skipped && StringUtils.isEmpty(variantSku)) {
		ActivityChooseGridLayout.log
				.warn("Product variant SKU must be defined.");
		activity.finish();
		return;
	}

	/*
	 * Prepare batch.
	 */
	activity.dataFetcher = new ActivityChooseGridLayout$2$1(this, activity);

	// Every load is added to the batch before the batch is started.
	AddressService.getAllProducts(activity.dataFetcher,
			activity, new ActivityChooseGridLayout$2$2(this));

	// load
	if (!skipped) {
		AddressService.getProductVariants(productId,
				activity.dataFetcher, activity,
				new ActivityChooseGridLayout$2$3(this));
		AddressService.getProductBuildInfo(variantSku,
				activity.dataFetcher, activity,
				new ActivityChooseGridLayout$2$4(this));
	} else {
		AddressService.getProductVariants(productId,
				activity.dataFetcher, activity,
				new ActivityChooseGridLayout$2$5(this));
	}
	activity.dataFetcher.start();
	activity.decrementProgress();
}
}
