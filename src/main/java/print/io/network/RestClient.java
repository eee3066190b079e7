package print.io.network;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.Bundle;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import print.io.PIO;
import print.io.PIOConfig;
import print.io.beans.Product;
import print.io.beans.cart.ShippingPricesRequest;
import print.io.beans.productvariants.Address;
import print.io.beans.productvariants.Order;
import print.io.beans.response.ConvertedCurrencyResponse;
import print.io.beans.response.CountriesResponse;
import print.io.beans.response.CurrenciesResponse;
import print.io.beans.response.PaymentValidationResponse;
import print.io.beans.response.PlaceOrderResponse;
import print.io.beans.response.PriceEstimateResponse;
import print.io.beans.response.ProductBuildInfoResponse;
import print.io.beans.response.ProductVariantsResponse;
import print.io.beans.response.ProductsResponse;
import print.io.beans.response.ShipPriceEstimateResponse;
import print.io.beans.response.ShippingPricesResponse;
import print.io.beans.response.UserInfoResponse;
import print.io.beans.response.ValidateAddressResponse;
import print.io.beans.response.VersionResponse;
import unnamed.AppUtils;
import unnamed.FlickrResponseListener;
import unnamed.Logger;
import unnamed.RequestFactory;
import unnamed.ResultHandler;
import unnamed.StringMapper;

/**
 * Calls the print.io backend at {@link PIOConfig#getApiUrl()}, sending {@link PIOConfig#getRecipeID()}
 * as the key. Each data call returns a Runnable that the caller runs on a thread of its own: it
 * does the request, parses the JSON body into the response bean and reports through the
 * {@link ResultHandler}: setResult(loaded, cached, code, key), then load(mapper). "cached" means
 * that the payload was parsed, and the key is the JSON text (ApiResponseCache keeps it). No
 * connection, an HTTP error or a body that gives no bean report loaded=false with the HTTP code
 * (0 without a connection) and a null payload.
 */
public class RestClient {

	private static final Logger LOG = new Logger(RestClient.class);

	private static final String USER_AGENT = "PrintIO Android SDK";

	/**
	 * Created lazily by getThreadSafeClient and never closed here. Every request in this class
	 * goes through it.
	 */
	private static AndroidHttpClient threadSafeClient;

	/** One client for the whole process; its connections are pooled for all threads. */
	public static synchronized AndroidHttpClient getThreadSafeClient() {
		// The method is synchronized, so two threads calling it at once cannot create two clients.
		if (threadSafeClient == null) {
			threadSafeClient = AndroidHttpClient.newInstance(USER_AGENT);
		}
		return threadSafeClient;
	}

	/**
	 * The backend URL of an endpoint. It already has a query string (the recipe id), so callers
	 * append further parameters with '&amp;'.
	 */
	public static String createPrintIOApiUrl(String endpoint) {
		PIOConfig config = PIO.getConfig();
		// Endpoint "countries" becomes apiUrl + "/countries?recipeId=" + the encoded recipe id.
		// Every further parameter therefore starts with '&'.
		return config.getApiUrl() + "/" + endpoint + "?recipeId=" + encode(config.getRecipeID());
	}

	/** Appends the bundle's entries to the URL as URL-encoded query parameters. */
	public static String createGetUrl(String url, Bundle params) {
		if (params == null || params.isEmpty()) {
			return url;
		}
		StringBuilder builder = new StringBuilder(url);
		// Uses '&' when the URL already has a query string, as URLs from createPrintIOApiUrl do.
		char separator = url.indexOf('?') < 0 ? '?' : '&';
		for (String key : params.keySet()) {
			// Values go through String.valueOf, so a null bundle value is sent as the text "null",
			// not as an empty value.
			builder.append(separator).append(encode(key)).append('=').append(encode(String.valueOf(params.get(key))));
			separator = '&';
		}
		return builder.toString();
	}

	/**
	 * GETs the URL with the given parameters on a new thread and hands the body to the listener on
	 * that thread. Success means only that a body arrived: error bodies are handed on as well.
	 */
	public static void asyncGet(final String url, final Bundle params, final FlickrResponseListener listener) {
		AppUtils.startThread(new Runnable() {
			@Override
			public void run() {
				boolean success = false;
				String body = null;
				try {
					HttpResponse response = getThreadSafeClient().execute(new HttpGet(createGetUrl(url, params)));
					// The body is read whatever the status, so an error page is passed on with
					// success set.
					body = EntityUtils.toString(response.getEntity(), "UTF-8");
					success = true;
				} catch (IOException e) {
					// Only IOException is caught. Any other exception ends the thread before the
					// listener hears of it.
					LOG.error("GET failed. " + url, e);
				}
				// Runs on the worker thread. A failed GET reports false with a null body.
				listener.onResult(success, body);
			}
		});
	}

