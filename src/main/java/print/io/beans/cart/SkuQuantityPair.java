package print.io.beans.cart;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One line of a shipping-prices request: a SKU and how many of it ship.
 */
public class SkuQuantityPair {

	private String sku;
	private int quantity;

	public SkuQuantityPair(String sku, int quantity) {
		this.sku = sku;
		this.quantity = quantity;
	}

	public SkuQuantityPair(JSONObject json) {
		// A missing SKU stays null and is then left out by toJson. A missing Quantity gives 0.
		sku = json.optString("SKU", null);
		quantity = json.optInt("Quantity");
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.putOpt("SKU", sku);
			// An int always has a value, so put is used and "Quantity" is always written.
			json.put("Quantity", quantity);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
