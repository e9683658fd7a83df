package stubhost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app's backend: a small HTTP server on 127.0.0.1 that serves every route of
 * EventInAreaRestClient under /_s/. Its state lives in memory, loaded from stubs/backend.json,
 * and every answer is computed from that state. Only one server runs in a JVM: starting a new
 * one stops the last, whichever class loader started it.
 */
public class BackendStub {
	private static final String KEY = "velrevia.backend.server";
	public static final String URL_PROPERTY = "velrevia.backend.url";

	private static BackendStub current;
	private final JSONObject data;
	private int nextId = 1;

	private BackendStub(String dataFile) throws Exception {
		data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
	}

	/**
	 * Starts a server with fresh state from the data file, on the port of the last one if there
	 * was one, else on a free port, and points the app at it through the URL property.
	 */
	public static synchronized String start(String dataFile) throws Exception {
		HttpServer old = (HttpServer) System.getProperties().get(KEY);
		int port = 0;
		if (old != null) {
			port = old.getAddress().getPort();
			old.stop(0);
		}
		final BackendStub backend = current = new BackendStub(dataFile);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/_s/", exchange -> backend.handle(exchange));
		server.start();
		System.getProperties().put(KEY, server);
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/_s/";
		System.setProperty(URL_PROPERTY, url);
		return url;
	}

	/** Stops the running server, so that requests fail as with the backend down. */
	public static synchronized void stop() {
		HttpServer old = (HttpServer) System.getProperties().get(KEY);
		if (old != null) {
			old.stop(0);
		}
	}

