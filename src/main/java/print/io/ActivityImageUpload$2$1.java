package print.io;

import unnamed.AppUtils;
import unnamed.DialogUtils;
import unnamed.RequestBatch;

class ActivityImageUpload$2$1 extends RequestBatch {
  final ActivityImageUpload$2 parent;

  ActivityImageUpload$2$1(ActivityImageUpload$2 parent, ActivitySideMenu activity) {
    super(activity);
    this.parent = parent;
  }

  @Override
  public void onFinish() {
    // Applies the product only when product, variant and a non-empty build option list were all
    // fetched.
    if ((parent.activity.product != null) && (parent.activity.productVariant != null) && (!AppUtils.isCollectionEmpty(parent.activity.buildOptions))) {
      ActivityImageUpload.LOG.debug("Data fetched successfully.");
      parent.activity.dataFetched = true;
      parent.activity.applyProduct();
      return;
    }
    // Any missing piece, including an empty option list, is reported as an API error.
    DialogUtils.showApiError(parent.activity);
    ActivityImageUpload.LOG.error("Something was not fetched by batch API call.");
  }

  @Override
  public void onReset() {
    // A reset of the batch closes the screen.
    parent.activity.finish();
  }
}
