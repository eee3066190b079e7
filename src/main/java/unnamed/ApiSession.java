package unnamed;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * OAuth 1.0 credentials of a photo service (Dropbox, Flickr): the consumer key and secret of the
 * host app and, once the user has linked an account, a token and its secret. Signs requests with
 * HMAC-SHA1, either in an Authorization header or in the query of a URL.
 */
public class ApiSession {

	/** Told once a session with the stored token is ready. */
	public interface Listener {
		public void onSession(ApiSession session);
	}

	/**
	 * One shared generator for all nonces.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	private final String consumerKey;
	private final String consumerSecret;
	/**
	 * Null until an account is linked. Without a token no oauth_token is sent, and the signing key
	 * ends in "&".
	 */
	private String token;
	private String tokenSecret;

	public ApiSession(String consumerKey, String consumerSecret, String token, String tokenSecret) {
		this.consumerKey = consumerKey;
		this.consumerSecret = consumerSecret;
		this.token = token;
		this.tokenSecret = tokenSecret;
	}

	/** Sets the token the next requests are signed with. */
	public void setToken(String token) {
		this.token = token;
	}

	/** Sets the secret of the token. */
	public void setTokenSecret(String tokenSecret) {
		this.tokenSecret = tokenSecret;
	}

	/**
	 * Signs the request in an Authorization header. The signature covers the URL's query and, for
	 * requests with a body, the form parameters it carries.
	 */
	public void prepareRequest(HttpUriRequest request, List<NameValuePair> params) {
		// Query parameters come decoded and are encoded again in sign, so the signature matches
		// what the server parses.
		List<NameValuePair> signed = new ArrayList<NameValuePair>(URLEncodedUtils.parse(request.getURI(), "UTF-8"));
		// Form parameters are signed only for requests with a body. For a GET the list is ignored.
		if (params != null && request instanceof HttpEntityEnclosingRequest) {
			signed.addAll(params);
		}
		List<NameValuePair> oauth = sign(request.getMethod(), request.getURI(), signed);
		StringBuilder header = new StringBuilder("OAuth ");
		for (int i = 0; i < oauth.size(); i++) {
			// Builds a header like: OAuth oauth_consumer_key="k", oauth_nonce="…", …,
			// oauth_signature="…".
			header.append(i == 0 ? "" : ", ").append(encode(oauth.get(i).getName())).append("=\"")
				.append(encode(oauth.get(i).getValue())).append('"');
		}
		request.setHeader("Authorization", header.toString());
	}

	/** The URL with the OAuth parameters of a GET request added to its query. */
	public String signUrl(String url) {
		URI uri = URI.create(url);
		// A URL without a query gets '?' before the oauth parameters, and one with a query gets
		// '&'.
		StringBuilder signedUrl = new StringBuilder(url).append(uri.getRawQuery() == null ? '?' : '&');
		List<NameValuePair> oauth = sign("GET", uri, URLEncodedUtils.parse(uri, "UTF-8"));
		for (int i = 0; i < oauth.size(); i++) {
			signedUrl.append(i == 0 ? "" : "&").append(encode(oauth.get(i).getName())).append('=')
				.append(encode(oauth.get(i).getValue()));
		}
		return signedUrl.toString();
	}

	/** The oauth_* parameters of a request, oauth_signature last. */
	private List<NameValuePair> sign(String method, URI uri, List<NameValuePair> requestParams) {
		List<NameValuePair> oauth = new ArrayList<NameValuePair>();
		oauth.add(new BasicNameValuePair("oauth_consumer_key", consumerKey));
		// A random 64-bit value in hex. Together with the timestamp it makes each signed request
		// unique.
		oauth.add(new BasicNameValuePair("oauth_nonce", Long.toHexString(RANDOM.nextLong())));
		oauth.add(new BasicNameValuePair("oauth_signature_method", "HMAC-SHA1"));
		// In seconds, e.g. 1700000000123 ms gives "1700000000".
		oauth.add(new BasicNameValuePair("oauth_timestamp", Long.toString(System.currentTimeMillis() / 1000)));
		if (token != null) {
			oauth.add(new BasicNameValuePair("oauth_token", token));
		}
		oauth.add(new BasicNameValuePair("oauth_version", "1.0"));

		// Base string: method, URL without query or default port, and every parameter encoded
		// and sorted by name, then value.
		List<String> pairs = new ArrayList<String>();
		for (NameValuePair p : requestParams) {
			pairs.add(encode(p.getName()) + "=" + encode(p.getValue()));
		}
		for (NameValuePair p : oauth) {
			pairs.add(encode(p.getName()) + "=" + encode(p.getValue()));
		}
		Collections.sort(pairs, new Comparator<String>() {
			public int compare(String a, String b) {
				// '=' sorts below every encoded character, so a name sorts before its longer
				// namesakes and equal names go by value.
				return a.replace('=', ' ').compareTo(b.replace('=', ' '));
			}
		});
		String scheme = uri.getScheme().toLowerCase(Locale.US);
		int port = uri.getPort();
		boolean defaultPort = port == -1 || (scheme.equals("http") && port == 80) || (scheme.equals("https") && port == 443);
		String baseUrl = scheme + "://" + uri.getHost().toLowerCase(Locale.US) + (defaultPort ? "" : ":" + port) + uri.getRawPath();
		String base = method.toUpperCase(Locale.US) + "&" + encode(baseUrl) + "&" + encode(join(pairs));
		// Both secrets are encoded and joined by "&". A null token secret leaves the key ending in
		// "&".
		String key = encode(consumerSecret) + "&" + encode(tokenSecret);
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
			String signature = Base64.encodeToString(mac.doFinal(base.getBytes("UTF-8")), Base64.NO_WRAP);
			oauth.add(new BasicNameValuePair("oauth_signature", signature));
		} catch (GeneralSecurityException e) {
			// HmacSHA1 and UTF-8 are present on Android, so these failures are rethrown unchecked.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return oauth;
	}

	private static String join(List<String> pairs) {
		StringBuilder sb = new StringBuilder();
		for (String pair : pairs) {
			sb.append(sb.length() == 0 ? "" : "&").append(pair);
		}
		return sb.toString();
	}

	/** Percent-encoding of RFC 3986, as OAuth asks; null gives "". */
	private static String encode(String s) {
		if (s == null) {
			return "";
		}
		try {
			// URLEncoder does form encoding ("+" for space, "*" kept, "~" as %7E). The
			// replacements give RFC 3986 instead: "a b*~" becomes "a%20b%2A~".
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
