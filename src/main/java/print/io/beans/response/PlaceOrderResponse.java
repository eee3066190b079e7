package print.io.beans.response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answer of POST orders: the number the backend gave the placed order, {"OrderNumber":"..."}, or
 * the refusal of the order, {"HadError":true,"Errors":[{"Message":"..."}]}.
 */
public class PlaceOrderResponse {

	private String orderNumber;
	private boolean hadError;
	private String errorMessage;

	public PlaceOrderResponse(JSONObject json) {
		// A missing number reads as "", not null, and a missing HadError as false.
		orderNumber = json.optString("OrderNumber");
		hadError = json.optBoolean("HadError");
		JSONArray errors = json.optJSONArray("Errors");
		// Errors after the first are dropped.
		if (errors != null && errors.length() > 0) {
			errorMessage = errors.optJSONObject(0).optString("Message");
		}
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public boolean isHadError() {
		return hadError;
	}

	/** The first error's message, or null. */
	public String getErrorMessage() {
		return errorMessage;
	}
}
