/*
 * Parcelable creator that rebuilds s objects from a Parcel and allocates typed s arrays.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.paypal.android.sdk.s;

public final class ParcelCreator2 implements Parcelable.Creator
{
	public final Object createFromParcel(Parcel parcel)
	{
		return new s(parcel);
	}

	public final Object[] newArray(int n)
	{
		return new s[n];
	}
}
