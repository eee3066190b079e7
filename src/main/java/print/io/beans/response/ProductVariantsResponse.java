/*
 * ProductVariantsResponse reads a product's variants answer into two independent lists, variants
 * and options. Each variant is given the answer's ProductId, which it keeps for its Parcel form.
 */
package print.io.beans.response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import print.io.beans.productvariants.ProductOption;
import print.io.beans.productvariants.ProductVariant;

/**
 * Answer of GET products/{id}/variants:
 * {"ProductId":3,"ProductVariants":[ProductVariant...],"ProductOptions":[ProductOption...]}.
 */
public class ProductVariantsResponse {

	private List<ProductVariant> productVariants = new ArrayList<ProductVariant>();
	private List<ProductOption> productOptions = new ArrayList<ProductOption>();

	public ProductVariantsResponse(JSONObject json) {
		// ProductId defaults to 0 when it is missing.
		int productId = json.optInt("ProductId");
		JSONArray ja = json.optJSONArray("ProductVariants");
		// A missing ProductVariants array leaves the variant list empty, never null.
		for (int i = 0; ja != null && i < ja.length(); i++)
			productVariants.add(new ProductVariant(ja.optJSONObject(i), productId));
		// Options are read separately, so a missing ProductOptions array leaves only that list
		// empty.
		ja = json.optJSONArray("ProductOptions");
		for (int i = 0; ja != null && i < ja.length(); i++)
			productOptions.add(new ProductOption(ja.optJSONObject(i)));
	}

	public List<ProductVariant> getProductVariants() {
		return productVariants;
	}

	public List<ProductOption> getProductOptions() {
		return productOptions;
	}
}
