/*
 * Stand-in for com.paypal.android.sdk.payments.PayPalPayment of the PayPal Android SDK (not served
 * by any registry): the amount, currency, description and intent of one payment.
 */
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

public final class PayPalPayment implements Parcelable {

	public static final String PAYMENT_INTENT_SALE = "sale";

	private final BigDecimal amount;
	private final String currencyCode;
	private final String shortDescription;
	private final String paymentIntent;

	public PayPalPayment(BigDecimal amount, String currencyCode, String shortDescription, String paymentIntent) {
		this.amount = amount;
		this.currencyCode = currencyCode;
		this.shortDescription = shortDescription;
		this.paymentIntent = paymentIntent;
	}

	private PayPalPayment(Parcel in) {
		this(new BigDecimal(in.readString()), in.readString(), in.readString(), in.readString());
	}

	public static final Parcelable.Creator<PayPalPayment> CREATOR = new Parcelable.Creator<PayPalPayment>() {
		public PayPalPayment createFromParcel(Parcel in) {
			return new PayPalPayment(in);
		}

		public PayPalPayment[] newArray(int size) {
			return new PayPalPayment[size];
		}
	};

	public BigDecimal getAmount() {
		return amount;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public String getPaymentIntent() {
		return paymentIntent;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(amount.toPlainString());
		out.writeString(currencyCode);
		out.writeString(shortDescription);
		out.writeString(paymentIntent);
	}
}
