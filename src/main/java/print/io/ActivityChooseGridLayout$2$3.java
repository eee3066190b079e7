package print.io;

import print.io.beans.productvariants.ProductVariant;
import print.io.beans.response.ProductVariantsResponse;

import unnamed.DialogRequest;

/**
 * Picks the variant of PRODUCT_VARIANT_SKU; its build info is loaded alongside by
 * ActivityChooseGridLayout$2$4.
 */
class ActivityChooseGridLayout$2$3 extends DialogRequest<ProductVariantsResponse> {

	final ActivityChooseGridLayout$2 owner;

	ActivityChooseGridLayout$2$3(ActivityChooseGridLayout$2 owner)
	{
		this.owner = owner;
	}

	@Override
	public void onResponse(ProductVariantsResponse response) {
		// Null for an unknown SKU; the batch's onFinish then reports an error.
		owner.activity.productVariant = ProductVariant.findBySku(response.getProductVariants(), owner.variantSku);
	}
}
