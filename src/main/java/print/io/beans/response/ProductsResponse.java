/*
 * ProductsResponse turns the products answer into a list of Product objects, one per array
 * element.
 */
package print.io.beans.response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import print.io.beans.Product;

/**
 * Answer of GET products: {"Products":[Product...]}.
 */
public class ProductsResponse {

	private List<Product> products = new ArrayList<Product>();

	public ProductsResponse(JSONObject json) {
		JSONArray ja = json.optJSONArray("Products");
		// A missing or non-array Products value leaves the list empty, never null.
		for (int i = 0; ja != null && i < ja.length(); i++)
			products.add(new Product(ja.optJSONObject(i)));
	}

	public List<Product> getProducts() {
		return products;
	}
}
