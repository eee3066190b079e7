package print.io;

import print.io.beans.response.ProductVariantsResponse;

import unnamed.DialogRequest;

/**
 * Keeps the variants and the option lists (shapes, sizes) fetched by ActivityCanvasWrapsGrid$3.
 */
class ActivityCanvasWrapsGrid$3$3 extends DialogRequest<ProductVariantsResponse> {

	final ActivityCanvasWrapsGrid$3 runnable;

	ActivityCanvasWrapsGrid$3$3(ActivityCanvasWrapsGrid$3 runnable) {
		this.runnable = runnable;
	}

	@Override
	public void onResponse(ProductVariantsResponse response) {
		// Empty lists make the batch's onFinish report an error.
		runnable.activity.variants = response.getProductVariants();
		runnable.activity.productOptions = response.getProductOptions();
	}
}
