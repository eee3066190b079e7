package print.io.photosource.impl.photobucket;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AccessParseException;

/**
 * Photobucket's tokens as a login answers them (the SDK backend's "photobucketv2" call: the
 * account's user name, the base URL of its API and the tokens) or a refresh does (Photobucket's
 * token endpoint: the tokens only).
 */
public class PhotobucketAccess {

	private boolean hadError;
	private String username;
	private String base_api_url;
	private String access_token;
	private String refresh_token;

	public static PhotobucketAccess fromJson(String json) throws AccessParseException {
		try {
			JSONObject object = new JSONObject(json);
			PhotobucketAccess access = new PhotobucketAccess();
			// A missing HadError reads as false.
			access.hadError = object.optBoolean("HadError");
			// A missing key gives null rather than an empty string. A refresh answer has no
			// username or base_api_url, so those stay null.
			access.username = object.optString("username", null);
			access.base_api_url = object.optString("base_api_url", null);
			access.access_token = object.optString("access_token", null);
			access.refresh_token = object.optString("refresh_token", null);
			// An answer without a token is refused like an error.
			access.hadError |= access.access_token == null;
			return access;
		} catch (JSONException e) {
			// A body that is not JSON fails here, with the raw body kept in the message.
			throw new AccessParseException("Not a token answer: " + json, e);
		}
	}

	public boolean isHadError() {
		return hadError;
	}

	public String getUsername() {
		return username;
	}

	public String getBase_api_url() {
		return base_api_url;
	}

	public String getAccess_token() {
		return access_token;
	}

	public String getRefresh_token() {
		return refresh_token;
	}
}
