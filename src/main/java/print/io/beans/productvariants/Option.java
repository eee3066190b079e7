package print.io.beans.productvariants;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * One option value of a variant, e.g. {"OptionId":"size","ValueId":"size-8x10","Name":"Print Size",
 * "Value":"8x10","CmValue":"20x25","ImageUrl":"..."}. CmValue is the value in centimetres for
 * countries that measure in cm (empty when the value has no size).
 */
public class Option implements Parcelable, Comparable<Option> {

	/**
	 * Digits with an optional decimal part and no sign, so "8.5x11" gives 8.5 and 11, and "-5"
	 * reads as 5.
	 */
	private static final Pattern NUMBER = Pattern.compile("\\d+(\\.\\d+)?");

	private String optionId;
	private String valueId;
	private String name;
	private String value;
	private String cmValue;
	private String imageUrl;

	/**
	 * Missing keys read as "" rather than null.
	 */
	public Option(JSONObject json) {
		optionId = json.optString("OptionId");
		valueId = json.optString("ValueId");
		name = json.optString("Name");
		value = json.optString("Value");
		cmValue = json.optString("CmValue");
		imageUrl = json.optString("ImageUrl");
	}

	/**
	 * Reads the fields in the order writeToParcel writes them, so the two must change together.
	 */
	private Option(Parcel in) {
		optionId = in.readString();
		valueId = in.readString();
		name = in.readString();
		value = in.readString();
		cmValue = in.readString();
		imageUrl = in.readString();
	}

	/**
	 * Returns the first option with the given name, ignoring case, or null.
	 */
	public static Option findByName(List<Option> options, String name) {
		for (Option option : options)
			if (option.name.equalsIgnoreCase(name))
				return option;
		return null;
	}

	public String getOptionId() {
		return optionId;
	}

	public String getValueId() {
		return valueId;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public String getCmValue() {
		return cmValue;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * Sizes order by their numbers, one after the other: "8x10" before "8x12" before "11x14".
	 * Values with the same numbers (or none) order by their text.
	 */
	@Override
	public int compareTo(Option another) {
		// Only the value takes part, not the name. Example: "8x10" gives [8, 10] and "11x14" gives
		// [11, 14], so 8 < 11 decides.
		List<Double> mine = numbers(value);
		List<Double> theirs = numbers(another.value);
		for (int i = 0; i < mine.size() && i < theirs.size(); i++) {
			int c = Double.compare(mine.get(i), theirs.get(i));
			if (c != 0)
				return c;
		}
		// With equal leading numbers, the value with fewer numbers comes first: "8" before "8x10".
		if (mine.size() != theirs.size())
			return mine.size() - theirs.size();
		return value.compareTo(another.value);
	}

	private static List<Double> numbers(String text) {
		List<Double> numbers = new ArrayList<Double>();
		Matcher m = NUMBER.matcher(text);
		while (m.find())
			numbers.add(Double.valueOf(m.group()));
		return numbers;
	}

	/** Options are the same when they are the same value of the same option. */
	@Override
	public boolean equals(Object o) {
		return o instanceof Option && name.equals(((Option) o).name) && value.equals(((Option) o).value);
	}

	/**
	 * Built from the same two fields as equals, so equal options hash alike. Change both together.
	 */
	@Override
	public int hashCode() {
		return name.hashCode() * 31 + value.hashCode();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(optionId);
		out.writeString(valueId);
		out.writeString(name);
		out.writeString(value);
		out.writeString(cmValue);
		out.writeString(imageUrl);
	}

	public static final Parcelable.Creator<Option> CREATOR = new Parcelable.Creator<Option>() {
		public Option createFromParcel(Parcel in) {
			return new Option(in);
		}

		public Option[] newArray(int size) {
			return new Option[size];
		}
	};
}
