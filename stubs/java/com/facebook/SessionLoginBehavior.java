package com.facebook;

/** Stand-in for the Facebook SDK 3: how a session signs in; the stand-in signs in the same way for each. */
public enum SessionLoginBehavior {
	SSO_WITH_FALLBACK, SUPPRESS_SSO
}
