package com.perm.kate.api;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for the VK API client, with no network. It needs an access token; getProfile answers
 * the one profile in stubs/social.json, and createWallPost keeps each post in WALL_POSTS, where a
 * run can read it, and answers its number.
 */
public class Api {
	public static final List<String[]> WALL_POSTS = new ArrayList<String[]>();

	private final String accessToken;

	public Api(String access_token, String api_id) {
		this.accessToken = access_token;
	}

	private void checkToken() {
		if (accessToken == null || accessToken.isEmpty()) {
			throw new IllegalStateException("no access token");
		}
	}

	public JSONObject getProfile(long uid) throws Exception {
		checkToken();
		JSONObject profile = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/social.json")),
				StandardCharsets.UTF_8)).getJSONObject("vk");
		return profile.put("uid", uid);
	}

	public long createWallPost(long owner_id, String text, Collection<String> attachments, String export,
			boolean only_friends, boolean from_group, boolean signed, String lat, String lon, Long publish_date,
			Long post_id) {
		checkToken();
		synchronized (WALL_POSTS) {
			WALL_POSTS.add(new String[] {String.valueOf(owner_id), text});
			return WALL_POSTS.size();
		}
	}
}
