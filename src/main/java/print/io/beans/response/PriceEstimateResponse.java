/*
 * PriceEstimateResponse reads the price-estimate answer. It holds two flags, the coupon savings as
 * a ShipPrice and the applied coupon code. The nested parts stay null when their keys are absent.
 */
package print.io.beans.response;

import org.json.JSONObject;

import print.io.beans.productvariants.ShipPrice;

/**
 * Answer of POST orders/priceestimate, used to apply a coupon:
 * {"HadError":false,"HadCouponApply":true,"CouponSavings":{"Price":5,"FormattedPrice":"$5.00"},
 * "CouponInfo":{"CouponCode":"SAVE5"}}.
 */
public class PriceEstimateResponse {

	private boolean hadError;
	private boolean hadCouponApply;
	private ShipPrice couponSavings;
	private CouponInfo couponInfo;

	public PriceEstimateResponse(JSONObject json) {
		// Both flags default to false when their keys are missing.
		hadError = json.optBoolean("HadError");
		hadCouponApply = json.optBoolean("HadCouponApply");
		// Checking has() first keeps couponSavings null when the answer carries no savings, and
		// getCouponSavings then returns null.
		if (json.has("CouponSavings"))
			couponSavings = new ShipPrice(json.optJSONObject("CouponSavings"));
		if (json.has("CouponInfo"))
			couponInfo = new CouponInfo(json.optJSONObject("CouponInfo"));
	}

	public boolean isHadError() {
		return hadError;
	}

	public boolean isHadCouponApply() {
		return hadCouponApply;
	}

	public ShipPrice getCouponSavings() {
		return couponSavings;
	}

	public CouponInfo getCouponInfo() {
		return couponInfo;
	}

	/** The coupon the estimate applied. */
	public static class CouponInfo {

		private String couponCode;

		public CouponInfo(JSONObject json) {
			// optString without a fallback gives the empty string, not null, for a missing code.
			couponCode = json.optString("CouponCode");
		}

		public String getCouponCode() {
			return couponCode;
		}
	}
}
