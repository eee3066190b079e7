package print.io;

import unnamed.DialogUtils;
import unnamed.RequestBatch;
import unnamed.AppUtils;

class ActivityChooseGridLayoutTwoScollViews$3$1 extends RequestBatch {

	ActivityChooseGridLayoutTwoScollViews$3$1(ActivityChooseGridLayoutTwoScollViews$3 paramActivitySideMenu,
			ActivitySideMenu given)
	{
		super(given);
		owner = paramActivitySideMenu;
	}

	final ActivityChooseGridLayoutTwoScollViews$3 owner;
	
	@Override
	public void onFinish() {

		// check if data is loaded
		if (owner.activity.product == null
				|| owner.activity.productVariant == null
				|| AppUtils.isCollectionEmpty(owner.activity.buildOptions)) {
			// Some data is missing.
			ActivityChooseGridLayoutTwoScollViews.log
					.warn("Something was not fetched by batch API call.");
			DialogUtils
					.showApiError(owner.activity);
			return;
		}

		ActivityChooseGridLayoutTwoScollViews.log
				.info("Data fetched successfully.");
		owner.activity.dataFetched = true;// loaded
		// Builds both option rows after dataFetched is set.
		owner.activity.configureStep();// initialize step
	}

	@Override
	public void onReset() {
		owner.activity.finish();
	}
}
