package print.io.beans.productvariants;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One way to ship a shipment: its method id and name, the days it takes and its price.
 */
public class ShipOption {

	private String id;
	private String name;
	private int daysToDelivery;
	private boolean defaultOption;
	private ShipPrice price;

	/**
	 * A missing "Price" leaves the price null.
	 */
	public ShipOption(JSONObject json) {
		// A missing id or name stays null.
		id = json.optString("Id", null);
		name = json.optString("Name", null);
		// A missing day count reads as 0 and a missing flag as false.
		daysToDelivery = json.optInt("DaysToDelivery");
		defaultOption = json.optBoolean("IsDefault");
		JSONObject priceJson = json.optJSONObject("Price");
		price = priceJson != null ? new ShipPrice(priceJson) : null;
	}

	/**
	 * Gives null when no option has the id (or the list is null).
	 */
	public static ShipOption findById(List<ShipOption> options, String id) {
		if (options != null) {
			for (ShipOption option : options) {
				// Options without an id never match, and a null id matches nothing.
				if (option.id != null && option.id.equals(id)) {
					return option;
				}
			}
		}
		return null;
	}

	/**
	 * The option marked default, else the first one; null for a null or empty list.
	 */
	public static ShipOption findDefaultOption(List<ShipOption> options) {
		if (options == null || options.isEmpty()) {
			return null;
		}
		// When several options are marked default, the first of them wins.
		for (ShipOption option : options) {
			if (option.defaultOption) {
				return option;
			}
		}
		return options.get(0);
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.putOpt("Id", id);
			json.putOpt("Name", name);
			json.put("DaysToDelivery", daysToDelivery);
			json.put("IsDefault", defaultOption);
			// Left out when there is no price.
			json.putOpt("Price", price != null ? price.toJson() : null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getDaysToDelivery() {
		return daysToDelivery;
	}

	public ShipPrice getPrice() {
		return price;
	}
}
