/*
 * Stand-in for com.facebook.AppEventsLogger of the Facebook Android SDK 3.x (app install and
 * activation events), which no registry serves in that version. It sends no events.
 */
package com.facebook;

import android.content.Context;

/**
 * App events for Facebook's app statistics.
 */
public class AppEventsLogger {

	/**
	 * Reports that the app was activated (brought to the foreground) for the given Facebook app id.
	 */
	public static void activateApp(Context context, String applicationId) {
	}
}
