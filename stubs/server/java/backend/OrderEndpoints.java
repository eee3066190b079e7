package backend;

import static backend.BackendServer.list;
import static backend.BackendServer.map;
import static backend.BackendServer.obj;
import static backend.BackendServer.str;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The payment and order endpoints of the backend replacement (see {@link BackendServer}), computed
 * from its data file:
 * <ul>
 * <li>GET payment/validation: whether an order in the currency (currencyCode) can be paid from the
 * country (countryCode). The currency must be in the currency table and not marked
 * "Payable": false there, and the country must be known. A refusal answers HadError with the
 * reason (status 200, as the SDK reads the flag).</li>
 * <li>POST orders: places an order after checking its items (known SKUs, quantities of one or more,
 * each with a shipping method of the ship-to country), its ship-to address (names, street, city, a
 * known country; a postal code in the US and Canada) and its payment (a payment id and method, in
 * a currency that can be paid). An order failing a check is refused: HadError with the reason
 * (status 200, as the SDK reads the flag). A placed order is kept in memory under a new order
 * number, which is answered: {"HadError":false,"OrderNumber":"..."}.</li>
 * </ul>
 */
class OrderEndpoints {

	/** The number of the first order placed; each later order takes the next one. */
	private static final int FIRST_ORDER_NUMBER = 100001;

	private final Map<String, Object> data;
	private final List<Map<String, Object>> orders = new ArrayList<Map<String, Object>>();

	OrderEndpoints(Map<String, Object> data) {
		this.data = data;
	}

	/** The answer of a payment or order endpoint, or null when the endpoint is not one of them. */
	Object answer(String method, String endpoint, Map<String, String> q, String body) {
		if ("GET".equals(method) && endpoint.equals("payment/validation")) {
			String refusal = paymentRefusal(q.get("currencyCode"), q.get("countryCode"));
			return refusal == null ? map("HadError", false)
					: map("HadError", true, "Errors", List.of(map("Message", refusal)));
		}
		if ("POST".equals(method) && endpoint.equals("orders"))
			return placeOrder(obj(BackendServer.parse(body)));
		return null;
	}

	/** The orders placed so far, in order, each as it was sent plus its "OrderNumber". */
	synchronized List<Map<String, Object>> orders() {
		return new ArrayList<Map<String, Object>>(orders);
	}

	/** Why an order in the currency cannot be paid from the country, or null when it can. */
	private String paymentRefusal(String currencyCode, String countryCode) {
		Map<String, Object> currency = null;
		for (Object c : list(data.get("Currencies")))
			if (str(obj(c).get("Code")).equalsIgnoreCase(currencyCode))
				currency = obj(c);
		if (currency == null || Boolean.FALSE.equals(currency.get("Payable")))
			return "Payments in " + currencyCode + " are not accepted";
		return knownCountry(countryCode) ? null : "Payments from " + countryCode + " are not accepted";
	}

	private synchronized Map<String, Object> placeOrder(Map<String, Object> order) {
		String refusal = orderRefusal(order);
		if (refusal != null)
			return map("HadError", true, "Errors", List.of(map("Message", refusal)));
		String number = String.valueOf(FIRST_ORDER_NUMBER + orders.size());
		Map<String, Object> kept = new LinkedHashMap<String, Object>(order);
		kept.put("OrderNumber", number);
		orders.add(kept);
		return map("HadError", false, "OrderNumber", number);
	}

	/** Why the order cannot be placed, or null when it can. */
	private String orderRefusal(Map<String, Object> order) {
		Map<String, Object> address = obj(order.get("ShipToAddress"));
		if (address == null)
			return "The order has no ship-to address";
		for (String field : new String[] { "FirstName", "LastName", "Line1", "City", "CountryCode" })
			if (text(address.get(field)).isEmpty())
				return "The ship-to address has no " + field;
		String country = text(address.get("CountryCode")).toUpperCase(Locale.US);
		if (!knownCountry(country))
			return "Orders are not shipped to " + country;
		if ((country.equals("US") || country.equals("CA")) && text(address.get("PostalCode")).isEmpty())
			return "The ship-to address has no PostalCode";

		List<Object> items = list(order.get("Items"));
		if (items.isEmpty())
			return "The order has no items";
		Map<String, Object> shipping = obj(data.get("Shipping"));
		List<Object> methods = list(shipping.containsKey(country) ? shipping.get(country) : shipping.get("Default"));
		for (Object i : items) {
			Map<String, Object> item = obj(i);
			if (!knownSku(str(item.get("SKU"))))
				return "Unknown sku " + item.get("SKU");
			if (!(item.get("Quantity") instanceof Number) || BackendServer.num(item.get("Quantity")) < 1)
				return "Item " + item.get("SKU") + " has no quantity";
			boolean shipped = false;
			for (Object m : methods)
				shipped |= BackendServer.fmt(obj(m).get("Id")).equals(text(item.get("ShipCarrierMethodId")));
			if (!shipped)
				return "Item " + item.get("SKU") + " has no shipping method to " + country;
		}

		Map<String, Object> payment = obj(order.get("Payment"));
		if (payment == null || text(payment.get("PaymentId")).isEmpty() || text(payment.get("PaymentMethod")).isEmpty())
			return "The order is not paid";
		return paymentRefusal(text(payment.get("CurrencyCode")), country);
	}

	private boolean knownCountry(String code) {
		for (Object c : list(data.get("Countries")))
			if (str(obj(c).get("Code")).equalsIgnoreCase(code))
				return true;
		return false;
	}

	private boolean knownSku(String sku) {
		for (Object p : list(data.get("Products")))
			for (Object v : list(obj(p).get("Variants")))
				if (str(obj(v).get("Sku")).equalsIgnoreCase(sku))
					return true;
		return false;
	}

	private static String text(Object o) {
		return o == null ? "" : String.valueOf(o).trim();
	}
}
