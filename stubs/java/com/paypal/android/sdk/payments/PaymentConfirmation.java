/*
 * Stand-in for com.paypal.android.sdk.payments.PaymentConfirmation of the PayPal Android SDK (not
 * served by any registry): the proof of a payment that the stand-in PaymentActivity returns, in
 * the JSON shape the real SDK gives ({"client": {...}, "response": {"id", "state", "intent"},
 * "response_type": "payment"}).
 */
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public final class PaymentConfirmation implements Parcelable {

	private final String environment;
	private final String paymentId;
	private final PayPalPayment payment;

	PaymentConfirmation(String environment, String paymentId, PayPalPayment payment) {
		this.environment = environment;
		this.paymentId = paymentId;
		this.payment = payment;
	}

	private PaymentConfirmation(Parcel in) {
		this(in.readString(), in.readString(), (PayPalPayment) in.readParcelable(PayPalPayment.class.getClassLoader()));
	}

	public static final Parcelable.Creator<PaymentConfirmation> CREATOR = new Parcelable.Creator<PaymentConfirmation>() {
		public PaymentConfirmation createFromParcel(Parcel in) {
			return new PaymentConfirmation(in);
		}

		public PaymentConfirmation[] newArray(int size) {
			return new PaymentConfirmation[size];
		}
	};

	public JSONObject toJSONObject() {
		JSONObject json = new JSONObject();
		try {
			JSONObject client = new JSONObject();
			client.put("environment", environment);
			client.put("platform", "Android");
			client.put("product_name", "PayPal-Android-SDK");
			JSONObject response = new JSONObject();
			response.put("id", paymentId);
			response.put("state", "approved");
			response.put("intent", payment.getPaymentIntent());
			json.put("client", client);
			json.put("response", response);
			json.put("response_type", "payment");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(environment);
		out.writeString(paymentId);
		out.writeParcelable(payment, flags);
	}
}
