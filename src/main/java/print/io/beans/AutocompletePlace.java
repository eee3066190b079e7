package print.io.beans;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One Google Places autocomplete prediction: its text, the terms it is made of, and the reference
 * that fetches its details.
 */
public class AutocompletePlace {

	/**
	 * A part of the prediction's text, e.g. "12", "Main St", "Springfield".
	 */
	public static class Term {

		public String value;
	}

	public String description;
	public String reference;
	public Term[] terms;

	public AutocompletePlace(JSONObject json) {
		description = json.optString("description", null);
		reference = json.optString("reference", null);
		JSONArray array = json.optJSONArray("terms");
		// A missing "terms" array gives an empty array, never null.
		terms = new Term[array != null ? array.length() : 0];
		for (int i = 0; i < terms.length; i++) {
			terms[i] = new Term();
			JSONObject term = array.optJSONObject(i);
			// Entries that are not objects, or that lack "value", become "" so that no term value
			// is null.
			terms[i].value = term != null ? term.optString("value", "") : "";
		}
	}

	/**
	 * The drop-down shows the whole prediction text.
	 */
	@Override
	public String toString() {
		return description;
	}
}
