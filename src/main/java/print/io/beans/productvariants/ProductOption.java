package print.io.beans.productvariants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An option of a product with every value its variants offer, e.g.
 * {"Name":"Print Size","Values":[Option...]}.
 */
public class ProductOption {

	private String name;
	private List<Option> values = new ArrayList<Option>();

	public ProductOption(JSONObject json) {
		// A missing name reads as "", never null, which findByName relies on when it calls
		// equalsIgnoreCase on it.
		name = json.optString("Name");
		JSONArray ja = json.optJSONArray("Values");
		// Values keep the order of the array. A missing array leaves the list empty.
		for (int i = 0; ja != null && i < ja.length(); i++)
			values.add(new Option(ja.optJSONObject(i)));
	}

	/**
	 * Returns the first option with the given name, ignoring case, or null (also for a null name).
	 */
	public static ProductOption findByName(List<ProductOption> options, String name) {
		for (ProductOption option : options)
			if (option.name.equalsIgnoreCase(name))
				return option;
		return null;
	}

	public String getName() {
		return name;
	}

	public List<Option> getValues() {
		return values;
	}
}
