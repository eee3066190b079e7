/*
 * Starts backend API calls through RestClient, with one static method per endpoint. Each method
 * gets a Runnable from RestClient, then gives the ApiRequestHandler its tag, the side-menu
 * activity and that Runnable. The product, ship-price-estimate, currency and country lookups also
 * get an entry from the one shared static cache. Only after that does the method either attach the
 * request to a RequestBatch by its handle or call start(). Overloads without a batch parameter
 * pass null, and the payment-validation, address, price-estimate, places and order calls take no
 * batch and always start at once.
 */
package unnamed;

import print.io.ActivitySideMenu;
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
import print.io.beans.response.ValidateAddressResponse;
import print.io.network.RestClient;

/**
 * Entry points for the backend API calls made through RestClient.
 * Calls given a batch are handed to it; all others are started at once.
 */
public class AddressService {

    /**
     * One static instance serves every method and every caller, so entries filled by one screen's
     * request are the ones handed to the next request for the same endpoint and key.
     */
    private static ApiResponseCache cache = new ApiResponseCache();

    /**
     * Invalidates the single shared cache, so it touches the entries of every cached endpoint in
     * this class at once, not just one of them.
     */
    public static void clearCache() {
        cache.invalidate();
    }

    public static void getProductVariants(final int productId, final RequestBatch requestBatch,
            ActivitySideMenu activity, ApiRequestHandler<ProductVariantsResponse> apiRequest) {
        // The callback is built before tag, side menu and cache entry are set, and activity must
        // be non-null because getCountry(), getCurrency() and getLanguage() are read from it.
        Runnable apiCallback = RestClient.getProductVariants(activity,
                productId, activity.getCountry().getCode(), activity.getCurrency().getCode(),
                activity.getLanguage(), apiRequest);
        apiRequest.setTag("getProductVariants");
        apiRequest.setSideMenu(activity);
        apiRequest.setCallback(apiCallback);
        // The key is productId alone, although country, currency and language from the activity go
        // into the request; for example, product 12 fetched in one currency and then asked for in
        // another gets the same cache entry.
        apiRequest.setCache(cache.getProductVariants(productId));

        // With a batch the handler only receives the batch handle and is not started by this
        // method; without one it starts immediately.
        if (requestBatch != null) {
            apiRequest.setBatch(requestBatch.getHandle());
        } else {
            apiRequest.start();
        }
    }

    /**
     * Convenience form that passes a null batch, so the request is started right away.
     */
    public static void getProductVariants(final int productId, ActivitySideMenu activity,
            ApiRequestHandler<ProductVariantsResponse> apiRequest) {
        getProductVariants(productId, null, activity, apiRequest);
    }

    public static void convertCurrency(String from, String to, String value,
            final RequestBatch requestBatch, ActivitySideMenu activity,
            ApiRequestHandler<ConvertedCurrencyResponse> apiRequest) {
        // No cache entry is set here, so every conversion goes through RestClient, with from, to
        // and value passed through unchanged as strings.
        Runnable apiCallback = RestClient.convertCurrency(activity,
                from, to, value, apiRequest);
        apiRequest.setTag("convertCurrency");
        apiRequest.setSideMenu(activity);
        apiRequest.setCallback(apiCallback);

        if (requestBatch != null) {
            apiRequest.setBatch(requestBatch.getHandle());
        } else {
            apiRequest.start();
        }
    }

    public static void convertCurrency(String from, String to, String value,
            ActivitySideMenu activity, ApiRequestHandler<ConvertedCurrencyResponse> apiRequest) {
        convertCurrency(from, to, value, null, activity, apiRequest);
    }

    public static void getPaymentValidation(String currency, String country,
            ActivitySideMenu activity, ApiRequestHandler<PaymentValidationResponse> apiRequest) {
        // Currency and country come from the arguments rather than from the activity, and the
        // request is never cached or batched.
        Runnable apiCallback = RestClient.getPaymentValidation(
                activity, currency, country, apiRequest);
        apiRequest.setTag("getPaymentValidation");
        apiRequest.setSideMenu(activity);
        apiRequest.setCallback(apiCallback);
        apiRequest.start();
    }

