package print.io.beans.productvariants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The payment part of an order: its currency and, once paid, how and under which payment id.
 * Price estimates send the currency alone.
 */
public class Payment {

	private String currencyCode;
	private String paymentMethod;
	private String paymentId;

	public Payment(JSONObject json) {
		// Missing keys stay null.
		currencyCode = json.optString("CurrencyCode", null);
		paymentMethod = json.optString("PaymentMethod", null);
		paymentId = json.optString("PaymentId", null);
	}

	/**
	 * putOpt drops null fields, so a payment with only a currency sends CurrencyCode alone.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.putOpt("CurrencyCode", currencyCode);
			json.putOpt("PaymentMethod", paymentMethod);
			json.putOpt("PaymentId", paymentId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
