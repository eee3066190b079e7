package unnamed;

import android.util.Log;

/**
 * Per-class logger on top of {@link DebugLog}; the tag names the classes it was made for.
 */
public class Logger {

	private final String tag;

	/**
	 * With several classes the tag lists their simple names, e.g. "ActivityCountry/ActivitySideMenu".
	 */
	public Logger(Class<?>... classes) {
		// With no classes the tag is empty.
		StringBuilder buff = new StringBuilder();
		for (Class<?> c : classes) {
			if (buff.length() > 0) {
				buff.append('/');
			}
			buff.append(c.getSimpleName());
		}
		tag = buff.toString();
	}

	public void log(String message) {
		DebugLog.verbose(tag, message);
	}

	public void debug(String message) {
		DebugLog.debugLong(tag, message);
	}

	public void info(String message) {
		// Unlike the other levels this goes to Log directly; a null message is written as the text
		// "null".
		Log.i(tag, message == null ? "null" : message);
	}

	public void warn(String message) {
		DebugLog.warnWithTag(tag, message);
	}

	public void error(String message) {
		DebugLog.errorWithTag(tag, message);
	}

	public void error(String message, Throwable throwable) {
		// The stack trace follows the message on its own lines.
		DebugLog.errorWithTag(tag, message + "\n" + Log.getStackTraceString(throwable));
	}
}
