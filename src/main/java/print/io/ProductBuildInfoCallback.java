/*
 * Stores the build options from the build-info response on the activity, reached through the
 * variants callback's loader, where ProductBatch checks them when the batch finishes.
 */
package print.io;

import print.io.beans.response.ProductBuildInfoResponse;

import unnamed.DialogRequest;

class ProductBuildInfoCallback extends DialogRequest<ProductBuildInfoResponse> {

    final ProductVariantsCallback variantsCallback;

    ProductBuildInfoCallback(ProductVariantsCallback variantsCallback) {
        this.variantsCallback = variantsCallback;
    }

    @Override
    public void onResponse(ProductBuildInfoResponse response) {
        variantsCallback.loader.activity.buildOptions = response.getOptions();
    }
}
