/*
 * ProposedAddress holds the corrected address that address validation sends back. It is read from
 * a JSON object, and toJson writes it back under the same keys. StreetLines is always written, as
 * an array; the other fields are left out when null.
 */
package print.io.beans.productvariants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The address that address validation proposes in place of the one entered.
 */
public class ProposedAddress {

	private String[] streetLines;
	private String city;
	private String stateOrProvinceCode;
	private String postalCode;

	/**
	 * A missing "StreetLines" gives an empty array.
	 */
	public ProposedAddress(JSONObject json) {
		JSONArray array = json.optJSONArray("StreetLines");
		// The length is 0 when StreetLines is absent, so the loop below never touches a null
		// array.
		streetLines = new String[array != null ? array.length() : 0];
		for (int i = 0; i < streetLines.length; i++) {
			// optString turns a non-string element into its text, so a number becomes its digits.
			streetLines[i] = array.optString(i);
		}
		city = json.optString("City", null);
		stateOrProvinceCode = json.optString("StateOrProvinceCode", null);
		postalCode = json.optString("PostalCode", null);
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			JSONArray array = new JSONArray();
			for (String line : streetLines) {
				array.put(line);
			}
			// StreetLines is written even when it is empty, unlike the putOpt fields below.
			json.put("StreetLines", array);
			json.putOpt("City", city);
			json.putOpt("StateOrProvinceCode", stateOrProvinceCode);
			json.putOpt("PostalCode", postalCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * This returns the stored array itself, so changes by the caller reach toJson.
	 */
	public String[] getStreetLines() {
		return streetLines;
	}

	public String getCity() {
		return city;
	}

	public String getStateOrProvinceCode() {
		return stateOrProvinceCode;
	}

	public String getPostalCode() {
		return postalCode;
	}
}
