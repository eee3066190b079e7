package print.io.beans.response;

import org.json.JSONObject;

/**
 * Answer of GET currency/convert: the amount in the target currency, plain and formatted,
 * {"Value":9.2,"FormattedValue":"€9.20"}.
 */
public class ConvertedCurrencyResponse {

	private double value;
	private String formattedValue;

	public ConvertedCurrencyResponse(JSONObject json) {
		// A missing or non-numeric Value reads as NaN, not 0. A missing FormattedValue reads as
		// "".
		value = json.optDouble("Value");
		formattedValue = json.optString("FormattedValue");
	}

	public double getValue() {
		return value;
	}

	public String getFormattedValue() {
		return formattedValue;
	}
}
