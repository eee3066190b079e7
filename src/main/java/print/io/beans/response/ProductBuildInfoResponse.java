/*
 * ProductBuildInfoResponse turns a variant's build-info answer into a list of ProductBuildOption
 * objects, one per array element.
 */
package print.io.beans.response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import print.io.beans.producttemplate.ProductBuildOption;

/**
 * Answer of GET buildinfo?sku=: the build options (templates) of a variant,
 * {"Options":[ProductBuildOption...]}.
 */
public class ProductBuildInfoResponse {

	private List<ProductBuildOption> options = new ArrayList<ProductBuildOption>();

	public ProductBuildInfoResponse(JSONObject json) {
		JSONArray ja = json.optJSONArray("Options");
		// A missing or non-array Options value leaves the list empty, never null.
		for (int i = 0; ja != null && i < ja.length(); i++)
			options.add(new ProductBuildOption(ja.optJSONObject(i)));
	}

	public List<ProductBuildOption> getOptions() {
		return options;
	}
}
