package print.io.beans.response;

import org.json.JSONObject;

/**
 * Answer of POST orders: the number the backend gave the placed order, {"OrderNumber":"..."}.
 */
public class PlaceOrderResponse {

	private String orderNumber;

	public PlaceOrderResponse(JSONObject json) {
		orderNumber = json.optString("OrderNumber");
	}

	public String getOrderNumber() {
		return orderNumber;
	}
}
