package print.io;

import print.io.beans.Product;
import print.io.beans.response.ProductsResponse;

import unnamed.DialogRequest;

class ActivityImageUpload$2$2 extends DialogRequest<ProductsResponse> {
  final ActivityImageUpload$2 parent;

  ActivityImageUpload$2$2(ActivityImageUpload$2 parent) {
    super();
    this.parent = parent;
  }

  @Override
  public void onResponse(ProductsResponse response) {
    // Gets null when no product has this id; the batch's onFinish then reports an error.
    parent.activity.product = Product.findById(response.getProducts(), parent.productId);
  }
}
