package print.io;

import print.io.beans.Product;
import print.io.beans.response.ProductsResponse;

import unnamed.DialogRequest;

/**
 * Picks the requested product out of the product list.
 */
class ActivityCanvasWrapsNext$3$2 extends DialogRequest<ProductsResponse> {
    final ActivityCanvasWrapsNext$3 task;

    ActivityCanvasWrapsNext$3$2(ActivityCanvasWrapsNext$3 task1) {
        task = task1;
    }

    @Override
    public void onResponse(ProductsResponse response) {
        // Null when no product has this id; the batch's onFinish then reports an error.
        task.activity.product = Product.findById(response.getProducts(), task.productId);
    }
}
