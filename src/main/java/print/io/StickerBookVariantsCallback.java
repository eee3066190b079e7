/*
 * Chooses the variant for the sticker book and, once one is chosen, requests its build info
 * through the same pending batch.
 */
package print.io;

import print.io.beans.productvariants.ProductVariant;
import print.io.beans.response.ProductVariantsResponse;

import unnamed.StringUtils;
import unnamed.AddressService;
import unnamed.DialogRequest;

class StickerBookVariantsCallback
        extends DialogRequest<ProductVariantsResponse>
{
    final StickerBookLoader parent;

    StickerBookVariantsCallback(final StickerBookLoader parent) {
        this.parent = parent;
    }

    @Override
    public void onResponse(final ProductVariantsResponse productVariantsResponse) {
        // An empty variant list sets nothing, leaving productVariant as it was.
        if (!productVariantsResponse.getProductVariants().isEmpty()) {
            // With a SKU, the matching variant is picked, which may be none; without one, as when
            // options were skipped, the first variant is taken.
            if (StringUtils.isNotEmpty(this.parent.variantSku)) {
                this.parent.activity.productVariant = ProductVariant.findBySku(productVariantsResponse.getProductVariants(), this.parent.variantSku);
            }
            else {
                this.parent.activity.productVariant = productVariantsResponse.getProductVariants().get(0);
            }
            // When no variant is found, no build info is requested, and onFinish then sees no
            // variant and reports an error.
            if (this.parent.activity.productVariant != null) {
                AddressService.getProductBuildInfo(this.parent.activity.productVariant.getSku(), this.parent.activity.pendingRequest, this.parent.activity, new StickerBookBuildInfoCallback(this));
            }
        }
    }
}
