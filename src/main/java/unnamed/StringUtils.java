package unnamed;

import java.util.Locale;

/**
 * Null-safe string helpers.
 */
public class StringUtils {

	public static boolean isEmpty(CharSequence s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(CharSequence s) {
		return !isEmpty(s);
	}

	/**
	 * Blank means null, empty or only whitespace.
	 */
	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isNotBlank(String s) {
		return !isBlank(s);
	}

	/**
	 * Trims surrounding whitespace; null stays null.
	 */
	public static String normalize(String s) {
		return s == null ? null : s.trim();
	}

	public static String emptyIfNull(String s) {
		return s == null ? "" : s;
	}

	/**
	 * Locale-independent lower case; null gives "" so callers can chain calls on the result.
	 */
	public static String toLowerCase(String s) {
		// Locale.US keeps the result the same on every device. Under a Turkish locale, for
		// example, "I" would lower to a dotless i.
		return s == null ? "" : s.toLowerCase(Locale.US);
	}

	/**
	 * The path of an image URL, lower-cased and without query or fragment; its folder and file
	 * names carry the product name (e.g. ".../canvaswraps/..."). Null gives "".
	 */
	public static String extractProductId(String imageUrl) {
		if (imageUrl == null) {
			return "";
		}
		String path = imageUrl;
		int end = path.indexOf('?');
		if (end >= 0) {
			path = path.substring(0, end);
		}
		end = path.indexOf('#');
		if (end >= 0) {
			path = path.substring(0, end);
		}
		int scheme = path.indexOf("://");
		if (scheme >= 0) {
			int slash = path.indexOf('/', scheme + 3);
			// A URL with a scheme but no slash after the host has no path and gives "".
			path = slash >= 0 ? path.substring(slash) : "";
		}
		return toLowerCase(path);
	}
}
