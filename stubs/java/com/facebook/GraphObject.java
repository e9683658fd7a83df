package com.facebook;

import org.json.JSONObject;

/** Stand-in for the Facebook SDK 3: a graph answer wrapping its JSON. */
public class GraphObject {
	private final JSONObject inner;

	GraphObject(JSONObject inner) {
		this.inner = inner;
	}

	public JSONObject getInnerJSONObject() {
		return inner;
	}
}
