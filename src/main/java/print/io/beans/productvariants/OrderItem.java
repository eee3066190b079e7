package print.io.beans.productvariants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One order line: a variant's SKU, its quantity and the id of the ship method chosen for it.
 */
public class OrderItem {

	private int quantity;
	private String sku;
	private String shipCarrierMethodId;

	/**
	 * Price estimates build their lines with a fixed ship method id, as no method is chosen yet.
	 */
	public OrderItem(int quantity, String sku, int shipCarrierMethodId) {
		this(quantity, sku);
		// The int becomes its decimal text, e.g. 1 gives "1", because the field holds the id as
		// text.
		this.shipCarrierMethodId = String.valueOf(shipCarrierMethodId);
	}

	/**
	 * The ship method is set later, once the shipping prices are known.
	 */
	public OrderItem(int quantity, String sku) {
		// Leaves the ship method null, so toJson omits ShipCarrierMethodId until
		// setShipCarrierMethodId is called.
		this.quantity = quantity;
		this.sku = sku;
	}

	public OrderItem(JSONObject json) {
		// A missing quantity reads as 0.
		quantity = json.optInt("Quantity");
		sku = json.optString("SKU", null);
		shipCarrierMethodId = json.optString("ShipCarrierMethodId", null);
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("Quantity", quantity);
			json.putOpt("SKU", sku);
			json.putOpt("ShipCarrierMethodId", shipCarrierMethodId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public String getShipCarrierMethodId() {
		return shipCarrierMethodId;
	}

	public void setShipCarrierMethodId(String shipCarrierMethodId) {
		this.shipCarrierMethodId = shipCarrierMethodId;
	}
}