	public static Runnable getActiveVersion(Context context, ResultHandler<VersionResponse> handler) {
		return request(createPrintIOApiUrl("versions/active"), null, handler,
				new RequestFactory<VersionResponse>(VersionResponse::new));
	}

	/** The country and currency of the host's IP address. */
	public static Runnable getUserInfo(Context context, String languageCode, ResultHandler<UserInfoResponse> handler) {
		return request(createPrintIOApiUrl("userinfo") + param("languageCode", languageCode), null, handler,
				new RequestFactory<UserInfoResponse>(UserInfoResponse::new));
	}

	public static Runnable getAllCountries(Context context, String languageCode, ResultHandler<CountriesResponse> handler) {
		return request(createPrintIOApiUrl("countries") + param("languageCode", languageCode), null, handler,
				RequestFactory.ALL_COUNTRIES);
	}

	public static Runnable getAllCurrencies(Context context, String languageCode, ResultHandler<CurrenciesResponse> handler) {
		return request(createPrintIOApiUrl("currencies") + param("languageCode", languageCode), null, handler,
				RequestFactory.ALL_CURRENCIES);
	}

	/** Prices come converted to the currency. */
	public static Runnable getAllProducts(Context context, String countryCode, String currencyCode, String languageCode,
			ResultHandler<ProductsResponse> handler) {
		return request(createPrintIOApiUrl("products") + param("countryCode", countryCode)
				+ param("currencyCode", currencyCode) + param("languageCode", languageCode), null, handler,
				RequestFactory.ALL_PRODUCTS);
	}

	public static Runnable getProductVariants(Context context, int productId, String countryCode, String currencyCode,
			String languageCode, ResultHandler<ProductVariantsResponse> handler) {
		return request(createPrintIOApiUrl("products/" + productId + "/variants") + param("countryCode", countryCode)
				+ param("currencyCode", currencyCode) + param("languageCode", languageCode), null, handler,
				new RequestFactory.ProductVariantsRequest(productId));
	}

	public static Runnable getProductBuildInfo(Context context, String sku, String languageCode,
			ResultHandler<ProductBuildInfoResponse> handler) {
		return request(createPrintIOApiUrl("buildinfo") + param("sku", sku) + param("languageCode", languageCode), null,
				handler, RequestFactory.PRODUCT_BUILD_INFO);
	}

	/** The backend takes no language for the estimate. */
	public static Runnable getShipPriceEstimate(Context context, int productId, String countryCode, String currencyCode,
			String languageCode, ResultHandler<ShipPriceEstimateResponse> handler) {
		return request(createPrintIOApiUrl("products/" + productId + "/shipestimate") + param("countryCode", countryCode)
				+ param("currencyCode", currencyCode), null, handler, RequestFactory.SHIP_PRICE_ESTIMATE);
	}

	public static Runnable convertCurrency(Context context, String from, String to, String value,
			ResultHandler<ConvertedCurrencyResponse> handler) {
		return request(createPrintIOApiUrl("currency/convert") + param("from", from) + param("to", to)
				+ param("value", value), null, handler,
				new RequestFactory<ConvertedCurrencyResponse>(ConvertedCurrencyResponse::new));
	}

	public static Runnable getPaymentValidation(Context context, String currencyCode, String countryCode,
			ResultHandler<PaymentValidationResponse> handler) {
		return request(createPrintIOApiUrl("payment/validation") + param("currencyCode", currencyCode)
				+ param("countryCode", countryCode), null, handler,
				new RequestFactory<PaymentValidationResponse>(PaymentValidationResponse::new));
	}

	public static Runnable getShippingPrices(Context context, ShippingPricesRequest request,
			ResultHandler<ShippingPricesResponse> handler) {
		// Sent as a POST because a body is given. The query string still carries the recipe id.
		return request(createPrintIOApiUrl("shippingprices"), request.toJson(), handler,
				new RequestFactory<ShippingPricesResponse>(ShippingPricesResponse::new));
	}

