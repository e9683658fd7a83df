package com.facebook;

/** Stand-in for the Facebook SDK 3 (no network here): the states a Session goes through. */
public enum SessionState {
	CREATED, OPENED, CLOSED;

	public boolean isOpened() {
		return this == OPENED;
	}
}
