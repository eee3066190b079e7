package print.io.beans;

import android.os.Parcel;
import android.os.Parcelable;

import print.io.beans.productvariants.Address;

/**
 * What the shipment review hands on to payment and the order-completed screen: where the order
 * goes, what shipping costs, the coupon discount and the formatted order total.
 */
public class ShipInfo implements Parcelable {

	private Address shipToAddress;
	private double shippingPrice;
	private double discount;
	private String total;

	public ShipInfo() {
	}

	/**
	 * Reads in the same order writeToParcel writes.
	 */
	private ShipInfo(Parcel in) {
		// The class loader lets readParcelable find Address.CREATOR. A null address written by
		// writeParcelable reads back as null.
		shipToAddress = in.readParcelable(Address.class.getClassLoader());
		shippingPrice = in.readDouble();
		discount = in.readDouble();
		// The total is kept as formatted text. It is not derived here from shippingPrice and
		// discount, so the three can only agree if the caller sets them together.
		total = in.readString();
	}

	public static final Parcelable.Creator<ShipInfo> CREATOR = new Parcelable.Creator<ShipInfo>() {
		public ShipInfo createFromParcel(Parcel in) {
			return new ShipInfo(in);
		}

		public ShipInfo[] newArray(int size) {
			return new ShipInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Same order as the Parcel constructor reads
		out.writeParcelable(shipToAddress, flags);
		out.writeDouble(shippingPrice);
		out.writeDouble(discount);
		out.writeString(total);
	}

	public Address getShipToAddress() {
		return shipToAddress;
	}

	public void setShipToAddress(Address shipToAddress) {
		this.shipToAddress = shipToAddress;
	}

	public double getShippingPrice() {
		return shippingPrice;
	}

	public void setShippingPrice(double shippingPrice) {
		this.shippingPrice = shippingPrice;
	}

	public double getDiscount() {
		return discount;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}
}
