package print.io;

import print.io.beans.response.ProductBuildInfoResponse;

import unnamed.DialogRequest;

/**
 * Keeps the build options of the variant picked by ActivityCanvasWrapsNext$3$3.
 */
class ActivityCanvasWrapsNext$3$3$1 extends DialogRequest<ProductBuildInfoResponse> {
    final ActivityCanvasWrapsNext$3$3 parent;

    ActivityCanvasWrapsNext$3$3$1(ActivityCanvasWrapsNext$3$3 parent) {
        this.parent = parent;
    }

    @Override
    public void onResponse(ProductBuildInfoResponse response) {
        // A null or empty list makes the batch's onFinish report an error.
        parent.task.activity.buildOptions = response.getOptions();
    }
}
