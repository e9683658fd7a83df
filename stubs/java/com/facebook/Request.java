package com.facebook;

import android.os.Bundle;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK 3 graph request, with no network. "me" answers the one profile
 * in stubs/social.json; a POST to "me/feed" keeps its parameters in POSTS, where a run can read
 * them, and answers the new post's id. Every request needs an opened session.
 */
public class Request {
	public static final List<Bundle> POSTS = new ArrayList<Bundle>();

	private final Session session;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;
	private final Callback callback;

	public interface Callback {
		void onCompleted(Response response);
	}

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters;
		this.httpMethod = httpMethod;
		this.callback = callback;
	}

	Callback getCallback() {
		return callback;
	}

	public Response executeAndWait() {
		if (!session.isOpened()) {
			throw new IllegalStateException("session is not open");
		}
		try {
			JSONObject me = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/social.json")),
					StandardCharsets.UTF_8)).getJSONObject("facebook");
			if (httpMethod == HttpMethod.POST && graphPath.equals("me/feed")) {
				synchronized (POSTS) {
					POSTS.add(parameters);
					return new Response(new GraphObject(new JSONObject().put("id", me.getString("id") + "_" + POSTS.size())));
				}
			}
			return new Response(new GraphObject(me));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
