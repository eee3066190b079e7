package print.io;

import print.io.beans.Product;
import print.io.beans.response.ProductsResponse;

import unnamed.DialogRequest;

/**
 * Picks the requested product out of the product list.
 */
class ActivityChooseGridLayout$2$2 extends DialogRequest<ProductsResponse> {

	final ActivityChooseGridLayout$2 owner;

	ActivityChooseGridLayout$2$2(ActivityChooseGridLayout$2 owner)
	{
		this.owner = owner;
	}

	@Override
	public void onResponse(ProductsResponse response) {
		// Null when no product has this id; the batch's onFinish then reports an error.
		owner.activity.product = Product.findById(response.getProducts(), owner.productId);
	}
}
