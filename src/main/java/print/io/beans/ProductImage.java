package print.io.beans;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One picture of a product with the places it is meant for, e.g.
 * {"Url":"http://.../images/canvas.png","Types":["AppDetails"]}.
 */
public class ProductImage {

	private String url;
	private String[] types;

	public ProductImage(JSONObject json) {
		url = json.optString("Url");
		JSONArray ja = json.optJSONArray("Types");
		// A missing "Types" gives an empty array, never null.
		types = new String[ja != null ? ja.length() : 0];
		for (int i = 0; i < types.length; i++)
			types[i] = ja.optString(i);
	}

	public String getUrl() {
		return url;
	}

	public String[] getTypes() {
		return types;
	}
}