    public static void getProductBuildInfo(final String handle, final RequestBatch requestBatch,
            ActivitySideMenu activity, ApiRequestHandler<ProductBuildInfoResponse> apiRequest) {
        Runnable apiCallback = RestClient.getProductBuildInfo(
                activity, handle, activity.getLanguage(), apiRequest);
        apiRequest.setTag("getProductBuildInfo");
        apiRequest.setSideMenu(activity);
        apiRequest.setCallback(apiCallback);
        // Keyed by handle only; activity.getLanguage() is not part of the cache key.
        apiRequest.setCache(cache.getProductBuildInfo(handle));

        if (requestBatch != null) {
            apiRequest.setBatch(requestBatch.getHandle());
        } else {
            apiRequest.start();
        }
    }

    public static void getProductBuildInfo(final String handle, ActivitySideMenu activity,
            ApiRequestHandler<ProductBuildInfoResponse> apiRequest) {
        getProductBuildInfo(handle, null, activity, apiRequest);
    }

    public static void getAllProducts(final RequestBatch requestBatch, ActivitySideMenu activity,
            ApiRequestHandler<ProductsResponse> apiRequest) {

        // The cache entry below takes no key at all, while the request itself depends on the
        // activity's country, currency and language.
        Runnable apiCallback = RestClient.getAllProducts(activity, activity
                .getCountry().getCode(), activity.getCurrency().getCode(), activity.getLanguage(),
                apiRequest);
        apiRequest.setTag("getAllProducts");
        apiRequest.setSideMenu(activity);
        apiRequest.setCallback(apiCallback);
        apiRequest.setCache(cache.getAllProducts());

        if (requestBatch != null) {
            apiRequest.setBatch(requestBatch.getHandle());
        } else {
            apiRequest.start();
        }
    }

    public static void getAllProducts(ActivitySideMenu activity,
            ApiRequestHandler<ProductsResponse> apiRequest) {
        getAllProducts(null, activity, apiRequest);
    }

    public static void getShippingPrices(ShippingPricesRequest shippingPricesRequest,
            RequestBatch requestBatch, ActivitySideMenu activity,
            ApiRequestHandler<ShippingPricesResponse> apiRequest) {
        // Shipping prices are not cached; the request object is passed to RestClient as given.
        Runnable apiCallback = RestClient.getShippingPrices(activity,
                shippingPricesRequest, apiRequest);
        apiRequest.setTag("getShippingPrices");
        apiRequest.setSideMenu(activity);
        apiRequest.setCallback(apiCallback);

        if (requestBatch != null) {
            apiRequest.setBatch(requestBatch.getHandle());
        } else {
            apiRequest.start();
        }
    }

    public static void getShippingPrices(ShippingPricesRequest shippingPricesRequest,
            ActivitySideMenu activity, ApiRequestHandler<ShippingPricesResponse> apiRequest) {
        getShippingPrices(shippingPricesRequest, null, activity, apiRequest);
    }

    public static void validateAddress(Address address, ActivitySideMenu activity,
            ApiRequestHandler<ValidateAddressResponse> apiRequest) {
        // Always started at once, with no batch and no cache entry.
        Runnable apiCallback = RestClient.validateAddress(activity,
                address, apiRequest);
        apiRequest.setTag("validateAddress");
        apiRequest.setSideMenu(activity);
        apiRequest.setCallback(apiCallback);
        apiRequest.start();
    }

    public static void priceEstimate(Order order, ActivitySideMenu activity,
            ApiRequestHandler<PriceEstimateResponse> apiRequest) {
        // Like validateAddress, this is started at once and is never cached or batched.
        Runnable apiCallback = RestClient.priceEstimate(activity, order,
                apiRequest);
        apiRequest.setTag("priceEstimate");
        apiRequest.setSideMenu(activity);
        apiRequest.setCallback(apiCallback);
        apiRequest.start();
    }

