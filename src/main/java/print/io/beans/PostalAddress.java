package print.io.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A postal address read from a contact; type is the contacts provider's address type.
 */
public class PostalAddress implements Parcelable {

	public String street;
	public String city;
	public String state;
	public String postalCode;
	public String country;
	public int type;

	public PostalAddress() {
	}

	/**
	 * Reads in the same order writeToParcel writes. Changing one order without the other swaps
	 * field values.
	 */
	private PostalAddress(Parcel in) {
		street = in.readString();
		city = in.readString();
		state = in.readString();
		postalCode = in.readString();
		country = in.readString();
		type = in.readInt();
	}

	public static final Parcelable.Creator<PostalAddress> CREATOR = new Parcelable.Creator<PostalAddress>() {
		public PostalAddress createFromParcel(Parcel in) {
			return new PostalAddress(in);
		}

		public PostalAddress[] newArray(int size) {
			return new PostalAddress[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(street);
		out.writeString(city);
		out.writeString(state);
		out.writeString(postalCode);
		out.writeString(country);
		out.writeInt(type);
	}

	/**
	 * The parts that are set, joined by ", " (the street's own line breaks too), as the choice
	 * dialog shows it.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		for (String part : new String[] { street, city, state, postalCode, country }) {
			// Null and blank parts are skipped, so the result never holds ", , ". For example,
			// street "1 Main St\nApt 2" and city "Springfield" give "1 Main St, Apt 2,
			// Springfield".
			if (part != null && part.trim().length() > 0) {
				if (builder.length() > 0) builder.append(", ");
				// Trimming first keeps a leading or trailing newline from turning into a stray ",
				// ".
				builder.append(part.trim().replace("\n", ", "));
			}
		}
		return builder.toString();
	}
}
