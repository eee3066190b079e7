package print.io.beans;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A currency the shop sells in, e.g. {"Code":"EUR","Name":"Euro","Format":"€{1}","Rate":0.92}.
 * In the format "{1}" stands for the amount. It is saved in the preferences as its JSON text.
 */
public class Currency {

	private JSONObject json;
	private String code;
	private String name;
	private String format;

	public Currency(JSONObject json) {
		this.json = json;
		code = json.optString("Code");
		name = json.optString("Name");
		// Without "Format", the amount is shown bare.
		format = json.optString("Format", "{1}");
	}

	/**
	 * Reads a currency saved by toJson; an empty or unreadable text gives null (nothing saved).
	 */
	public static Currency fromJson(String json) {
		try {
			return new Currency(new JSONObject(json));
		} catch (JSONException e) {
			return null;
		}
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getFormat() {
		return format;
	}

	/**
	 * Puts the already formatted amount into this currency's format, e.g. "12.50" with "${1}"
	 * gives "$12.50".
	 */
	public String format(String amount) {
		// Every "{1}" is replaced. For example, "{1} EUR" with "12,50" gives "12,50 EUR".
		return format.replace("{1}", amount);
	}

	public String toJson() {
		return json.toString();
	}
}
