/*
 * Parcelable creator that rebuilds PayPalPayment objects from a Parcel through its parcel
 * constructor, and allocates typed PayPalPayment arrays when Android unparcels arrays.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable.Creator;

import com.paypal.android.sdk.payments.PayPalPayment;

/**
 * Creator needed to make PayPalPayment Parcelable.
 */
public final class PayPalPaymentCreator implements Creator {
    @Override
    public final Object createFromParcel(final Parcel parcel) {
        return new PayPalPayment(parcel, (byte) 0);
    }

    @Override
    public final Object[] newArray(final int size) {
        return new PayPalPayment[size];
    }
}
