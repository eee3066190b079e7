/*
 * Stand-in for com.bugsense.trace.BugSenseHandler, the BugSense crash-report service's client,
 * which no registry serves. It sends nothing: starting a session only records the API key.
 */
package com.bugsense.trace;

import android.content.Context;

/**
 * Crash-report sessions.
 */
public class BugSenseHandler {

	private static String sessionKey;

	/**
	 * Starts a crash-report session for the given API key.
	 */
	public static void initAndStartSession(Context context, String apiKey) {
		sessionKey = apiKey;
	}

	/**
	 * @return the API key of the session started last, or null when none was started
	 */
	public static String getSessionKey() {
		return sessionKey;
	}
}
