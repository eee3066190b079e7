/*
 * Parcelable creator that rebuilds bw instances from a Parcel and allocates bw arrays of the given
 * size.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.paypal.android.sdk.bw;

public final class SdkParcelCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel in) {
        return new bw(in);
    }

    @Override
    public final Object[] newArray(int size) {
        return new bw[size];
    }
}
