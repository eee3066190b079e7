package print.io;

import unnamed.DialogUtils;
import unnamed.RequestBatch;
import unnamed.AppUtils;

/**
 * A batch for the product list and variants of the requested product, reporting back to the grid
 * activity.
 */
class ActivityPhoneCaseGrid$3$1 extends RequestBatch {
	final ActivityPhoneCaseGrid$3 parent;

	ActivityPhoneCaseGrid$3$1(ActivityPhoneCaseGrid$3 this$1, ActivitySideMenu activity) {
		super(activity);
		parent = this$1;
	}

	@Override
	public void onReset() {
		parent.grid.finish();
	}

	@Override
	public void onFinish() {
		// Both the product and at least one variant are required. On failure dataLoaded stays
		// false, so the next onResume retries.
		if (parent.grid.product == null || AppUtils.isCollectionEmpty(parent.grid.variants)) {
			// Show error alert
			DialogUtils.showApiError(parent.grid);
			ActivityPhoneCaseGrid.log.error("Something was not fetched by batch API call.");
		} else {
			ActivityPhoneCaseGrid.log.info("Data fetched successfully.");
			parent.grid.dataLoaded = true;
			// Update phone types
			parent.grid.loadCountryAndCurrency();
		}
	}
}
