/*
 * Keeps a placed order and turns it into JSON text and back: setters fill it, toJson writes it,
 * and the String constructor reads the same keys, building each ShipItem and the Address from
 * their own JSON. A field left null is not written and reads back as null.
 */
package print.io.beans;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import print.io.beans.productvariants.Address;
import print.io.beans.productvariants.ShipItem;

/**
 * A placed order as kept for the host app: its id, formatted total, shipments and ship-to address.
 */
public class OrderInfo {

	private String orderId;
	private String totalPrice;
	private List<ShipItem> items;
	private Address shipToAddress;

	public OrderInfo() {
	}

	/**
	 * Reads what toJson writes.
	 */
	public OrderInfo(String json) throws JSONException {
		// Malformed text throws JSONException to the caller rather than giving an empty order.
		JSONObject object = new JSONObject(json);
		orderId = object.optString("OrderId", null);
		totalPrice = object.optString("TotalPrice", null);
		JSONArray array = object.optJSONArray("Items");
		if (array != null) {
			items = new ArrayList<ShipItem>();
			for (int i = 0; i < array.length(); i++) {
				// getJSONObject throws on an Items entry that is not an object, so one bad item
				// fails the whole read.
				items.add(new ShipItem(array.getJSONObject(i)));
			}
		}
		JSONObject address = object.optJSONObject("ShipToAddress");
		shipToAddress = address != null ? new Address(address) : null;
	}

	public String toJson() {
		JSONObject json = new JSONObject();
		try {
			json.putOpt("OrderId", orderId);
			json.putOpt("TotalPrice", totalPrice);
			if (items != null) {
				JSONArray array = new JSONArray();
				for (ShipItem item : items) {
					array.put(item.toJson());
				}
				json.put("Items", array);
			}
			json.putOpt("ShipToAddress", shipToAddress != null ? shipToAddress.toJson() : null);
		} catch (JSONException e) {
			// A failed put is only logged, so the returned text may lack the keys after it.
			e.printStackTrace();
		}
		return json.toString();
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	public void setItems(List<ShipItem> items) {
		this.items = items;
	}

	public void setShipToAddress(Address shipToAddress) {
		this.shipToAddress = shipToAddress;
	}
}
