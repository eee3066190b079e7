package print.io.beans.response;

import org.json.JSONObject;

/**
 * Answer of GET payment/validation: whether payment in the given currency and country is refused,
 * {"HadError":false}.
 */
public class PaymentValidationResponse {

	private boolean hadError;

	public PaymentValidationResponse(JSONObject json) {
		// A missing flag reads as false, so payment counts as not refused.
		hadError = json.optBoolean("HadError");
	}

	public boolean isHadError() {
		return hadError;
	}
}
