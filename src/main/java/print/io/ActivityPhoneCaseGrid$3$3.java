package print.io;

import print.io.beans.response.ProductVariantsResponse;

import unnamed.DialogRequest;

/**
 * Keeps the variants of the requested product for the grid.
 */
class ActivityPhoneCaseGrid$3$3 extends DialogRequest<ProductVariantsResponse> {
	final ActivityPhoneCaseGrid$3 parent;

	ActivityPhoneCaseGrid$3$3(ActivityPhoneCaseGrid$3 this$1) {
		parent = this$1;
	}

	@Override
	public void onResponse(ProductVariantsResponse response) {
		// An empty list makes the batch's onFinish report an error.
		parent.grid.variants = response.getProductVariants();
	}
}
