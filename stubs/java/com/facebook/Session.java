/*
 * Stand-in for com.facebook.Session of the Facebook Android SDK 3.x (sign-in), which no registry
 * serves in that version. No session is ever opened by this stand-in, so getActiveSession()
 * returns null unless a session was set active.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

/**
 * A Facebook sign-in session.
 */
public class Session {

	private static Session activeSession;

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/**
	 * Hands the result of the sign-in screen to the session.
	 *
	 * @return true when the result belonged to this session's sign-in; the stand-in starts no
	 *         sign-in screen, so never
	 */
	public final boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		return false;
	}
}
