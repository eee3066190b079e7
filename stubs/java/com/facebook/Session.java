/*
 * Stand-in for com.facebook.Session of the Facebook Android SDK 3.x (sign-in), which no registry
 * serves in that version. A plain stand-in: opening a session, or asking it for more permissions,
 * starts the stand-in LoginActivity for a result (Facebook's login dialog in a WebView, as the SDK's
 * web login does); when the user allows there, the session opens with the access token the dialog
 * ends with and the permissions it granted; when the user refuses or goes back, an opening session
 * fails and an open one stays as it was. The answer reaches the session through onActivityResult.
 * No token is cached: a caller keeps the session with saveSession and restoreSession.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A Facebook sign-in session. Its callbacks are told of each change on the main thread, after the
 * change: a callback removed by then is not told.
 */
public class Session implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The request code of the login screen. */
	public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 0xface;

	private static final String SAVE_SESSION_KEY = "com.facebook.sdk.Session.saveSessionKey";

	private static Session activeSession;

	private SessionState state = SessionState.CREATED;
	private String accessToken;
	private final List<String> permissions = new ArrayList<String>();
	/** Whether a login screen was started whose answer is still to come. */
	private boolean loginPending;
	private transient List<StatusCallback> callbacks = new ArrayList<StatusCallback>();

	/** Told of the session's changes of state. */
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	/** Further read permissions, asked for from the activity. */
	public static final class NewPermissionsRequest {
		private final Activity activity;
		private final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.activity = activity;
			this.permissions = permissions;
		}
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/**
	 * Makes a new session the active one and opens it: with the login screen when allowLoginUI;
	 * without it (no token is cached) null is returned and nothing opens.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		if (!allowLoginUI) {
			return null;
		}
		Session session = new Session();
		setActiveSession(session);
		session.callbacks.add(callback);
		session.state = SessionState.OPENING;
		session.startLogin(activity, Collections.singletonList("public_profile"));
		return session;
	}

	/** Puts the session into the bundle, for {@link #restoreSession}. */
	public static void saveSession(Session session, Bundle bundle) {
		bundle.putSerializable(SAVE_SESSION_KEY, session);
	}

	/**
	 * The session saved in the bundle, or null.
	 *
	 * @param cachingStrategy the SDK's token cache; the stand-in keeps none
	 */
	public static Session restoreSession(Context context, Object cachingStrategy, StatusCallback callback, Bundle bundle) {
		Session session = (Session) bundle.getSerializable(SAVE_SESSION_KEY);
		if (session != null) {
			session.callbacks = new ArrayList<StatusCallback>();
			if (callback != null) {
				session.callbacks.add(callback);
			}
		}
		return session;
	}

	private void startLogin(Activity activity, List<String> asked) {
		loginPending = true;
		Intent intent = new Intent(activity, LoginActivity.class);
		intent.putStringArrayListExtra(LoginActivity.EXTRA_PERMISSIONS, new ArrayList<String>(asked));
		activity.startActivityForResult(intent, DEFAULT_AUTHORIZE_ACTIVITY_CODE);
	}

	public final boolean isOpened() {
		return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
	}

	public final boolean isClosed() {
		return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
	}

	public final String getAccessToken() {
		return accessToken;
	}

	public final List<String> getPermissions() {
		return Collections.unmodifiableList(new ArrayList<String>(permissions));
	}

	public final boolean isPermissionGranted(String permission) {
		return permissions.contains(permission);
	}

	public final void requestNewReadPermissions(NewPermissionsRequest request) {
		// Unlike the SDK, which throws when the session is not open or a request is pending, this
		// stub starts the login screen in any state.
		startLogin(request.activity, request.permissions);
	}

	public final void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	public final void close() {
		if (!isClosed()) {
			state = SessionState.CLOSED;
			postStateChange(null);
		}
	}

	public final void closeAndClearTokenInformation() {
		accessToken = null;
		permissions.clear();
		close();
	}

	/**
	 * Hands the result of the login screen to the session.
	 *
	 * @return true when the result answered this session's login screen
	 */
	public final boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		if (requestCode != DEFAULT_AUTHORIZE_ACTIVITY_CODE || !loginPending) {
			return false;
		}
		loginPending = false;
		String token = data == null ? null : data.getStringExtra(LoginActivity.EXTRA_ACCESS_TOKEN);
		if (resultCode == Activity.RESULT_OK && token != null) {
			accessToken = token;
			for (String granted : data.getStringArrayListExtra(LoginActivity.EXTRA_PERMISSIONS)) {
				if (!permissions.contains(granted)) {
					permissions.add(granted);
				}
			}
			state = state == SessionState.OPENING ? SessionState.OPENED : SessionState.OPENED_TOKEN_UPDATED;
			postStateChange(null);
		} else {
			if (state == SessionState.OPENING) {
				state = SessionState.CLOSED_LOGIN_FAILED;
			}
			postStateChange(new Exception("The user did not allow the login"));
		}
		return true;
	}

	private void postStateChange(final Exception exception) {
		final SessionState newState = state;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
					if (callbacks.contains(callback)) {
						callback.call(Session.this, newState, exception);
					}
				}
			}
		});
	}
}
