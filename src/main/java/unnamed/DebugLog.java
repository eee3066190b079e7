/*
 * Static wrappers around android.util.Log that supply the default "PictureApp" tag when the caller
 * gives none. Debug output goes through debugLong, which splits a message into several log
 * entries: by newline for messages up to 4000 characters, or into fixed 90-character chunks for
 * longer ones.
 */
package unnamed;

import android.util.Log;

public class DebugLog {
	private final static String TAG = "PictureApp";

	public static void verbose(String tag, String message) {
		// The message is replaced with the text "null" before it is passed to Log.v.
		if (message == null)
			message = "null";

		Log.v(tag, message);
	}

	public static void debug(Object message) {
		debugLong(TAG, message);
	}

	/**
	 * Logs the message line by line, or in 90-character chunks when it is
	 * longer than 4000 characters.
	 */
	public static void debugLong(String tag, Object message) {
		String messageStr = message == null ? "null" : message.toString();

		int maxlength = 4000;
		// Messages up to 4000 characters get -1 here, which selects the newline split below.
		// Longer messages are cut into 90-character pieces.
		int brklength = messageStr.length() > maxlength ? 90 : -1;

		if (brklength == -1) {
			int s = 0;
			int e = 0;
			int total = messageStr.length();
			do {
				// The search starts at s + 1 so the newline sitting at s is not found again. Each
				// piece after the first therefore begins with its "\n": "a\nb" logs "a", then
				// "\nb".
				e = messageStr.indexOf("\n", s + 1);
				if (e == -1) {
					break;
				}
				Log.d(tag, messageStr.substring(s, e));
				s = e;
			} while (e < total);
			Log.d(tag, messageStr.substring(s, total));
			return;
		}

		if (messageStr.length() < brklength) {
			Log.d(tag, messageStr);
			return;
		} else {
			int i = 0;
			// Only whole 90-character chunks are logged in this loop, and the remainder follows
			// after it. For example, 4005 characters give 44 chunks of 90 and a final piece of 45.
			while (i + brklength <= messageStr.length()) {
				Log.d(tag, messageStr.substring(i, i + brklength));
				i += brklength;
			}
			Log.d(tag, messageStr.substring(i));
			return;
		}
	}

	public static void warn(String message) {
		warnWithTag(TAG, message);
	}

	public static void warnWithTag(String tag, String message) {
		Log.w(tag, message);
	}

	public static void error(String message) {
		errorWithTag(TAG, message);
	}

	public static void errorWithTag(String tag, String message) {
		Log.e(tag, message);
	}
}
