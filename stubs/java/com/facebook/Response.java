package com.facebook;

/** Stand-in for the Facebook SDK 3: the answer to a Request. */
public class Response {
	private final GraphObject graphObject;

	Response(GraphObject graphObject) {
		this.graphObject = graphObject;
	}

	public GraphObject getGraphObject() {
		return graphObject;
	}
}
