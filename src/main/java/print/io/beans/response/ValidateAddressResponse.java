package print.io.beans.response;

import org.json.JSONObject;

import print.io.beans.productvariants.ProposedAddress;

/**
 * Answer of POST addresses/validate: whether the address is deliverable, how sure the check is
 * (0-100) and the corrected address it proposes,
 * {"IsValid":true,"Score":90,"ProposedAddress":{...}}.
 */
public class ValidateAddressResponse {

	private boolean valid;
	private int score;
	private ProposedAddress proposedAddress;

	public ValidateAddressResponse(JSONObject json) {
		valid = json.optBoolean("IsValid");
		// A missing score reads as 0 and a missing IsValid as false.
		score = json.optInt("Score");
		// Without the key, the proposed address stays null.
		if (json.has("ProposedAddress"))
			proposedAddress = new ProposedAddress(json.optJSONObject("ProposedAddress"));
	}

	public boolean isValid() {
		return valid;
	}

	public int getScore() {
		return score;
	}

	/** The address screen raises the score when the user accepts the proposed address. */
	public void setScore(int score) {
		this.score = score;
	}

	public ProposedAddress getProposedAddress() {
		return proposedAddress;
	}
}
