/*
 * Lets Android rebuild v objects from a Parcel through their Parcel constructor and allocate
 * null-filled v arrays.
 */
package unnamed;

import android.os.Parcel;

import com.paypal.android.sdk.v;

public final class ParcelCreator
    implements android.os.Parcelable.Creator
{

    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        return new v(parcel);
    }

    @Override
    public final Object[] newArray(int i)
    {
        return new v[i];
    }
}
