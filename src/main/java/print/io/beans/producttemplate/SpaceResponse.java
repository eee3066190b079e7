package print.io.beans.producttemplate;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A print space as the build info sends it ({"Id", "Layers": [Layer...], ...}). It is kept as
 * received; Space parses it into a working copy.
 */
public class SpaceResponse {

	private JSONObject json;

	public SpaceResponse(JSONObject json) {
		// The object is stored as given. toJson returns this same object, so a change made through
		// it shows here too.
		this.json = json;
	}

	/**
	 * Counts the layers whose Type is "Image".
	 */
	public int getImageLayersCount() {
		int count = 0;
		JSONArray layers = json.optJSONArray("Layers");
		if (layers != null) {
			for (int i = 0; i < layers.length(); i++) {
				JSONObject layer = layers.optJSONObject(i);
				// Type is matched ignoring case, as Layer.LayerType.fromName does. Entries that
				// are not objects are not counted.
				if (layer != null && "Image".equalsIgnoreCase(layer.optString("Type"))) {
					count++;
				}
			}
		}
		return count;
	}

	public JSONObject toJson() {
		return json;
	}
}
