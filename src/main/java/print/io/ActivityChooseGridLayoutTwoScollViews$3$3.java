package print.io;

import print.io.beans.productvariants.ProductVariant;
import print.io.beans.response.ProductVariantsResponse;

import unnamed.DialogRequest;

/**
 * Picks the variant of PRODUCT_VARIANT_SKU; its build info is loaded alongside by
 * ActivityChooseGridLayoutTwoScollViews$3$4.
 */
class ActivityChooseGridLayoutTwoScollViews$3$3 extends DialogRequest<ProductVariantsResponse> {

	final ActivityChooseGridLayoutTwoScollViews$3 owner;

	ActivityChooseGridLayoutTwoScollViews$3$3(ActivityChooseGridLayoutTwoScollViews$3 owner)
	{
		this.owner = owner;
	}

	@Override
	public void onResponse(ProductVariantsResponse response) {
		// Null for an unknown SKU; the batch's onFinish then reports an error.
		owner.activity.productVariant = ProductVariant.findBySku(response.getProductVariants(), owner.variantSku);
	}
}
