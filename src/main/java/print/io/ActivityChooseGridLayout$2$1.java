package print.io;

import unnamed.DialogUtils;
import unnamed.RequestBatch;
import unnamed.AppUtils;

class ActivityChooseGridLayout$2$1 extends RequestBatch {

	ActivityChooseGridLayout$2$1(ActivityChooseGridLayout$2 paramActivitySideMenu,
			ActivitySideMenu given)
	{
		super(given);
		owner = paramActivitySideMenu;

	}

	final ActivityChooseGridLayout$2 owner;
	
	@Override
	public void onFinish() {

		// check if data is loaded
		if (owner.activity.product == null
				|| owner.activity.productVariant == null
				|| AppUtils.isCollectionEmpty(owner.activity.buildOptions)) {
			// Some data is missing.
			ActivityChooseGridLayout.log
					.warn("Something was not fetched by batch API call.");
			DialogUtils
					.showApiError(owner.activity);
			return;
		}

		ActivityChooseGridLayout.log
				.info("Data fetched successfully.");
		owner.activity.dataFetched = true;// loaded
		// Sets up the step only after dataFetched is true.
		owner.activity.configureStep();// initialize step
	}

	@Override
	public void onReset() {
		owner.activity.finish();
	}
}