    public static void getShipPriceEstimate(int parentProductId, final RequestBatch requestBatch,
            ActivitySideMenu activity, ApiRequestHandler<ShipPriceEstimateResponse> apiRequest) {
        // There is no overload without a batch here, so callers that want an immediate start pass
        // null. The cache key is parentProductId alone.
        Runnable apiCallback = RestClient.getShipPriceEstimate(
                activity, parentProductId, activity.getCountry().getCode(), activity.getCurrency()
                        .getCode(), activity.getLanguage(), apiRequest);
        apiRequest.setTag("getShipPriceEstimate");
        apiRequest.setSideMenu(activity);
        apiRequest.setCallback(apiCallback);
        apiRequest.setCache(cache.getShipPriceEstimate(parentProductId));

        if (requestBatch != null) {
            apiRequest.setBatch(requestBatch.getHandle());
        } else {
            apiRequest.start();
        }
    }

    public static void getGooglePlacesDetails(String googleReference,
            ActivitySideMenu activitySideMenu, ApiRequestHandler<print.io.beans.Address> apiRequest) {
        // Unlike the other calls, RestClient receives no activity here; activitySideMenu reaches
        // only the handler. The result type is print.io.beans.Address, not the productvariants
        // Address used by validateAddress.
        Runnable apiCallback = RestClient.getGooglePlacesDetails(
                googleReference, apiRequest);
        apiRequest.setTag("getGooglePlacesDetails");
        apiRequest.setSideMenu(activitySideMenu);
        apiRequest.setCallback(apiCallback);
        apiRequest.start();
    }

    public static void getAllCurrencies(final RequestBatch requestBatch,
            ActivitySideMenu activity, ApiRequestHandler<CurrenciesResponse> apiRequest) {
        Runnable apiCallback = RestClient.getAllCurrencies(activity,
                activity.getLanguage(), apiRequest);
        apiRequest.setTag("getAllCurrencies");
        apiRequest.setSideMenu(activity);
        apiRequest.setCallback(apiCallback);
        // Keyed by nothing, while the request depends on activity.getLanguage().
        apiRequest.setCache(cache.getAllCurrencies());

        if (requestBatch != null) {
            apiRequest.setBatch(requestBatch.getHandle());
        } else {
            apiRequest.start();
        }
    }

    public static void getAllCountries(ActivitySideMenu activity,
            ApiRequestHandler<CountriesResponse> apiRequest) {
        // Delegates with a null batch to the overload declared further down, so the request starts
        // immediately.
        getAllCountries(null, activity, apiRequest);
    }

    public static void placeOrder(Order order, ActivitySideMenu activity,
            ApiRequestHandler<PlaceOrderResponse> apiRequest) {
        // Started at once, with no batch and no cache entry.
        Runnable apiCallback = RestClient.placeOrder(activity, order,
                apiRequest);
        apiRequest.setTag("placeOrder");
        apiRequest.setSideMenu(activity);
        apiRequest.setCallback(apiCallback);
        apiRequest.start();
    }

    public static void getAllCountries(final RequestBatch requestBatch, ActivitySideMenu activity,
            ApiRequestHandler<CountriesResponse> apiRequest) {
        Runnable apiCallback = RestClient.getAllCountries(activity,
                activity.getLanguage(), apiRequest);
        apiRequest.setTag("getAllCountries");
        apiRequest.setSideMenu(activity);
        apiRequest.setCallback(apiCallback);
        // Keyed by nothing, while the request uses activity.getLanguage().
        apiRequest.setCache(cache.getAllCountries());

        if (requestBatch != null) {
            apiRequest.setBatch(requestBatch.getHandle());
        } else {
            apiRequest.start();
        }
    }
}
