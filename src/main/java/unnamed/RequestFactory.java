package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

import print.io.beans.response.CountriesResponse;
import print.io.beans.response.CurrenciesResponse;
import print.io.beans.response.ProductBuildInfoResponse;
import print.io.beans.response.ProductVariantsResponse;
import print.io.beans.response.ProductsResponse;
import print.io.beans.response.ShipPriceEstimateResponse;

/**
 * Builds a response bean from the JSON text of an API response; used by RestClient on the body it
 * receives and by {@link ResultCache} on the text it kept. Gives null for text that is not a JSON
 * object the bean accepts.
 */
public class RequestFactory<R> implements StringMapper<R> {

	/** A response bean's (JSONObject) constructor. */
	public interface Creator<R> {
		R create(JSONObject json) throws JSONException;
	}

	/**
	 * A factory holds nothing but its creator, so one shared instance serves every request of its
	 * kind.
	 */
	public static final RequestFactory<ProductsResponse> ALL_PRODUCTS = new RequestFactory<ProductsResponse>(ProductsResponse::new);
	public static final RequestFactory<ShipPriceEstimateResponse> SHIP_PRICE_ESTIMATE = new RequestFactory<ShipPriceEstimateResponse>(ShipPriceEstimateResponse::new);
	public static final RequestFactory<ProductBuildInfoResponse> PRODUCT_BUILD_INFO = new RequestFactory<ProductBuildInfoResponse>(ProductBuildInfoResponse::new);
	public static final RequestFactory<CountriesResponse> ALL_COUNTRIES = new RequestFactory<CountriesResponse>(CountriesResponse::new);
	public static final RequestFactory<CurrenciesResponse> ALL_CURRENCIES = new RequestFactory<CurrenciesResponse>(CurrenciesResponse::new);

	private final Creator<R> creator;

	public RequestFactory(Creator<R> creator) {
		this.creator = creator;
	}

	@Override
	public R apply(String json) {
		// Text that is not a JSON object, or that the bean's constructor rejects with
		// JSONException, gives null instead of an exception. ResultCache reads that null as no
		// usable entry.
		try {
			return creator.create(new JSONObject(json));
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * The variants of one product; the id names the product whose variants the text holds.
	 */
	public static class ProductVariantsRequest extends RequestFactory<ProductVariantsResponse> {
		private final int productId;

		public ProductVariantsRequest(int productId) {
			super(ProductVariantsResponse::new);
			this.productId = productId;
		}

		/**
		 * productId takes no part in building the bean. It shows only in this text, so requests
		 * for different products print differently.
		 */
		@Override
		public String toString() {
			return "ProductVariantsRequest[productId:" + productId + "]";
		}
	}
}
