package print.io.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * What the add-address screen reads from a picked contact. Lists with more than one entry are
 * narrowed to one by the user before the form is filled; a cleared list gives an empty field.
 */
public class ContactInfo implements Parcelable {

	public String firstName;
	public String lastName;
	public List<PostalAddress> postalAdresses;
	public List<EmailAddress> emailAddresses;
	public List<PhoneNumber> phoneNumbers;

	public ContactInfo() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes; changing one order without the other breaks
	 * reading.
	 */
	private ContactInfo(Parcel in) {
		firstName = in.readString();
		lastName = in.readString();
		// A list written as null comes back as null. That is why the null checks in hasAddress and
		// toAddress still matter after parcelling.
		postalAdresses = in.createTypedArrayList(PostalAddress.CREATOR);
		emailAddresses = in.createTypedArrayList(EmailAddress.CREATOR);
		phoneNumbers = in.createTypedArrayList(PhoneNumber.CREATOR);
	}

	public static final Parcelable.Creator<ContactInfo> CREATOR = new Parcelable.Creator<ContactInfo>() {
		public ContactInfo createFromParcel(Parcel in) {
			return new ContactInfo(in);
		}

		public ContactInfo[] newArray(int size) {
			return new ContactInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(firstName);
		out.writeString(lastName);
		out.writeTypedList(postalAdresses);
		out.writeTypedList(emailAddresses);
		out.writeTypedList(phoneNumbers);
	}

	public boolean hasAddress() {
		return postalAdresses != null && !postalAdresses.isEmpty();
	}

	/**
	 * True while any list still holds more than one entry to choose from.
	 */
	public boolean hasMultipleInfo() {
		// A null or empty list never counts as multiple.
		return (postalAdresses != null && postalAdresses.size() > 1) || (emailAddresses != null && emailAddresses.size() > 1)
			|| (phoneNumbers != null && phoneNumbers.size() > 1);
	}

	/**
	 * The form's address from the first entry of each list. A street of several lines gives its
	 * first line as street and the rest as street2.
	 */
	public Address toAddress() {
		Address address = new Address();
		address.firstName = firstName;
		address.lastName = lastName;
		if (hasAddress()) {
			PostalAddress postalAddress = postalAdresses.get(0);
			if (postalAddress.street != null) {
				// The limit of 2 keeps the remaining lines together. For "1 Main St\nApt 4\nBldg
				// B", street is "1 Main St" and street2 is "Apt 4, Bldg B".
				String[] lines = postalAddress.street.split("\n", 2);
				address.street = lines[0];
				address.street2 = lines.length > 1 ? lines[1].replace("\n", ", ") : null;
			}
			address.city = postalAddress.city;
			address.state = postalAddress.state;
			address.postalCode = postalAddress.postalCode;
			address.country = postalAddress.country;
		}
		// Only the first entry is used. Any other entries the user did not pick must already be
		// cleared from the list.
		if (phoneNumbers != null && !phoneNumbers.isEmpty()) address.phoneNumber = phoneNumbers.get(0).number;
		if (emailAddresses != null && !emailAddresses.isEmpty()) address.emailAddress = emailAddresses.get(0).address;
		return address;
	}
}
