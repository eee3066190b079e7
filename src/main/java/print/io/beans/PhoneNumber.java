/*
 * Carries one contact phone number and its type through a Parcel; writeToParcel and the private
 * Parcel constructor use the same order, number then type, so a change to one must be made to
 * both.
 */
package print.io.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A phone number read from a contact; type is the contacts provider's phone type.
 */
public class PhoneNumber implements Parcelable {

	public String number;
	public int type;

	public PhoneNumber() {
	}

	private PhoneNumber(Parcel in) {
		number = in.readString();
		type = in.readInt();
	}

	public static final Parcelable.Creator<PhoneNumber> CREATOR = new Parcelable.Creator<PhoneNumber>() {
		public PhoneNumber createFromParcel(Parcel in) {
			return new PhoneNumber(in);
		}

		public PhoneNumber[] newArray(int size) {
			return new PhoneNumber[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(number);
		out.writeInt(type);
	}

	@Override
	public String toString() {
		// Gives the bare number, so lists of these show no type.
		return number;
	}
}