	/** The running server's state, for a run to read what the app sent. */
	public static JSONObject data() {
		return current.data;
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		JSONObject answer;
		try {
			Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
			params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			String[] path = exchange.getRequestURI().getPath().substring("/_s/".length()).split("/");
			answer = route(path, params);
		} catch (Exception e) {
			answer = error();
		}
		byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> parse(String text) {
		Map<String, String> params = new HashMap<String, String>();
		if (text == null || text.isEmpty()) {
			return params;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private JSONObject route(String[] p, Map<String, String> q) throws Exception {
		String route = String.join("/", p);
		switch (p[0]) {
		case "signin":
			if (p[1].equals("email")) {
				JSONObject user = find("users", "email", q.get("email"));
				return user != null && user.getString("password").equals(q.get("password")) ? userAnswer(user) : error();
			}
			return social(p[1], q);
		case "register":
			if (find("users", "email", q.get("email")) != null) {
				return error();
			}
			return userAnswer(newUser(q));
		case "android":
			find("users", "_id", q.get("user_id")).put("token", q.get("token"));
			return ok(null);
		case "play":
			return play(q);
		case "venue":
			if (p[1].equals("all")) {
				JSONArray venues = new JSONArray();
				for (int i = 0; i < data.getJSONArray("venues").length(); i++) {
					venues.put(venue(data.getJSONArray("venues").getJSONObject(i), false));
				}
				return ok(new JSONObject().put("venues", venues));
			}
			return ok(new JSONObject().put("venue", venue(find("venues", "id", p[1]), true)));
		case "feedback": {
			JSONObject feedback = find("feedbacks", "_id", p[1]);
			if (p[2].equals("skip")) {
				feedback.put("initial", false);
			} else {
				for (String rate : new String[] {"kitchen_rate", "personal_rate", "place_rate", "description"}) {
					feedback.put(rate, q.get(rate));
				}
				feedback.put("status", "done");
			}
			return ok(null);
		}
		case "gift":
		case "game": {
			JSONObject game = find("games", p[0].equals("gift") ? "gift_id" : "game_id", p[1]);
			if (p.length > 2 && p[2].equals("shared")) {
				game.put("shared_" + p[3], true);
				return ok(null);
			}
			return p.length > 2 ? change(game, p[2]) : ok(new JSONObject().put("game", gift(game)));
		}
		case "user":
			return userRoute(p, route);
		default:
			return error();
		}
	}

	private JSONObject userRoute(String[] p, String route) throws Exception {
		if (p[1].equals("by_vk")) {
			JSONObject user = find("users", "vk_id", p[2]);
			return user == null ? error() : userAnswer(user);
		}
		if (p[1].equals("by_id")) {
			JSONObject user = find("users", "_id", p[2]);
			return user == null ? error() : stats(user);
		}
		String userId = p[1];
		JSONArray list = new JSONArray();
		if (route.endsWith("/feedbacks")) {
			JSONArray feedbacks = data.getJSONArray("feedbacks");
			for (int i = 0; i < feedbacks.length(); i++) {
				JSONObject f = feedbacks.getJSONObject(i);
				if (f.getString("user").equals(userId) && f.getString("status").equals("active")) {
					list.put(feedback(f));
				}
			}
			return ok(new JSONObject().put("feedbacks", list));
		}
		if (p[2].equals("win")) {
			return ok(new JSONObject().put("game", gift(find("games", "game_id", p[3]))));
		}
		if (p.length == 5 && !p[4].equals("active")) {
			return change(find("games", "game_id", p[3]), p[4]);
		}
		boolean gifts = route.endsWith("/game/gift/active");
		JSONArray games = data.getJSONArray("games");
		for (int i = 0; i < games.length(); i++) {
			JSONObject g = games.getJSONObject(i);
			if (g.getString("user").equals(userId) && active(g) && (gifts || !g.getBoolean("is_gift"))) {
				list.put(gifts ? gift(g) : activeGame(g));
			}
		}
		return ok(new JSONObject().put("games", list));
	}

	private JSONObject social(String network, Map<String, String> q) throws Exception {
		String key = network + "_id";
		JSONObject user = find("users", key, q.get(key));
		if (user == null) {
			user = find("users", "email", q.get("email"));
		}
		if (user == null) {
			user = newUser(q);
		}
		user.put(key, q.get(key));
		if (q.containsKey("vk_avatar")) {
			user.put("avatar", q.get("vk_avatar"));
		}
		return userAnswer(user);
	}

	private JSONObject newUser(Map<String, String> q) throws Exception {
		JSONObject user = new JSONObject().put("_id", "u" + (100 + nextId++)).put("avatar", "");
		for (String field : new String[] {"email", "password", "first_name", "gender", "dob"}) {
			user.put(field, q.containsKey(field) ? q.get(field) : "");
		}
		data.getJSONArray("users").put(user);
		return user;
	}

	private JSONObject play(Map<String, String> q) throws Exception {
		JSONObject venue = find("venues", "id", q.get("venue_id"));
		long today = Instant.now().atZone(ZoneOffset.UTC).toLocalDate().toEpochDay();
		JSONArray games = data.getJSONArray("games");
		for (int i = 0; i < games.length(); i++) {
			JSONObject g = games.getJSONObject(i);
			if (g.getString("user").equals(q.get("user_id")) && g.getString("venue").equals(venue.getString("id"))
					&& !g.getBoolean("is_gift") && g.getLong("played_at") / 86400000L == today) {
				return ok(new JSONObject().put("game_limit", true));
			}
		}
		JSONObject won = null;
		JSONArray prizes = venue.getJSONArray("prizes");
		for (int i = 0; i < prizes.length() && won == null; i++) {
			if (prizes.getJSONObject(i).getInt("stock") > 0) {
				won = prizes.getJSONObject(i);
				won.put("stock", won.getInt("stock") - 1);
			}
		}
		JSONObject game = new JSONObject().put("game_id", "g" + (100 + nextId++)).put("gift_id", "")
				.put("user", q.get("user_id")).put("venue", venue.getString("id")).put("is_gift", false)
				.put("won", won != null).put("state", won != null ? "initial" : "lost").put("is_opened", true)
				.put("prize", won != null ? won.getString("_id") : "").put("played_at", System.currentTimeMillis())
				.put("device_id", q.get("device_id")).put("loc", q.containsKey("loc") ? q.get("loc") : "");
		games.put(game);
		JSONObject prize = won == null ? new JSONObject().put("_id", "").put("title", "")
				: new JSONObject().put("_id", won.getString("_id")).put("title", won.getString("title"))
						.put("condition", won.opt("condition"));
		JSONObject v = new JSONObject().put("_id", venue.getString("id")).put("title", venue.getString("title"))
				.put("avatar", venue.getString("avatar")).put("address", venue.getString("address"))
				.put("confirm_by_staff", venue.opt("confirm_by_staff"))
				.put("confirm_by_staff_code", venue.opt("confirm_by_staff_code"));
		return ok(new JSONObject().put("game", new JSONObject().put("won", won != null)
				.put("days_to_use", won != null ? won.getInt("days_to_use") : 0).put("prize", prize)
				.put("game_id", game.getString("game_id")).put("venue", v)));
	}

	/** open, use and used move a game or gift on; each answers ok. */
	private JSONObject change(JSONObject game, String action) throws Exception {
		if (action.equals("open")) {
			game.put("is_opened", true).put("state", "opened");
		} else if (action.equals("use")) {
			game.put("state", "in_use").put("used_at", System.currentTimeMillis());
		} else if (action.equals("used")) {
			game.put("state", "used");
		} else {
			return error();
		}
		return ok(null);
	}

	private boolean active(JSONObject game) throws Exception {
		String state = game.getString("state");
		return game.getBoolean("won") && !state.equals("used") && !(state.equals("in_use") && timeLeft(game) <= 0);
	}

	private long timeLeft(JSONObject game) throws Exception {
		long duration = prize(game).getLong("duration");
		if (!game.getString("state").equals("in_use")) {
			return duration;
		}
		return Math.max(0, duration - (System.currentTimeMillis() - game.getLong("used_at")) / 1000);
	}

	private JSONObject prize(JSONObject game) throws Exception {
		return find(find("venues", "id", game.getString("venue")).getJSONArray("prizes"), "_id", game.getString("prize"));
	}

	/** A game or gift in the shape that retrieveGifts and get_prize read. */
	private JSONObject gift(JSONObject game) throws Exception {
		JSONObject venue = find("venues", "id", game.getString("venue"));
		JSONObject prize = prize(game);
		return new JSONObject().put("game_id", game.getString("game_id")).put("gift_id", game.getString("gift_id"))
				.put("state", game.getString("state")).put("duration", prize.getLong("duration"))
				.put("time_left", timeLeft(game)).put("days_to_use", prize.getInt("days_to_use"))
				.put("prize_id", prize.getString("_id")).put("prize_title", prize.getString("title"))
				.put("prize_condition", prize.isNull("condition") ? "" : prize.getString("condition"))
				.put("venue_id", venue.getString("id")).put("venue_title", venue.getString("title"))
				.put("venue_avatar", venue.getString("avatar")).put("venue_address", venue.getString("address"))
				.put("is_opened", game.getBoolean("is_opened")).put("is_gift", game.getBoolean("is_gift"))
				.put("venue_confirm_by_staff", venue.opt("confirm_by_staff"))
				.put("venue_confirm_by_staff_code", venue.opt("confirm_by_staff_code"));
	}

	/** A won game in the shape that retrievePrizes reads. */
	private JSONObject activeGame(JSONObject game) throws Exception {
		JSONObject venue = find("venues", "id", game.getString("venue"));
		JSONObject prize = prize(game);
		return new JSONObject().put("id", game.getString("game_id")).put("state", game.getString("state"))
				.put("prize", new JSONObject().put("id", prize.getString("_id")).put("title", prize.getString("title"))
						.put("condition", prize.opt("condition")))
				.put("days_to_use", prize.getInt("days_to_use")).put("time_left", timeLeft(game))
				.put("venue", new JSONObject().put("_id", venue.getString("id")).put("title", venue.getString("title"))
						.put("avatar", venue.getString("avatar")));
	}

	private JSONObject venue(JSONObject venue, boolean withPrizes) throws Exception {
		JSONObject v = new JSONObject();
		for (String field : new String[] {"id", "title", "phone", "address", "avatar", "loc"}) {
			v.put(field, venue.get(field));
		}
		if (withPrizes) {
			v.put("prizes", venue.getJSONArray("prizes"));
		}
		return v;
	}

	private JSONObject feedback(JSONObject f) throws Exception {
		JSONObject venue = find("venues", "id", f.getString("venue"));
		return new JSONObject().put("_id", f.getString("_id")).put("user", f.getString("user"))
				.put("status", f.getString("status")).put("venue", new JSONObject().put("_id", venue.getString("id"))
						.put("title", venue.getString("title")).put("type", venue.getString("type"))
						.put("avatar", venue.getString("avatar")));
	}

	private JSONObject stats(JSONObject user) throws Exception {
		String id = user.getString("_id");
		int played = 0, won = 0, prizes = 0, gifts = 0, notOpened = 0, feedbacks = 0;
		JSONArray games = data.getJSONArray("games");
		for (int i = 0; i < games.length(); i++) {
			JSONObject g = games.getJSONObject(i);
			if (!g.getString("user").equals(id)) {
				continue;
			}
			if (g.getBoolean("is_gift")) {
				gifts += active(g) ? 1 : 0;
				notOpened += active(g) && !g.getBoolean("is_opened") ? 1 : 0;
			} else {
				played++;
				won += g.getBoolean("won") ? 1 : 0;
				prizes += active(g) ? 1 : 0;
			}
		}
		Object initial = JSONObject.NULL;
		JSONArray all = data.getJSONArray("feedbacks");
		for (int i = 0; i < all.length(); i++) {
			JSONObject f = all.getJSONObject(i);
			if (f.getString("user").equals(id) && f.getString("status").equals("active")) {
				feedbacks++;
				if (f.optBoolean("initial") && initial == JSONObject.NULL) {
					initial = feedback(f);
				}
			}
		}
		JSONObject answer = userAnswer(user);
		answer.getJSONObject("result").put("game_stats", new JSONObject().put("count_of_played_games", played)
				.put("count_of_won_games", won).put("count_of_prizes_to_use", prizes)
				.put("count_of_gifts_to_use", gifts).put("count_of_not_opened_gifts", notOpened)
				.put("count_of_active_feedbacks", feedbacks).put("initial_feedback", initial))
				.put("info", new JSONObject().put("count_of_venues", data.getJSONArray("venues").length()));
		return answer;
	}

	private JSONObject userAnswer(JSONObject user) throws Exception {
		JSONObject u = new JSONObject();
		for (String field : new String[] {"_id", "email", "first_name", "gender", "avatar"}) {
			u.put(field, user.get(field));
		}
		return ok(new JSONObject().put("user", u));
	}

	private JSONObject find(String list, String key, String value) throws Exception {
		return find(data.getJSONArray(list), key, value);
	}

	private static JSONObject find(JSONArray list, String key, String value) throws Exception {
		for (int i = 0; i < list.length(); i++) {
			if (value != null && value.equals(list.getJSONObject(i).optString(key, null))) {
				return list.getJSONObject(i);
			}
		}
		return null;
	}

	private static JSONObject ok(JSONObject result) throws Exception {
		JSONObject answer = new JSONObject().put("status", "ok");
		return result == null ? answer : answer.put("result", result);
	}

	private static JSONObject error() {
		try {
			return new JSONObject().put("status", "error");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
