/*
 * JSON object node that keeps named members as JsonElement values in a map. Java nulls passed to
 * putString or putValue are stored as the shared JsonNull instance, so such a member reads back as
 * JsonNull.INSTANCE. Equality and hash code depend only on the member map.
 */
package unnamed;

import java.util.Map;
import java.util.Set;

public final class JsonObject extends JsonElement {

	private final ValueMap<String, JsonElement> members = new ValueMap<String, JsonElement>();

	private JsonElement wrapValue(Object value) {
		return (value == null) ? JsonNull.INSTANCE : new JsonPrimitive(value);
	}

	public JsonElement getValue(String memberName) {
		return members.get(memberName);
	}

	public void putString(String memberName, String value) {
		putValue(memberName, wrapValue(value));
	}

	public void putValue(String memberName, JsonElement value) {
		if (value == null) {
			value = JsonNull.INSTANCE;
		}
		members.put(memberName, value);
	}

	public ElementArray getJsonArray(String memberName) {
		// The cast throws ClassCastException when the member holds another element type.
		return (ElementArray) members.get(memberName);
	}

	public JsonObject getJsonObject(String memberName) {
		return (JsonObject) members.get(memberName);
	}

	public boolean equals(Object obj) {
		return ((obj == this) || (((obj instanceof JsonObject)) && (((JsonObject) obj).members.equals(members))));
	}

	public int hashCode() {
		return members.hashCode();
	}

	public Set<Map.Entry<String, JsonElement>> entries() {
		return members.entrySet();
	}
}
