/*
 * Stand-in for the Facebook SDK's SessionState, for sign-in only: the states a stand-in Session
 * goes through.
 */
package com.facebook;

public enum SessionState {
	CREATED,
	OPENED,
	CLOSED;

	public boolean isOpened() {
		return this == OPENED;
	}

	public boolean isClosed() {
		return this == CLOSED;
	}
}
