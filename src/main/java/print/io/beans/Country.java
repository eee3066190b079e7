package print.io.beans;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A country the shop ships to, with its flag, its default currency and its measurement unit
 * ("in" or "cm"), e.g. {"Code":"US","Name":"United States","FlagUrl":"...","MeasurementCode":"in",
 * "CurrencyCode":"USD","Currency":{...}}. It is saved in the preferences as its JSON text.
 */
public class Country {

	private JSONObject json;
	private String code;
	private String name;
	private String flagUrl;
	private String measurementCode;
	private Currency currency;

	public Country(JSONObject json) {
		// The original JSON is kept, so toJson writes back every field, including ones not read
		// here.
		this.json = json;
		// A missing key gives "" rather than null, so code is never null in findByCode.
		code = json.optString("Code");
		name = json.optString("Name");
		flagUrl = json.optString("FlagUrl");
		measurementCode = json.optString("MeasurementCode");
		// Without "Currency", getCurrency returns null.
		if (json.has("Currency"))
			currency = new Currency(json.optJSONObject("Currency"));
	}

	/**
	 * Reads a country saved by toJson; an empty or unreadable text gives null (nothing saved).
	 */
	public static Country fromJson(String json) {
		try {
			return new Country(new JSONObject(json));
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Returns the country with the given code, ignoring case, or null when there is none (or no
	 * list yet).
	 */
	public static Country findByCode(List<Country> countries, String code) {
		// A null code matches no country.
		if (countries != null)
			for (Country country : countries)
				if (country.code.equalsIgnoreCase(code))
					return country;
		return null;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getFlagUrl() {
		return flagUrl;
	}

	public String getMeasurementCode() {
		return measurementCode;
	}

	/** The currency used in this country, chosen with it on the country screen. */
	public Currency getCurrency() {
		return currency;
	}

	public String toJson() {
		return json.toString();
	}
}
