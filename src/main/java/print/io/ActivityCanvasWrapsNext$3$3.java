package print.io;

import print.io.beans.productvariants.ProductVariant;
import print.io.beans.response.ProductVariantsResponse;

import unnamed.AddressService;
import unnamed.DialogRequest;

/**
 * Keeps the variants, picks the one of PRODUCT_VARIANT_SKU and queues its build info in the same
 * batch.
 */
class ActivityCanvasWrapsNext$3$3 extends DialogRequest<ProductVariantsResponse> {
    final ActivityCanvasWrapsNext$3 task;

    ActivityCanvasWrapsNext$3$3(ActivityCanvasWrapsNext$3 task1) {
        task = task1;
    }

    @Override
    public void onResponse(ProductVariantsResponse response) {
        task.activity.variants = response.getProductVariants();
        task.activity.selectedVariant = ProductVariant.findBySku(response.getProductVariants(), task.variantSku);
        // An unknown SKU loads no build info, and the batch's onFinish reports an error.
        if (task.activity.selectedVariant != null) {
            AddressService.getProductBuildInfo(task.activity.selectedVariant.getSku(), task.activity.batchRequest, task.activity, new ActivityCanvasWrapsNext$3$3$1(this));
        }
    }
}
