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
	activity.lockUi();
	// Cancels an earlier batch so two fetches never write the same fields.
	if (activity.dataFetcher != null)
		activity.dataFetcher.cancel();
	activity.disableButtons();

	// Extract local data.
	boolean skipped = activity.getIntent()
			.getBooleanExtra(
					"PRODUCT_DETAILS_SKIPPED", false);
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

	// The batch is opened before loads are added and started after them.
	AddressService.startBatch(activity.dataFetcher,
			activity, new ActivityChooseGridLayout$2$2(this));

	// load
	if (!skipped) {
		AddressService.loadProduct(productId,
				activity.dataFetcher, activity,
				new ActivityChooseGridLayout$2$3(this));
		AddressService.loadVariant(variantSku,
				activity.dataFetcher, activity,
				new ActivityChooseGridLayout$2$4(this));
	} else {
		AddressService.loadProduct(productId,
				activity.dataFetcher, activity,
				new ActivityChooseGridLayout$2$5(this));
	}
	activity.dataFetcher.start();
	activity.unlockUi();
}
}
