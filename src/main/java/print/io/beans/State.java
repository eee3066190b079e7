package print.io.beans;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * A state or province of the countries whose addresses need one (US and Canada), with the code
 * that addresses carry.
 */
public class State {

	/**
	 * "country:code:name" entries; the SDK ships no resource for them.
	 */
	private static final String[] STATES = {
		"US:AL:Alabama", "US:AK:Alaska", "US:AZ:Arizona", "US:AR:Arkansas", "US:CA:California", "US:CO:Colorado",
		"US:CT:Connecticut", "US:DE:Delaware", "US:DC:District of Columbia", "US:FL:Florida", "US:GA:Georgia", "US:HI:Hawaii",
		"US:ID:Idaho", "US:IL:Illinois", "US:IN:Indiana", "US:IA:Iowa", "US:KS:Kansas", "US:KY:Kentucky", "US:LA:Louisiana",
		"US:ME:Maine", "US:MD:Maryland", "US:MA:Massachusetts", "US:MI:Michigan", "US:MN:Minnesota", "US:MS:Mississippi",
		"US:MO:Missouri", "US:MT:Montana", "US:NE:Nebraska", "US:NV:Nevada", "US:NH:New Hampshire", "US:NJ:New Jersey",
		"US:NM:New Mexico", "US:NY:New York", "US:NC:North Carolina", "US:ND:North Dakota", "US:OH:Ohio", "US:OK:Oklahoma",
		"US:OR:Oregon", "US:PA:Pennsylvania", "US:RI:Rhode Island", "US:SC:South Carolina", "US:SD:South Dakota",
		"US:TN:Tennessee", "US:TX:Texas", "US:UT:Utah", "US:VT:Vermont", "US:VA:Virginia", "US:WA:Washington",
		"US:WV:West Virginia", "US:WI:Wisconsin", "US:WY:Wyoming", "US:PR:Puerto Rico",
		"CA:AB:Alberta", "CA:BC:British Columbia", "CA:MB:Manitoba", "CA:NB:New Brunswick", "CA:NL:Newfoundland and Labrador",
		"CA:NS:Nova Scotia", "CA:NT:Northwest Territories", "CA:NU:Nunavut", "CA:ON:Ontario", "CA:PE:Prince Edward Island",
		"CA:QC:Quebec", "CA:SK:Saskatchewan", "CA:YT:Yukon" };

	private String countryCode;
	private String code;
	private String name;

	private State(String countryCode, String code, String name) {
		this.countryCode = countryCode;
		this.code = code;
		this.name = name;
	}

	/**
	 * All known states of every country; the context is not needed for the built-in table.
	 */
	public static List<State> loadStates(Context context) {
		List<State> states = new ArrayList<State>(STATES.length);
		for (String entry : STATES) {
			String[] parts = entry.split(":");
			states.add(new State(parts[0], parts[1], parts[2]));
		}
		return states;
	}

	/**
	 * The states of one country, compared case-insensitively, in list order.
	 */
	public static List<State> filterSates(List<State> states, String countryCode) {
		List<State> filtered = new ArrayList<State>();
		for (State state : states) {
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
