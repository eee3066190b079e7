package print.io.beans.response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import print.io.beans.productvariants.ShipItem;

/**
 * Answer of POST shippingprices: one entry per shipment with its shipping options,
 * {"Result":[ShipItem...]}.
 */
public class ShippingPricesResponse {

	private List<ShipItem> result = new ArrayList<ShipItem>();

	public ShippingPricesResponse(JSONObject json) {
		JSONArray ja = json.optJSONArray("Result");
		// One entry per shipment, in the order of the array. A missing array leaves the list
		// empty, never null.
		for (int i = 0; ja != null && i < ja.length(); i++)
			result.add(new ShipItem(ja.optJSONObject(i)));
	}

	public List<ShipItem> getResult() {
		return result;
	}
}
