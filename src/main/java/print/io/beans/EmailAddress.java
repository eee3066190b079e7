/*
 * Carries one contact e-mail address and its type through a Parcel: writeToParcel writes the
 * address then the type, and the private Parcel constructor reads them back in that same order, so
 * the two must change together.
 */
package print.io.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An e-mail address read from a contact; type is the contacts provider's e-mail type.
 */
public class EmailAddress implements Parcelable {

	public String address;
	public int type;

	public EmailAddress() {
	}

	private EmailAddress(Parcel in) {
		address = in.readString();
		type = in.readInt();
	}

	public static final Parcelable.Creator<EmailAddress> CREATOR = new Parcelable.Creator<EmailAddress>() {
		public EmailAddress createFromParcel(Parcel in) {
			return new EmailAddress(in);
		}

		public EmailAddress[] newArray(int size) {
			return new EmailAddress[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(address);
		out.writeInt(type);
	}

	@Override
	public String toString() {
		// Gives the bare address, so a list of these shows no type; null when no address is set.
		return address;
	}
}
