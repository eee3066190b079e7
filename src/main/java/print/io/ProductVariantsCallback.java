package print.io;

import print.io.beans.productvariants.ProductVariant;
import print.io.beans.response.ProductVariantsResponse;

import unnamed.AddressService;
import unnamed.DialogRequest;
import unnamed.StringUtils;

/**
 * Stores the variants, picks the current variant, and queues its build-info request.
 */
class ProductVariantsCallback extends DialogRequest<ProductVariantsResponse> {

    final ProductLoader loader;

    ProductVariantsCallback(ProductLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onResponse(ProductVariantsResponse response) {
        // An empty response leaves variants and variant unset, so ProductBatch reports an error.
        if (!response.getProductVariants().isEmpty()) {
            loader.activity.productVariants = response.getProductVariants();

            // After retrieving the variants, we extract the current variant:
            // If the SKU is set, we use that, otherwise use the first variant.
            if (StringUtils.isNotBlank(loader.variantSku)) {
                // A SKU with no match gives null, so no build info is requested and onFinish
                // fails.
                loader.activity.productVariant = ProductVariant.findBySku(response.getProductVariants(), loader.variantSku);
            } else {
                loader.activity.productVariant = response.getProductVariants().get(0);
            }

            if (loader.activity.productVariant != null) {
                // Fetch the build info for this variant in the same batch:
                AddressService.getProductBuildInfo(loader.activity.productVariant.getSku(),
                        loader.activity.batchTask, loader.activity,
                        new ProductBuildInfoCallback(this));
            }
        }
    }

}
