/*
 * Static helpers that send asynchronous HTTP GET or POST requests to a backend, one method per
 * endpoint. Each method builds the URL by appending a relative path, often with caller-supplied
 * ids, to a base URL, and passes the caller's params and response handler straight to one shared
 * client. Results arrive later through the handler's callbacks rather than as return values. A few
 * methods use a flag to choose between a gift path and a game path for the same action.
 */
package com.velrevia.datasource;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class EventInAreaRestClient {
	/**
	 * Read once when the class loads, so setting the system property afterwards has no effect. The
	 * value ends with a slash, so every relative path below starts without one.
	 */
	private static final String BC_BASE_URL = System.getProperty("velrevia.backend.url",
			"https://www.sample-backend.example/_s/");
	
	/**
	 * One client is shared by every request method, so all calls use its settings; the arguments
	 * set plain HTTP to port 80 and HTTPS to port 443.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

	public static void retrieveUserByVk(String vk_id, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.get(getBcAbsoluteUrl("user/by_vk/" + vk_id), params, responseHandler);
	}

	/**
	 * The flag picks only the first path segment, so with is_gift false the URL is the same one
	 * shareGame builds. For example, id "42" and sm "fb" give base + "gift/42/shared/fb" when the
	 * flag is true and base + "game/42/shared/fb" when it is false.
	 */
	public static void shareGift(String gift_or_game_id,boolean is_gift, String sm, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		if(is_gift)
			client.get(getBcAbsoluteUrl("gift/" + gift_or_game_id + "/shared/" + sm), params, responseHandler);
		else
			client.get(getBcAbsoluteUrl("game/" + gift_or_game_id + "/shared/" + sm), params, responseHandler);
	}
	
	public static void shareGame(String game_id, String sm, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.get(getBcAbsoluteUrl("game/" + game_id + "/shared/" + sm), params, responseHandler);
	}	

	/**
	 * Sent as POST, so the params travel in the request body rather than in the URL.
	 */
	public static void loginByFb(RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.post(getBcAbsoluteUrl("signin/fb"), params, responseHandler);
	}

	public static void loginByVk(RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.post(getBcAbsoluteUrl("signin/vk"), params, responseHandler);
	}

	public static void saveFeedback(String feedback_id, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.post(getBcAbsoluteUrl("feedback/" + feedback_id + "/save"), params, responseHandler);
	}
	
	public static void skipFeedback(String feedback_id, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.get(getBcAbsoluteUrl("feedback/" + feedback_id + "/skip"), params, responseHandler);
	}

	/**
	 * Unlike the other sign-in and register calls, this one uses GET, so its params are appended
	 * to the query string.
	 */
	public static void loginByEmail(RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.get(getBcAbsoluteUrl("signin/email"), params, responseHandler);
	}

	public static void regByEmail(RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.post(getBcAbsoluteUrl("register/email"), params, responseHandler);
	}

	public static void saveToken(RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.post(getBcAbsoluteUrl("android/token/save"), params, responseHandler);
	}

	public static void play(RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.get(getBcAbsoluteUrl("play"), params, responseHandler);
	}

	/**
	 * In the gift branch user_id is ignored and game_id is used as the gift id; only the game
	 * branch nests the id under the user.
	 */
	public static void use_prize(String user_id, String game_id, boolean is_gift, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		if (is_gift)
			client.get(getBcAbsoluteUrl("gift/" + game_id + "/use"), params, responseHandler);
		else
			client.get(getBcAbsoluteUrl("user/" + user_id + "/game/" + game_id + "/use"), params, responseHandler);
	}

	/**
	 * Follows the same branching as use_prize, ending in "used" instead of "use".
	 */
	public static void used_prize(String user_id, String game_id, boolean is_gift, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		if (is_gift)
			client.get(getBcAbsoluteUrl("gift/" + game_id + "/used"), params, responseHandler);
		else
			client.get(getBcAbsoluteUrl("user/" + user_id + "/game/" + game_id + "/used"), params, responseHandler);
	}

	/**
	 * The gift branch requests the gift by id alone, while the game branch asks for the user's win
	 * record, e.g. "user/7/win/42" for user "7" and game "42".
	 */
	public static void get_prize(String user_id, String game_id, boolean is_gift, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		if (is_gift)
			client.get(getBcAbsoluteUrl("gift/" + game_id), params, responseHandler);
		else
			client.get(getBcAbsoluteUrl("user/" + user_id + "/win/" + game_id), params, responseHandler);
	}

	public static void open_gift(String gift_id, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.get(getBcAbsoluteUrl("gift/" + gift_id + "/open"), params, responseHandler);
	}

	public static void retrievePrizes(String user_id, RequestParams params, AsyncHttpResponseHandler responseHandler){
		client.get(getBcAbsoluteUrl("user/" + user_id + "/game/active"), params, responseHandler);
	}
	
	public static void retrieveGifts(String user_id, RequestParams params, AsyncHttpResponseHandler responseHandler){
		client.get(getBcAbsoluteUrl("user/" + user_id + "/game/gift/active"), params, responseHandler);
	}
	
	public static void retrieveFeedbacks(String user_id, RequestParams params, AsyncHttpResponseHandler responseHandler){
		client.get(getBcAbsoluteUrl("user/" + user_id + "/feedbacks"), params, responseHandler);
	}

	public static void retrievePlaces(RequestParams params, AsyncHttpResponseHandler responseHandler){
		client.get(getBcAbsoluteUrl("venue/all"), params, responseHandler);
	}

	public static void retrievePlace(String place_id, RequestParams params, AsyncHttpResponseHandler responseHandler){
		client.get(getBcAbsoluteUrl("venue/"+place_id), params, responseHandler);
	}

	public static void retrieveUser(String user_id, RequestParams params, AsyncHttpResponseHandler responseHandler){
		client.get(getBcAbsoluteUrl("user/by_id/"+user_id), params, responseHandler);
	}
	
	/**
	 * Plain string concatenation with no separator added or checked; a null id passed to a caller
	 * becomes the text "null" inside the path.
	 */
	private static String getBcAbsoluteUrl(String relativeUrl) {
		return BC_BASE_URL + relativeUrl;
	}

}
