/*
 * CountriesResponse turns the countries answer into a list of Country objects, one per array
 * element.
 */
package print.io.beans.response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import print.io.beans.Country;

/**
 * Answer of GET countries: {"Countries":[Country...]}.
 */
public class CountriesResponse {

	private List<Country> countries = new ArrayList<Country>();

	public CountriesResponse(JSONObject json) {
		JSONArray ja = json.optJSONArray("Countries");
		// A missing or non-array Countries value leaves the list empty, never null.
		for (int i = 0; ja != null && i < ja.length(); i++)
			countries.add(new Country(ja.optJSONObject(i)));
	}

	public List<Country> getCountries() {
		return countries;
	}
}
