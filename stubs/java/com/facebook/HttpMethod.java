package com.facebook;

/** Stand-in for the Facebook SDK 3: the method of a graph request. */
public enum HttpMethod {
	GET, POST
}
