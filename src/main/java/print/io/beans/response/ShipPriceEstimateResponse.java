package print.io.beans.response;

import org.json.JSONObject;

import print.io.beans.productvariants.ShipPrice;

/**
 * Answer of GET products/{id}/shipestimate: the delivery days of the cheapest shipping method and
 * its price, {"EstShipDays":"3-5","MinPrice":{"Price":4.99,"FormattedPrice":"$4.99"}}.
 */
public class ShipPriceEstimateResponse {

	private String estShipDays;
	private ShipPrice minPrice;

	public ShipPriceEstimateResponse(JSONObject json) {
		// Days are kept as text because they can be a range like "3-5". A missing value reads as
		// "".
		estShipDays = json.optString("EstShipDays");
		// Without shipping methods there is no price, and the screen keeps its default text.
		if (json.has("MinPrice"))
			minPrice = new ShipPrice(json.optJSONObject("MinPrice"));
	}

	public String getEstShipDays() {
		return estShipDays;
	}

	public ShipPrice getMinPrice() {
		return minPrice;
	}
}
