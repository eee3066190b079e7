/*
 * Stand-in for com.facebook.SessionState of the Facebook Android SDK 3.x (see Session): the states
 * the stand-in session goes through.
 */
package com.facebook;

/**
 * The state of a {@link Session}.
 */
public enum SessionState {
	CREATED,
	OPENING,
	OPENED,
	OPENED_TOKEN_UPDATED,
	CLOSED_LOGIN_FAILED,
	CLOSED
}
