/*
 * CurrenciesResponse turns the currencies answer into a list of Currency objects, one per array
 * element.
 */
package print.io.beans.response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import print.io.beans.Currency;

/**
 * Answer of GET currencies: {"Currencies":[Currency...]}.
 */
public class CurrenciesResponse {

	private List<Currency> currencies = new ArrayList<Currency>();

	public CurrenciesResponse(JSONObject json) {
		JSONArray ja = json.optJSONArray("Currencies");
		// A missing or non-array Currencies value leaves the list empty, never null.
		for (int i = 0; ja != null && i < ja.length(); i++)
			currencies.add(new Currency(ja.optJSONObject(i)));
	}

	public List<Currency> getCurrencies() {
		return currencies;
	}
}
