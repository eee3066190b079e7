package print.io.beans.response;

import org.json.JSONObject;

/**
 * Answer of GET userinfo: the country and currency of the user's location,
 * {"CountryCode":"US","CurrencyCode":"USD"}.
 */
public class UserInfoResponse {

	private String countryCode;
	private String currencyCode;

	public UserInfoResponse(JSONObject json) {
		// Missing codes read as "", not null.
		countryCode = json.optString("CountryCode");
		currencyCode = json.optString("CurrencyCode");
	}

	public String getCountryCode() {
		return countryCode;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}
}
