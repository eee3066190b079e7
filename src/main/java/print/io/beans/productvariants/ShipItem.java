package print.io.beans.productvariants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shipment of a shipping-prices answer: the SKUs that travel together and the ways to ship
 * them.
 */
public class ShipItem {

	private List<String> skus;
	private List<ShipOption> shipOptions;

	/**
	 * A missing "ShipOptions" leaves the options null, which callers tell apart from an empty list
	 * (no way to ship).
	 */
	public ShipItem(JSONObject json) {
		skus = new ArrayList<String>();
		JSONArray array = json.optJSONArray("SKUs");
		for (int i = 0; array != null && i < array.length(); i++) {
			// Entries that are not strings become their text. A missing array leaves the list
			// empty.
			skus.add(array.optString(i));
		}
		array = json.optJSONArray("ShipOptions");
		if (array != null) {
			shipOptions = new ArrayList<ShipOption>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject option = array.optJSONObject(i);
				// Entries that are not objects are skipped, so the list can be shorter than the
				// array.
				if (option != null) {
					shipOptions.add(new ShipOption(option));
				}
			}
		}
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("SKUs", new JSONArray(skus));
			// Writes the key only when options were read, so a round trip keeps null and empty
			// apart.
			if (shipOptions != null) {
				JSONArray array = new JSONArray();
				for (ShipOption option : shipOptions) {
					array.put(option.toJson());
				}
				json.put("ShipOptions", array);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public List<String> getSkus() {
		return skus;
	}

	public List<ShipOption> getShipOptions() {
		return shipOptions;
	}
}
