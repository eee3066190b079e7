package print.io;

import print.io.beans.response.ProductBuildInfoResponse;

import unnamed.DialogRequest;

class ActivityImageUpload$2$3$1 extends DialogRequest<ProductBuildInfoResponse> {
  final ActivityImageUpload$2$3 parent;

  ActivityImageUpload$2$3$1(ActivityImageUpload$2$3 parent) {
    super();
    this.parent = parent;
  }

  @Override
  public void onResponse(ProductBuildInfoResponse response) {
    // A null or empty list here makes the batch's onFinish report an error.
    parent.parent.activity.buildOptions = response.getOptions();
  }
}
