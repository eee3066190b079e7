package print.io;

import print.io.beans.productvariants.ProductVariant;
import print.io.beans.response.ProductVariantsResponse;

import unnamed.StringUtils;
import unnamed.AddressService;
import unnamed.DialogRequest;

/**
 * Handles the variant list: picks the variant matching the requested SKU, or the first variant
 * when no SKU was passed, then loads that variant's details.
 */
class ActivityImageUpload$2$3 extends DialogRequest<ProductVariantsResponse> {
    final ActivityImageUpload$2 parent;

    ActivityImageUpload$2$3(final ActivityImageUpload$2 parent) {
        this.parent = parent;
    }

    @Override
    public void onResponse(final ProductVariantsResponse response) {
        // An empty list leaves productVariant unchanged and loads no details.
        if (response.getProductVariants().isEmpty()) {
            return;
        }
        if (StringUtils.isNotEmpty(this.parent.variantSku)) {
            this.parent.activity.productVariant = ProductVariant.findBySku(response.getProductVariants(), this.parent.variantSku);
        }
        else {
            this.parent.activity.productVariant = response.getProductVariants().get(0);
        }
        // A null variant skips the detail load.
        if (this.parent.activity.productVariant != null) {
            AddressService.getProductBuildInfo(this.parent.activity.productVariant.getSku(), this.parent.activity.loadingTask, this.parent.activity, new ActivityImageUpload$2$3$1(this));
        }
    }
}
