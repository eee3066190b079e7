/*
 * A Parcelable.Creator that rebuilds by instances from a Parcel and makes by arrays of the
 * requested size.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.paypal.android.sdk.by;

public final class PayPalSdkParcelCreator
  implements Parcelable.Creator
{
  @Override
  public final Object createFromParcel(Parcel paramParcel)
  {
    return new by(paramParcel);
  }

  @Override
  public final Object[] newArray(int paramInt)
  {
    // The array is empty, with every slot null, and has length paramInt.
    return new by[paramInt];
  }
}
