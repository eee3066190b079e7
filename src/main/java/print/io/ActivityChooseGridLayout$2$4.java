package print.io;

import print.io.beans.response.ProductBuildInfoResponse;

import unnamed.DialogRequest;

/**
 * Keeps the build options (the layouts shown in the grid) of the chosen variant.
 */
class ActivityChooseGridLayout$2$4 extends DialogRequest<ProductBuildInfoResponse> {

	final ActivityChooseGridLayout$2 owner;

	ActivityChooseGridLayout$2$4(ActivityChooseGridLayout$2 owner)
	{
		this.owner = owner;
	}

	@Override
	public void onResponse(ProductBuildInfoResponse response) {
		// A null or empty list makes the batch's onFinish report an error.
		owner.activity.buildOptions = response.getOptions();
	}
}
