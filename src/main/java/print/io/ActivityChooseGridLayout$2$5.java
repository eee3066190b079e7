package print.io;

import print.io.beans.response.ProductVariantsResponse;

import unnamed.AddressService;
import unnamed.DialogRequest;

/**
 * With the product details skipped there is no SKU: takes the first variant and queues its build
 * info in the same batch.
 */
class ActivityChooseGridLayout$2$5 extends DialogRequest<ProductVariantsResponse> {

	final ActivityChooseGridLayout$2 owner;

	ActivityChooseGridLayout$2$5(ActivityChooseGridLayout$2 owner)
	{
		this.owner = owner;
	}

	@Override
	public void onResponse(ProductVariantsResponse response) {
		// An empty list leaves productVariant unset, and the batch's onFinish reports an error.
		if (response.getProductVariants().isEmpty()) return;
		owner.activity.productVariant = response.getProductVariants().get(0);
		AddressService.getProductBuildInfo(owner.activity.productVariant.getSku(),
				owner.activity.dataFetcher, owner.activity,
				new ActivityChooseGridLayout$2$4(owner));
	}
}