	public static Runnable validateAddress(Context context, Address address, ResultHandler<ValidateAddressResponse> handler) {
		return request(createPrintIOApiUrl("addresses/validate"), address.toJson(), handler,
				new RequestFactory<ValidateAddressResponse>(ValidateAddressResponse::new));
	}

	public static Runnable priceEstimate(Context context, Order order, ResultHandler<PriceEstimateResponse> handler) {
		return request(createPrintIOApiUrl("orders/priceestimate"), order.toJson(), handler,
				new RequestFactory<PriceEstimateResponse>(PriceEstimateResponse::new));
	}

	public static Runnable placeOrder(Context context, Order order, ResultHandler<PlaceOrderResponse> handler) {
		return request(createPrintIOApiUrl("orders"), order.toJson(), handler,
				new RequestFactory<PlaceOrderResponse>(PlaceOrderResponse::new));
	}

	/** Asks the backend to e-mail the address once the product can be ordered; nothing is reported. */
	public static Runnable productReadyMail(Context context, String email, Product product) {
		JSONObject body = new JSONObject();
		try {
			body.put("Email", email);
		} catch (JSONException e) {
			// Only a null key throws here.
		}
		// With no handler, request returns before the mapper is used, so a null mapper is never
		// called. The response is read and dropped.
		return RestClient.<Object>request(createPrintIOApiUrl("products/" + product.getId() + "/notify"), body,
				null, null);
	}

	/**
	 * The address of a place that the street autocomplete offered. The backend stands in for the
	 * Google Places details call: it looks the place up by its reference and answers in Google's
	 * form, {"result":{"address_components":[...]}}.
	 */
	public static Runnable getGooglePlacesDetails(String reference, ResultHandler<print.io.beans.Address> handler) {
		return request(createPrintIOApiUrl("places/details") + param("reference", reference), null, handler,
				new RequestFactory<print.io.beans.Address>(json -> new print.io.beans.Address(json.getJSONObject("result"))));
	}

	/**
	 * Builds the Runnable of a data call: a POST of the body when there is one, a GET otherwise.
	 * A null handler gets no report.
	 */
	private static <T> Runnable request(final String url, final JSONObject body, final ResultHandler<T> handler,
			final StringMapper<T> mapper) {
		return new Runnable() {
			@Override
			public void run() {
				// Stays 0 when execute throws before any response arrives.
				int code = 0;
				String json = null;
				try {
					HttpUriRequest request;
					if (body != null) {
						HttpPost post = new HttpPost(url);
						// ContentType.APPLICATION_JSON sets the UTF-8 charset, which matches the
						// encoding used to read the response.
						post.setEntity(new StringEntity(body.toString(), ContentType.APPLICATION_JSON));
						request = post;
					} else {
						request = new HttpGet(url);
					}
					request.setHeader("Accept", "application/json");
					HttpResponse response = getThreadSafeClient().execute(request);
					// The status is kept before the body is read, so a failure while reading the
					// body still logs and reports the real code.
					code = response.getStatusLine().getStatusCode();
					HttpEntity entity = response.getEntity();
					// A response without an entity leaves json null and is reported as not loaded,
					// even with a 2xx code.
					if (entity != null) {
						json = EntityUtils.toString(entity, "UTF-8");
					}
				} catch (IOException e) {
					LOG.error("API request failed. [code:" + code + "] " + url, e);
				}
				// The null check comes after the request, so calls without a handler still reach
				// the backend.
				if (handler == null) {
					return;
				}
				// An error status loads nothing even though its body is JSON ({"HadError":true,...}).
				final T payload = (json != null && code < 400) ? mapper.apply(json) : null;
				// A mapper that returns null for the body also ends up here as not loaded.
				if (payload != null) {
					handler.setResult(true, true, code, json);
				} else {
					LOG.debug("API request gave no result. [code:" + code + "] " + url);
					handler.setResult(false, false, code, null);
				}
				// Called in both branches. The mapper handed over ignores the key and returns the
				// payload, which is null on failure.
				handler.load(key -> payload);
			}
		};
	}

	/** A further query parameter, URL-encoded, for a URL that already has a query string. */
	private static String param(String name, String value) {
		// param("countryCode", "US") gives "&countryCode=US".
		return "&" + name + "=" + encode(value);
	}

	/** A null value is sent as an empty one. */
	private static String encode(String value) {
		// Form encoding: "en US" becomes "en+US", and '&' becomes "%26".
		return value == null ? "" : URLEncoder.encode(value, StandardCharsets.UTF_8);
	}
}
