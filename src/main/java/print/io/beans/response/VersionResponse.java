package print.io.beans.response;

import org.json.JSONObject;

/**
 * Answer of GET versions/active: the latest SDK app version, its number (compared with the
 * installed version code) and whether updating is required,
 * {"Version":"2.2.0","NumberOfVersion":22,"ForceUpgrade":false}.
 */
public class VersionResponse {

	private String version;
	private int numberOfVersion;
	private boolean forceUpgrade;

	public VersionResponse(JSONObject json) {
		// This is display text only. Comparisons use NumberOfVersion.
		version = json.optString("Version");
		// A missing number reads as 0 and a missing ForceUpgrade as false.
		numberOfVersion = json.optInt("NumberOfVersion");
		forceUpgrade = json.optBoolean("ForceUpgrade");
	}

	public String getVersion() {
		return version;
	}

	public int getNumberOfVersion() {
		return numberOfVersion;
	}

	public boolean isForceUpgrade() {
		return forceUpgrade;
	}
}
