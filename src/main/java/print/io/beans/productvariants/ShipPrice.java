package print.io.beans.productvariants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An amount with its text as the backend formats it in the requested currency.
 */
public class ShipPrice {

	private double price;
	private String formattedPrice;

	public ShipPrice(JSONObject json) {
		// A missing or non-numeric price reads as 0.
		price = json.optDouble("Price", 0d);
		formattedPrice = json.optString("FormattedPrice", null);
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			// put throws JSONException for a NaN or infinite price. The catch then returns the
			// object with neither key.
			json.put("Price", price);
			json.putOpt("FormattedPrice", formattedPrice);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public double getPrice() {
		return price;
	}

	public String getFormattedPrice() {
		return formattedPrice;
	}
}
