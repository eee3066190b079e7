package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import print.io.beans.AutocompletePlace;
import print.io.network.RestClient;

/**
 * Street suggestions for the add-address form: the typed text is sent to the Google Places
 * autocomplete service (through the SDK's API, endpoint "places/autocomplete") limited to the
 * chosen country, and each prediction becomes a row.
 */
public class PlaceAutocompleteAdapter extends ArrayAdapter<AutocompletePlace> {

	/**
	 * Replaced as a whole on each publish, never changed in place.
	 */
	private List<AutocompletePlace> places = new ArrayList<AutocompletePlace>();
	private String countryCode;

	/**
	 * @param resource row layout whose root is a TextView
	 */
	public PlaceAutocompleteAdapter(Context context, int resource) {
		super(context, resource);
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	/**
	 * The predictions shown now, in row order.
	 */
	public List<AutocompletePlace> getPlaces() {
		return places;
	}

	@Override
	public int getCount() {
		return places.size();
	}

	@Override
	public AutocompletePlace getItem(int position) {
		return places.get(position);
	}

	@Override
	public Filter getFilter() {
		return new Filter() {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// Runs on the filter's worker thread, so the request may block here
				FilterResults results = new FilterResults();
				// Empty text sends no request. The results keep null values and count 0, and
				// publishResults turns that into an empty list.
				if (constraint != null && constraint.length() > 0) {
					List<AutocompletePlace> found = fetchPlaces(constraint.toString());
					results.values = found;
					results.count = found.size();
				}
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Runs on the UI thread, so the swap never overlaps getCount or getItem.
				places = results.values != null ? (List<AutocompletePlace>) results.values : new ArrayList<AutocompletePlace>();
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					// With no predictions the data is invalidated instead of just reported as
					// changed.
					notifyDataSetInvalidated();
				}
			}

			@Override
			public CharSequence convertResultToString(Object resultValue) {
				// The description of the chosen prediction is the text put in the field.
				return ((AutocompletePlace) resultValue).description;
			}
		};
	}

	/**
	 * Any failure is logged and gives no suggestions.
	 */
	private List<AutocompletePlace> fetchPlaces(String input) {
		List<AutocompletePlace> found = new ArrayList<AutocompletePlace>();
		try {
			// Parameters are appended with "&", so the API url must already carry a query string.
			// A null country code is sent as an empty country.
			String url = RestClient.createPrintIOApiUrl("places/autocomplete") + "&input=" + URLEncoder.encode(input, "UTF-8")
				+ "&country=" + URLEncoder.encode(countryCode != null ? countryCode : "", "UTF-8");
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				// The whole body is read before parsing, because JSONObject needs the full text.
				for (int read; (read = in.read(buffer)) != -1;) {
					out.write(buffer, 0, read);
				}
				JSONArray predictions = new JSONObject(out.toString("UTF-8")).optJSONArray("predictions");
				for (int i = 0; predictions != null && i < predictions.length(); i++) {
					found.add(new AutocompletePlace(predictions.getJSONObject(i)));
				}
			} finally {
				// Disconnects in every case, including when the response fails to parse.
				connection.disconnect();
			}
		} catch (Exception e) {
			DebugLog.errorWithTag("PlaceAutocompleteAdapter", "Place autocomplete failed: " + e);
		}
		return found;
	}
}
