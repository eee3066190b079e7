package print.io;

import print.io.beans.Product;
import print.io.beans.response.ProductsResponse;

import unnamed.DialogRequest;

/**
 * Picks the requested product out of the product list fetched by ActivityCanvasWrapsGrid$3.
 */
class ActivityCanvasWrapsGrid$3$2 extends DialogRequest<ProductsResponse> {

	final ActivityCanvasWrapsGrid$3 runnable;

	ActivityCanvasWrapsGrid$3$2(ActivityCanvasWrapsGrid$3 runnable) {
		this.runnable = runnable;
	}

	@Override
	public void onResponse(ProductsResponse response) {
		// Null when no product has this id; the batch's onFinish then reports an error.
		runnable.activity.product = Product.findById(response.getProducts(), runnable.productId);
	}
}
