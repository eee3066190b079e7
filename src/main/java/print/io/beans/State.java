package print.io.beans;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import print.io.R;

/**
 * A state or province of the countries whose addresses need one (US and Canada), with the code
 * that addresses carry.
 */
public class State {

	private String countryCode;
	private String code;
	private String name;

	private State(String countryCode, String code, String name) {
		this.countryCode = countryCode;
		this.code = code;
		this.name = name;
	}

	/**
	 * All known states of every country, from the raw resource states.json
	 * ([{"CountryCode":"US","Code":"AL","Name":"Alabama"},...]); an unreadable file gives the
	 * states read before the fault.
	 */
	public static List<State> loadStates(Context context) {
		List<State> states = new ArrayList<State>();
		try {
			// The finally below closes the stream even when reading or parsing fails.
			InputStream in = context.getResources().openRawResource(R.raw.states);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// The whole resource is collected as bytes before decoding. A UTF-8 character
				// split across two 4096-byte reads therefore still decodes correctly.
				byte[] buffer = new byte[4096];
				for (int read; (read = in.read(buffer)) != -1;) {
					out.write(buffer, 0, read);
				}
				JSONArray array = new JSONArray(out.toString("UTF-8"));
				for (int i = 0; i < array.length(); i++) {
					JSONObject state = array.getJSONObject(i);
					// getString throws when a key is missing. That ends the loop, and the states
					// already added are kept.
					states.add(new State(state.getString("CountryCode"), state.getString("Code"), state.getString("Name")));
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// Every failure, a missing resource included, is only logged, so callers never get an
			// exception and at worst get an empty list.
			e.printStackTrace();
		}
		return states;
	}

	/**
	 * The states of one country, compared case-insensitively, in list order.
	 */
	public static List<State> filterSates(List<State> states, String countryCode) {
		List<State> filtered = new ArrayList<State>();
		for (State state : states) {
			// A null countryCode matches nothing and gives an empty list. The stored codes are
			// never null because getString refuses missing values.
			if (state.countryCode.equalsIgnoreCase(countryCode)) {
				filtered.add(state);
			}
		}
		return filtered;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}
}
