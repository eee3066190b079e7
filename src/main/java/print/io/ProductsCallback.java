/*
 * Picks the product whose id matches the loader's productId from the full product list and stores
 * it on the activity, where ProductBatch checks it.
 */
package print.io;

import print.io.beans.Product;
import print.io.beans.response.ProductsResponse;

import unnamed.DialogRequest;

class ProductsCallback extends DialogRequest<ProductsResponse> {

    final ProductLoader loader;

    ProductsCallback(ProductLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onResponse(ProductsResponse response) {
        loader.activity.product = Product.findById(response.getProducts(), loader.productId);
    }
}
