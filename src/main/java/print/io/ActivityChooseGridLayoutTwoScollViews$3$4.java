package print.io;

import print.io.beans.response.ProductBuildInfoResponse;

import unnamed.DialogRequest;

/**
 * Keeps the build options (the front and back layouts) of the chosen variant.
 */
class ActivityChooseGridLayoutTwoScollViews$3$4 extends DialogRequest<ProductBuildInfoResponse> {

	final ActivityChooseGridLayoutTwoScollViews$3 owner;

	ActivityChooseGridLayoutTwoScollViews$3$4(ActivityChooseGridLayoutTwoScollViews$3 owner)
	{
		this.owner = owner;
	}

	@Override
	public void onResponse(ProductBuildInfoResponse response) {
		// A null or empty list makes the batch's onFinish report an error.
		owner.activity.buildOptions = response.getOptions();
	}
}
