package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

import print.io.PIO;
import print.io.PIOConfig;

/**
 * Screen and event tracking for Google Analytics, sent as Measurement Protocol hits to the
 * tracking id of {@link PIOConfig#getGoogleAnalyticsTrackId()}. Without a tracking id nothing is
 * recorded or sent.
 */
public class Analytics {

	private static final Logger LOG = new Logger(Analytics.class);

	private static final String COLLECT_URL = "https://www.google-analytics.com/collect";

	private static Analytics instance;

	private final Context context;

	private Analytics(Context context) {
		// Holds the application context, so the singleton keeps no activity alive.
		this.context = context.getApplicationContext();
	}

	/**
	 * One instance per process, bound to the application context.
	 */
	public static synchronized Analytics getInstance(Context context) {
		if (instance == null) {
			instance = new Analytics(context);
		}
		return instance;
	}

	public void trackScreen(String screenName) {
		send("t=screenview&cd=" + encode(screenName));
	}

	public void trackEvent(AnalyticsEvent event) {
		send("t=event&ec=" + encode(event.getCategory()) + "&ea=" + encode(event.getAction())
				+ "&el=" + encode(event.getLabel()) + "&ev=" + event.getValue());
	}

	private void send(String hit) {
		// Read for every hit, so a tracking id set later takes effect on the next hit.
		String trackId = PIO.getConfig().getGoogleAnalyticsTrackId();
		if (StringUtils.isEmpty(trackId)) {
			return;
		}
		// Encoded before the thread starts. Example: trackScreen("Cart") sends
		// "v=1&tid=…&cid=…&an=…&t=screenview&cd=Cart".
		final String payload = "v=1&tid=" + encode(trackId) + "&cid=" + encode(getClientId())
				+ "&an=" + encode(context.getPackageName()) + "&" + hit;
		// Hits go out on their own thread; a failed hit is only logged.
		AppUtils.startThread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection connection = null;
				try {
					connection = (HttpURLConnection) new URL(COLLECT_URL).openConnection();
					connection.setDoOutput(true);
					connection.setRequestMethod("POST");
					OutputStream out = connection.getOutputStream();
					out.write(payload.getBytes("UTF-8"));
					out.close();
					// Reading the response code completes the request. Its value is not checked.
					connection.getResponseCode();
				} catch (Exception e) {
					LOG.warn("Analytics hit not sent: " + e);
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		});
	}

	/**
	 * A random id kept in the app preferences, so hits of one installation count as one user.
	 */
	private synchronized String getClientId() {
		SharedPreferences prefs = AppUtils.getAppPreferences(context);
		String clientId = prefs.getString("ANALYTICS_CLIENT_ID", null);
		if (clientId == null) {
			clientId = UUID.randomUUID().toString();
			// commit writes before returning, so the same id is used by every later hit.
			prefs.edit().putString("ANALYTICS_CLIENT_ID", clientId).commit();
		}
		return clientId;
	}

	private static String encode(String value) {
		try {
			// A null value is sent as an empty one.
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported, so this branch is not expected to run.
			return "";
		}
	}
}
