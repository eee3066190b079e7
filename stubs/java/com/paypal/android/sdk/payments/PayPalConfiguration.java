/*
 * Stand-in for com.paypal.android.sdk.payments.PayPalConfiguration of the PayPal Android SDK
 * (not served by any registry): only the members the SDK's payment screen calls. It holds the
 * environment and client id that the stand-in PayPalService and PaymentActivity receive.
 */
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

public final class PayPalConfiguration implements Parcelable {

	public static final String ENVIRONMENT_PRODUCTION = "live";
	public static final String ENVIRONMENT_SANDBOX = "sandbox";

	private String environment = ENVIRONMENT_PRODUCTION;
	private String clientId;

	public PayPalConfiguration() {
	}

	private PayPalConfiguration(Parcel in) {
		environment = in.readString();
		clientId = in.readString();
	}

	public static final Parcelable.Creator<PayPalConfiguration> CREATOR = new Parcelable.Creator<PayPalConfiguration>() {
		public PayPalConfiguration createFromParcel(Parcel in) {
			return new PayPalConfiguration(in);
		}

		public PayPalConfiguration[] newArray(int size) {
			return new PayPalConfiguration[size];
		}
	};

	public PayPalConfiguration environment(String environment) {
		this.environment = environment;
		return this;
	}

	public PayPalConfiguration clientId(String clientId) {
		this.clientId = clientId;
		return this;
	}

	public String getEnvironment() {
		return environment;
	}

	public String getClientId() {
		return clientId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(environment);
		out.writeString(clientId);
	}
}
