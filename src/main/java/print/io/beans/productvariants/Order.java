/*
 * Order models an order request body for price estimates and order placement. Its two parts work
 * as a round trip: the JSON constructor reads what toJson writes. Optional parts that are absent
 * become null, and toJson leaves null parts out of the body. Items is always written, and
 * IsPreSubmit is always written too.
 */
package print.io.beans.productvariants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An order as the backend prices it (price estimate) and places it: ship-to and billing
 * addresses, the lines, the payment, where it comes from and the coupon.
 */
public class Order {

	private Address shipToAddress;
	private Address billingAddress;
	private List<OrderItem> items;
	private Payment payment;
	private String source;
	/**
	 * Read from IsPreSubmit, which defaults to false when the key is missing.
	 */
	private boolean preSubmit;
	private String comments;
	private String couponCode;

	public Order(Address shipToAddress, Address billingAddress, List<OrderItem> items, Payment payment, String source, boolean preSubmit,
			String comments, String couponCode) {
		this.shipToAddress = shipToAddress;
		this.billingAddress = billingAddress;
		// The given list is stored as is, so later changes to it show up in toJson.
		this.items = items;
		this.payment = payment;
		this.source = source;
		this.preSubmit = preSubmit;
		this.comments = comments;
		this.couponCode = couponCode;
	}

	/**
	 * The lines are read last; an unreadable line ends the list there.
	 */
	public Order(JSONObject json) {
		// optJSONObject gives null for a missing key or a non-object value, so each part stays
		// null instead of failing.
		JSONObject object = json.optJSONObject("ShipToAddress");
		shipToAddress = object != null ? new Address(object) : null;
		object = json.optJSONObject("BillingAddress");
		billingAddress = object != null ? new Address(object) : null;
		object = json.optJSONObject("Payment");
		payment = object != null ? new Payment(object) : null;
		// The null fallback keeps absent strings null, so putOpt in toJson leaves them out again.
		source = json.optString("Source", null);
		preSubmit = json.optBoolean("IsPreSubmit");
		comments = json.optString("Comments", null);
		couponCode = json.optString("CouponCode", null);
		items = new ArrayList<OrderItem>();
		JSONArray array = json.optJSONArray("Items");
		try {
			// A missing Items array leaves the list empty.
			for (int i = 0; array != null && i < array.length(); i++) {
				// getJSONObject throws on a non-object element, and the catch keeps the lines read
				// before it. For example, [{...},5,{...}] gives one line.
				items.add(new OrderItem(array.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			// putOpt skips null values, so a missing part is left out of the body rather than sent
			// as JSON null.
			json.putOpt("ShipToAddress", shipToAddress != null ? shipToAddress.toJson() : null);
			json.putOpt("BillingAddress", billingAddress != null ? billingAddress.toJson() : null);
			JSONArray array = new JSONArray();
			for (OrderItem item : items) {
				array.put(item.toJson());
			}
			// Items is always present, as [] when there are no lines.
			json.put("Items", array);
			json.putOpt("Payment", payment != null ? payment.toJson() : null);
			json.putOpt("Source", source);
			json.put("IsPreSubmit", preSubmit);
			json.putOpt("Comments", comments);
			json.putOpt("CouponCode", couponCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
