package print.io;

import unnamed.DialogUtils;
import unnamed.RequestBatch;
import unnamed.AppUtils;

/**
 * Completion handling for the product fetch started by ActivityCanvasWrapsGrid$3.
 */
class ActivityCanvasWrapsGrid$3$1 extends RequestBatch {

	final ActivityCanvasWrapsGrid$3 runnable;

	/**
	 * Constructs a request batch and binds it to the given {@link ActivitySideMenu}.
	 *
	 * @param runnable The runnable that starts this request batch.
	 * @param activityOfLastCall The activity to bind to the request batch.
	 */
	ActivityCanvasWrapsGrid$3$1(ActivityCanvasWrapsGrid$3 runnable, ActivitySideMenu activityOfLastCall) {
		super(activityOfLastCall);
		this.runnable = runnable;
	}
	
	
	@Override
	public void onReset() {
		// A reset batch finishes the activity.
		runnable.activity.finish();
	}
	
	@Override
	public void onFinish() {
		// All three must be present and non-empty, because configureSteps and the click listeners
		// iterate them without null checks.
		if (runnable.activity.product != null &&
			!AppUtils.isCollectionEmpty(runnable.activity.variants) &&
			!AppUtils.isCollectionEmpty(runnable.activity.productOptions)) {
			
			ActivityCanvasWrapsGrid.logger.info("Data fetched successfully.");
			runnable.activity.dataLoaded = true;
			runnable.activity.configureSteps();
			
		} else {
			
			DialogUtils.showApiError(runnable.activity);
			ActivityCanvasWrapsGrid.logger.error("Something was not fetched by batch API call.");
			
		}
	}
}
