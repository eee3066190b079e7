package backend;

import static backend.BackendServer.list;
import static backend.BackendServer.map;
import static backend.BackendServer.num;
import static backend.BackendServer.obj;
import static backend.BackendServer.str;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The cart-side endpoints of the backend replacement (see {@link BackendServer}), computed from
 * its data file:
 * <ul>
 * <li>POST orders/priceestimate: the items' prices times their quantities and the coupon's saving.
 * Coupons ("Coupons") take a percentage or an amount (US dollars) off the items, optionally only
 * off some products; an unknown code answers HadError (status 200, as the SDK reads the flag).</li>
 * <li>POST addresses/validate: rules over the fields give IsValid (street, city, known country,
 * US and Canadian postal codes of their form) and a Score (0-100, less for a missing state, a
 * street not in the address list "Places", and each field that differs from the list's entry);
 * the proposed address is the entered one tidied, or the list's entry for that street.</li>
 * <li>POST shippingprices: the SKUs grouped into one shipment per shipping table of their products
 * ("ShippingTable", "ShippingTables"); each shipment gets every method of the country
 * ("Shipping", else "Default"), priced by the table's factor plus a price per extra item.</li>
 * <li>GET places/autocomplete and places/details: Google Places' two calls answered in Google's
 * shapes from the address list.</li>
 * </ul>
 */
class CartEndpoints {

	/** Points taken off the score per fault found in an address. */
	private static final int UNVERIFIED_STREET = 10;
	private static final int WRONG_FIELD = 15;
	private static final int MISSING_STATE = 30;

	private final BackendServer server;
	private final Map<String, Object> data;

	CartEndpoints(BackendServer server, Map<String, Object> data) {
		this.server = server;
		this.data = data;
	}

	/** The answer of a cart-side endpoint, or null when the endpoint is not one of them. */
	Object answer(String method, String endpoint, Map<String, String> q, String body) {
		boolean post = "POST".equals(method);
		if (post && endpoint.equals("orders/priceestimate"))
			return priceEstimate(obj(BackendServer.parse(body)));
		if (post && endpoint.equals("addresses/validate"))
			return validateAddress(obj(BackendServer.parse(body)));
		if (post && endpoint.equals("shippingprices"))
			return shippingPrices(obj(BackendServer.parse(body)));
		if ("GET".equals(method) && endpoint.equals("places/autocomplete"))
			return autocomplete(q.get("input"), q.get("country"));
		if ("GET".equals(method) && endpoint.equals("places/details"))
			return placeDetails(q.get("reference"));
		return null;
	}

	// Price estimate ............................................................................

	private Map<String, Object> priceEstimate(Map<String, Object> order) {
		Map<String, Object> currency = server.currency(str(obj(order.get("Payment")).get("CurrencyCode")));
		double itemsUsd = 0;
		Map<Integer, Double> usdByProduct = new LinkedHashMap<Integer, Double>();
		for (Object i : list(order.get("Items"))) {
			Map<String, Object> item = obj(i);
			String sku = str(item.get("SKU"));
			double usd = num(variant(sku).get("Price")) * num(item.get("Quantity"));
			itemsUsd += usd;
			usdByProduct.merge((int) num(product(sku).get("Id")), usd, Double::sum);
		}
		Map<String, Object> answer = map("HadError", false, "HadCouponApply", false, "ItemsTotal",
				server.price(itemsUsd, currency));
		String code = str(order.get("CouponCode"));
		if (code == null || code.isEmpty())
			return answer;
		Map<String, Object> coupon = null;
		for (Object c : list(data.get("Coupons")))
			if (str(obj(c).get("Code")).equalsIgnoreCase(code.trim()))
				coupon = obj(c);
		if (coupon == null) {
			answer.put("HadError", true);
			answer.put("Errors", List.of(map("Message", "Unknown coupon code " + code)));
			return answer;
		}
		// The coupon counts only the products it names (all when it names none).
		double eligibleUsd = 0;
		for (Map.Entry<Integer, Double> e : usdByProduct.entrySet())
			if (coupon.get("ProductIds") == null || list(coupon.get("ProductIds")).contains((double) e.getKey()))
				eligibleUsd += e.getValue();
		double savingsUsd = coupon.get("PercentOff") != null ? eligibleUsd * num(coupon.get("PercentOff")) / 100
				: Math.min(eligibleUsd, num(coupon.get("AmountOff")));
		if (savingsUsd > 0) {
			answer.put("HadCouponApply", true);
			answer.put("CouponSavings", server.price(savingsUsd, currency));
			answer.put("CouponInfo", map("CouponCode", coupon.get("Code")));
		}
		answer.put("Total", server.price(itemsUsd - savingsUsd, currency));
		return answer;
	}

	// Address validation .......................................................................

	private Map<String, Object> validateAddress(Map<String, Object> a) {
		String country = text(a.get("CountryCode")).toUpperCase(Locale.US);
		String line1 = text(a.get("Line1"));
		String city = text(a.get("City"));
		String state = text(a.get("State"));
		String postal = text(a.get("PostalCode")).toUpperCase(Locale.US);
		boolean known = false;
		for (Object c : list(data.get("Countries")))
			known |= str(obj(c).get("Code")).equals(country);
		boolean statesAndZips = country.equals("US") || country.equals("CA");
		// Without a street, a city or a known country, or (US and Canada) without a postal code of
		// the country's form, the address cannot be delivered to at all.
		if (line1.isEmpty() || city.isEmpty() || !known || (country.equals("US") && !postal.matches("\\d{5}(-\\d{4})?"))
				|| (country.equals("CA") && !postal.matches("[A-Z]\\d[A-Z] ?\\d[A-Z]\\d")))
			return map("IsValid", false, "Score", 0);

		int score = 100;
		if (statesAndZips && state.isEmpty())
			score -= MISSING_STATE;
		List<Object> streetLines = new ArrayList<Object>();
		Map<String, Object> place = placeByStreet(line1, country);
		if (place == null) {
			score -= UNVERIFIED_STREET;
			streetLines.add(line1);
		} else {
			// A known street: the list's city, state and postal code are proposed in place of
			// differing ones.
			streetLines.add(street(place));
			if (!city.equalsIgnoreCase(str(place.get("City"))))
				score -= WRONG_FIELD;
			if (!state.equalsIgnoreCase(str(place.get("StateCode"))) && !state.equalsIgnoreCase(str(place.get("State"))))
				score -= WRONG_FIELD;
			if (!postal.replace(" ", "").equals(str(place.get("PostalCode")).replace(" ", "")))
				score -= WRONG_FIELD;
			city = str(place.get("City"));
			state = str(place.get("StateCode"));
			postal = str(place.get("PostalCode"));
		}
		if (!text(a.get("Line2")).isEmpty())
			streetLines.add(text(a.get("Line2")));
		return map("IsValid", true, "Score", Math.max(0, score), "ProposedAddress", map("StreetLines", streetLines, "City",
				city, "StateOrProvinceCode", state.toUpperCase(Locale.US), "PostalCode", postal, "CountryCode", country));
	}

	private Map<String, Object> placeByStreet(String line1, String country) {
		for (Object p : list(data.get("Places")))
			if (str(obj(p).get("CountryCode")).equals(country) && simple(street(obj(p))).equals(simple(line1)))
				return obj(p);
		return null;
	}

	/** Lower case, letters and digits only, one space between words. */
	private static String simple(String s) {
		return s.toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", " ").trim();
	}

	private static String text(Object o) {
		return o == null ? "" : str(o).trim();
	}

	// Shipping prices ...........................................................................

	private Map<String, Object> shippingPrices(Map<String, Object> request) {
		String country = str(server.country(str(request.get("ShipToCountry"))).get("Code"));
		Map<String, Object> currency = server.currency(str(request.get("CurrencyCode")));
		// Shipments in the order their tables first appear among the items.
		Map<String, List<Object>> skusByTable = new LinkedHashMap<String, List<Object>>();
		Map<String, Double> unitsByTable = new LinkedHashMap<String, Double>();
		for (Object i : list(request.get("Items"))) {
			String sku = str(obj(i).get("SKU"));
			variant(sku);
			String table = str(product(sku).get("ShippingTable"));
			List<Object> skus = skusByTable.computeIfAbsent(table, k -> new ArrayList<Object>());
			if (!skus.contains(sku))
				skus.add(sku);
			unitsByTable.merge(table, num(obj(i).get("Quantity")), Double::sum);
		}
		Map<String, Object> shipping = obj(data.get("Shipping"));
		Object methods = shipping.containsKey(country) ? shipping.get(country) : shipping.get("Default");
		List<Object> result = new ArrayList<Object>();
		for (Map.Entry<String, List<Object>> e : skusByTable.entrySet()) {
			double factor = num(obj(obj(data.get("ShippingTables")).get(e.getKey())).get("PriceFactor"));
			List<Object> options = new ArrayList<Object>();
			for (Object m : list(methods)) {
				Map<String, Object> method = obj(m);
				double usd = num(method.get("Price")) * factor
						+ num(method.get("PricePerExtraItem")) * (unitsByTable.get(e.getKey()) - 1);
				options.add(map("Id", BackendServer.fmt(method.get("Id")), "Name", method.get("Name"), "DaysToDelivery",
						method.get("MaxDays"), "IsDefault", options.isEmpty(), "Price", server.price(usd, currency)));
			}
			result.add(map("SKUs", e.getValue(), "ShipOptions", options));
		}
		return map("Result", result);
	}

	// Places ....................................................................................

	private Map<String, Object> autocomplete(String input, String country) {
		List<Object> predictions = new ArrayList<Object>();
		// Only places whose description holds the input match, and an empty or missing input
		// matches none, giving ZERO_RESULTS; Google's Places API answers a missing input with
		// INVALID_REQUEST instead.
		String wanted = simple(input == null ? "" : input);
		for (Object p : list(data.get("Places"))) {
			Map<String, Object> place = obj(p);
			if ((country == null || country.isEmpty() || str(place.get("CountryCode")).equalsIgnoreCase(country))
					&& !wanted.isEmpty() && simple(description(place)).contains(wanted)) {
				List<Object> terms = new ArrayList<Object>();
				for (Object value : new Object[] { place.get("Number"), place.get("Route"), place.get("City"),
						place.get("StateCode"), place.get("Country") })
					terms.add(map("value", value));
				predictions.add(map("description", description(place), "reference", place.get("Reference"), "terms", terms));
			}
		}
		return map("status", predictions.isEmpty() ? "ZERO_RESULTS" : "OK", "predictions", predictions);
	}

	private Map<String, Object> placeDetails(String reference) {
		for (Object p : list(data.get("Places"))) {
			Map<String, Object> place = obj(p);
			if (str(place.get("Reference")).equals(reference))
				return map("status", "OK", "result", map("formatted_address", description(place), "address_components",
						List.of(component(place.get("Number"), place.get("Number"), "street_number"),
								component(place.get("Route"), place.get("Route"), "route"),
								component(place.get("City"), place.get("City"), "locality"),
								component(place.get("State"), place.get("StateCode"), "administrative_area_level_1"),
								component(place.get("Country"), place.get("CountryCode"), "country"),
								component(place.get("PostalCode"), place.get("PostalCode"), "postal_code"))));
		}
		// An unknown reference throws a 404 here; Google's Places API answers HTTP 200 and puts a
		// status other than OK in the body.
		throw new BackendServer.ApiError(404, "Unknown place " + reference);
	}

	private static Map<String, Object> component(Object longName, Object shortName, String type) {
		return map("long_name", longName, "short_name", shortName, "types", List.of(type));
	}

	private static String street(Map<String, Object> place) {
		return str(place.get("Number")) + " " + str(place.get("Route"));
	}

	private static String description(Map<String, Object> place) {
		return street(place) + ", " + str(place.get("City")) + ", " + str(place.get("StateCode")) + ", "
				+ str(place.get("Country"));
	}

	// Catalogue look-ups ........................................................................

	private Map<String, Object> product(String sku) {
		for (Object p : list(data.get("Products")))
			for (Object v : list(obj(p).get("Variants")))
				if (str(obj(v).get("Sku")).equalsIgnoreCase(sku))
					return obj(p);
		throw new BackendServer.ApiError(400, "Unknown sku " + sku);
	}

	private Map<String, Object> variant(String sku) {
		for (Object v : list(product(sku).get("Variants")))
			if (str(obj(v).get("Sku")).equalsIgnoreCase(sku))
				return obj(v);
		throw new BackendServer.ApiError(400, "Unknown sku " + sku);
	}
}
