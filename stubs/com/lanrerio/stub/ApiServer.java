/*
 * Stands in for the app's API server (https://api.appservice.example), which can't be had. It
 * serves every call HttpRequest, OAuthRequest and GameImagesRequest make, on in-memory state
 * loaded from api-data.json beside this file. Plain JVM code (no android.*), so it runs alone:
 *   mvn -q compile exec:java -Dexec.mainClass=com.lanrerio.stub.ApiServer -Dexec.args=8080
 * and the app is pointed at it with -Dsnapfan.api=http://127.0.0.1:8080.
 * Facebook's own check of a token is not rebuilt: the id and token given are trusted.
 */
package com.lanrerio.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer implements HttpHandler {
	/** A game is live for this long after its start, then ended. */
	private static final long GAME_MILLIS = 120 * 60 * 1000L;
	/** My games also list the followed teams' games that ended within this time. */
	private static final long RECENT_MILLIS = 24 * 60 * 60 * 1000L;
	private static final Pattern ID_PATH = Pattern.compile("/(championships|teams|games/images)/(\\d+)(/teams|/games)?\\.json");

	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final long loadTime = System.currentTimeMillis();
	private final JsonObject data;
	private final Map<Integer, JsonObject> teams = new LinkedHashMap<Integer, JsonObject>();
	private final Map<Integer, JsonObject> championships = new LinkedHashMap<Integer, JsonObject>();
	private final List<JsonObject> games = new ArrayList<JsonObject>();
	private final List<JsonObject> users = new ArrayList<JsonObject>();
	private final List<Picture> pictures = new ArrayList<Picture>();
	private final Map<Integer, byte[]> logos = new HashMap<Integer, byte[]>();
	private final Set<String> accessTokens = new HashSet<String>();
	private final Map<String, JsonObject> sessions = new HashMap<String, JsonObject>();

	/** A photo of a game: uploaded bytes, or drawn in color when the data file seeds it. */
	private static class Picture {
		int id;
		int game;
		String userName;
		String type = "image/png";
		byte[] bytes;
		Color color;
	}

	/** Ends a call with an HTTP status and the message the app shows. */
	private static class ApiError extends RuntimeException {
		final int status;
		final JsonObject body = new JsonObject();

		ApiError(int status, String message) {
			super(message);
			this.status = status;
			body.addProperty("success", false);
			body.addProperty("error_message", message);
		}
	}

	private ApiServer(int port) throws IOException {
		System.setProperty("java.awt.headless", "true");
		Reader in = new InputStreamReader(new FileInputStream(System.getProperty("snapfan.api.data",
				"stubs/com/lanrerio/stub/api-data.json")), "UTF-8");
		data = new Gson().fromJson(in, JsonObject.class);
		in.close();
		for (JsonElement e : data.getAsJsonArray("teams"))
			teams.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
		for (JsonElement e : data.getAsJsonArray("championships"))
			championships.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
		for (JsonElement e : data.getAsJsonArray("games"))
			games.add(e.getAsJsonObject());
		for (JsonElement e : data.getAsJsonArray("users"))
			users.add(e.getAsJsonObject());
		for (JsonElement e : data.getAsJsonArray("game_images")) {
			JsonObject seed = e.getAsJsonObject();
			for (int i = 0; i < seed.get("count").getAsInt(); i++) {
				Picture p = new Picture();
				p.id = pictures.size() + 1;
				p.game = seed.get("game").getAsInt();
				p.userName = userName(findUser("id", seed.get("user").getAsString()));
				p.color = Color.getHSBColor(i / (float) seed.get("count").getAsInt(), 0.5f, 0.8f);
				pictures.add(p);
			}
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		server.setExecutor(executor);
	}

	/** Starts a server on port (0: any free port) and returns it running. */
	public static ApiServer start(int port) throws IOException {
		ApiServer api = new ApiServer(port);
		api.server.start();
		return api;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		ApiServer api = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("API stand-in on http://127.0.0.1:" + api.getPort());
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] out;
		try {
			byte[] body = read(ex.getRequestBody());
			Map<String, String> p = new HashMap<String, String>();
			parse(ex.getRequestURI().getRawQuery(), p);
			String contentType = ex.getRequestHeaders().getFirst("Content-Type");
			boolean form = contentType != null && contentType.startsWith("application/x-www-form-urlencoded");
			if (form)
				parse(new String(body, "UTF-8"), p);
			String path = ex.getRequestURI().getPath();
			String base = "http://" + ex.getRequestHeaders().getFirst("Host");
			if (path.startsWith("/logos/") || path.startsWith("/images/")) {
				Picture picture = picture(path);
				type = picture.type;
				out = picture.bytes;
			} else {
				JsonElement result;
				synchronized (this) {
					result = route(ex.getRequestMethod(), path, p, form ? null : body, contentType,
							ex.getRequestHeaders().getFirst("Authorization"), base);
				}
				JsonObject reply = new JsonObject();
				reply.addProperty("success", true);
				reply.add("data", result);
				out = reply.toString().getBytes("UTF-8");
			}
		} catch (ApiError e) {
			status = e.status;
			out = e.body.toString().getBytes("UTF-8");
		} catch (RuntimeException e) {
			e.printStackTrace();
			status = 500;
			out = new ApiError(500, "Server error").body.toString().getBytes("UTF-8");
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private JsonElement route(String method, String path, Map<String, String> p, byte[] body, String contentType,
			String authorization, String base) {
		if (path.equals("/get_token.json"))
			return token(method, p, authorization);
		if (!accessTokens.contains(p.get("access_token")))
			throw new ApiError(401, "Invalid access token");
		boolean post = method.equals("POST");
		if (path.equals("/users/login.json") && post) {
			JsonObject user = findUser("email", p.get("email"));
			if (user == null || !user.get("password").getAsString().equals(p.get("password")))
				throw new ApiError(403, "Wrong email or password");
			return session(user);
		}
		if (path.equals("/users/login_fb.json") && post) {
			JsonObject user = findUser("fb_id", required(p, "fb_id"));
			if (user == null)
				throw new ApiError(404, "No account for this Facebook user, please register");
			user.addProperty("fb_token", p.get("fb_token"));
			return session(user);
		}
		if (path.equals("/users/register.json") && post)
			return session(register(p, false));
		if (path.equals("/users/register_fb.json") && post) {
			if (findUser("fb_id", required(p, "fb_id")) != null) {
				ApiError e = new ApiError(409, "This Facebook account is already registered");
				e.body.addProperty("already_registered", true);
				throw e;
			}
			return session(register(p, true));
		}
		if (path.equals("/users/reset_password.json") && post) {
			JsonObject user = findUser("email", p.get("email"));
			if (user == null)
				throw new ApiError(404, "Unknown email address");
			String password = UUID.randomUUID().toString().substring(0, 8);
			user.addProperty("password", password);
			// Stands in for the email the server would send.
			System.out.println("New password for " + p.get("email") + ": " + password);
			return new JsonObject();
		}
		if (path.equals("/users/logout.json") && post) {
			sessions.remove(p.get("session_token"));
			return new JsonObject();
		}
		if (path.equals("/sports.json"))
			return data.get("sports");
		if (path.equals("/countries.json"))
			return data.get("countries");
		if (path.equals("/championships.json")) {
			JsonArray list = new JsonArray();
			for (JsonObject c : championships.values()) {
				JsonObject item = c.deepCopy();
				item.remove("teams");
				list.add(item);
			}
			return list;
		}
		if (path.equals("/teams.json"))
			return teams(p, base);
		if (path.equals("/places.json"))
			return places(p);
		Matcher m = ID_PATH.matcher(path);
		if (m.matches())
			return byId(m.group(1), Integer.parseInt(m.group(2)), m.group(3), post, p, body, contentType, base);
		if (path.startsWith("/users/"))
			return userCall(path, post, p, base);
		throw new ApiError(404, "Unknown call " + method + " " + path);
	}

	/** client_credentials with the app's Basic header gives a new access token. */
	private JsonElement token(String method, Map<String, String> p, String authorization) {
		String expected = "Basic " + Base64.getEncoder().encodeToString((data.get("client_id").getAsString() + ":"
				+ data.get("client_secret").getAsString()).getBytes());
		if (!method.equals("POST") || !expected.equals(authorization))
			throw new ApiError(401, "Invalid client");
		if (!"client_credentials".equals(p.get("grant_type")))
			throw new ApiError(400, "Unsupported grant type");
		// The token goes out inside handle's success/data wrapper and with no expires_in, unlike a
		// bare OAuth 2 token reply; it stays valid until the server stops, as accessTokens only
		// grows.
		String token = UUID.randomUUID().toString();
		accessTokens.add(token);
		JsonObject result = new JsonObject();
		result.addProperty("access_token", token);
		result.addProperty("token_type", "bearer");
		return result;
	}

	/** Calls that need a signed-in user. */
	private JsonElement userCall(String path, boolean post, Map<String, String> p, String base) {
		JsonObject user = sessions.get(p.get("session_token"));
		if (user == null)
			throw new ApiError(403, "Please sign in again");
		JsonArray followed = user.getAsJsonArray("teams");
		if (path.equals("/users/me.json"))
			return userJson(user);
		if (path.equals("/users/edit.json") && post) {
			String email = required(p, "email");
			JsonObject other = findUser("email", email);
			if (other != null && other != user)
				throw new ApiError(409, "This email address is already registered");
			user.addProperty("email", email);
			user.addProperty("first_name", required(p, "first_name"));
			user.addProperty("last_name", required(p, "last_name"));
			if (p.get("password") != null && p.get("password").length() > 0)
				user.addProperty("password", p.get("password"));
			return userJson(user);
		}
		if (path.equals("/users/teams.json")) {
			JsonArray list = new JsonArray();
			for (JsonElement id : followed)
				list.add(teamJson(id.getAsInt(), base));
			return list;
		}
		if (path.equals("/users/teams/follow.json") && post) {
			for (String id : required(p, "team_ids").split(",")) {
				int teamId = Integer.parseInt(id.trim());
				if (!teams.containsKey(teamId))
					throw new ApiError(404, "Unknown team");
				if (!followed.contains(new JsonPrimitive(teamId)))
					followed.add(teamId);
			}
			return new JsonObject();
		}
		if (path.equals("/users/teams/unfollow.json") && post) {
			followed.remove(new JsonPrimitive(Integer.parseInt(required(p, "team_id"))));
			return new JsonObject();
		}
		if (path.equals("/users/games.json") || path.equals("/users/next_game.json")) {
			// my games: recently ended, live and to come; the next game: live or to come
			boolean myGames = path.equals("/users/games.json");
			List<JsonObject> mine = new ArrayList<JsonObject>();
			for (JsonObject g : gamesByStart(1))
				if ((!ended(g) || myGames && System.currentTimeMillis() < start(g) + GAME_MILLIS + RECENT_MILLIS)
						&& (followed.contains(g.get("team_a")) || followed.contains(g.get("team_b"))))
					mine.add(g);
			if (myGames)
				return gameList(mine, 0, intParam(p, "limit", 10), base);
			if (mine.isEmpty())
				throw new ApiError(404, "No game to come for your teams");
			return gameJson(mine.get(0), base);
		}
		throw new ApiError(404, "Unknown call " + path);
	}

	/** /championships/{id}/teams.json, /championships/{id}/games.json, /teams/{id}/games.json, /games/images/{id}.json */
	private JsonElement byId(String kind, int id, String sub, boolean post, Map<String, String> p, byte[] body,
			String contentType, String base) {
		if (kind.equals("games/images")) {
			if (gameById(id) == null)
				throw new ApiError(404, "Unknown game");
			return post ? upload(id, p, body, contentType, base) : gameImages(id, p, base);
		}
		JsonObject championship = championships.get(id);
		if (kind.equals("championships") && championship == null)
			throw new ApiError(404, "Unknown championship");
		if (kind.equals("teams") && !teams.containsKey(id))
			throw new ApiError(404, "Unknown team");
		if ("/teams".equals(sub) && championship != null) {
			JsonArray list = new JsonArray();
			for (JsonElement teamId : championship.getAsJsonArray("teams"))
				list.add(teamJson(teamId.getAsInt(), base));
			return list;
		}
		if (!"/games".equals(sub))
			throw new ApiError(404, "Unknown call");
		// planned: live and upcoming, soonest first; past: ended, latest first
		boolean past = "past".equals(p.get("type"));
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject g : gamesByStart(past ? -1 : 1)) {
			boolean matches = kind.equals("championships") ? g.get("championship").getAsInt() == id
					: g.get("team_a").getAsInt() == id || g.get("team_b").getAsInt() == id;
			if (matches && ended(g) == past)
				list.add(g);
		}
		int limit = intParam(p, "limit", 15);
		return gameList(list, intParam(p, "page", 0) * limit, limit, base);
	}

	private JsonElement gameImages(int gameId, Map<String, String> p, String base) {
		List<Picture> list = new ArrayList<Picture>();
		for (Picture picture : pictures)
			if (picture.game == gameId)
				list.add(0, picture);
		int offset = intParam(p, "offset", 0);
		int limit = Math.min(intParam(p, "limit", 40), 100);
		JsonArray items = new JsonArray();
		for (int i = offset; i < list.size() && i < offset + limit; i++)
			items.add(pictureJson(list.get(i), base));
		JsonObject page = new JsonObject();
		page.addProperty("offset", offset);
		page.addProperty("limit", limit);
		page.addProperty("total", list.size());
		page.add("items", items);
		return page;
	}

	private JsonElement upload(int gameId, Map<String, String> p, byte[] body, String contentType, String base) {
		JsonObject user = sessions.get(p.get("session_token"));
		if (user == null)
			throw new ApiError(403, "Please sign in again");
		if (body == null || body.length == 0)
			throw new ApiError(400, "No picture received");
		Picture picture = new Picture();
		picture.id = pictures.size() + 1;
		picture.game = gameId;
		picture.userName = userName(user);
		picture.type = contentType != null ? contentType : "image/jpeg";
		picture.bytes = body;
		pictures.add(picture);
		System.out.println("Photo " + picture.id + " for game " + gameId + " (skin " + p.get("skin") + ", filter "
				+ p.get("filter") + ") from " + picture.userName);
		return pictureJson(picture, base);
	}

	/** /logos/{teamId}.png, drawn in the team's color, and /images/{pictureId}. */
	private synchronized Picture picture(String path) {
		Matcher m = Pattern.compile("/(logos|images)/(\\d+)(\\.\\w+)?").matcher(path);
		if (m.matches()) {
			int id = Integer.parseInt(m.group(2));
			if (m.group(1).equals("logos") && teams.containsKey(id)) {
				if (!logos.containsKey(id))
					logos.put(id, png(Color.decode(teams.get(id).get("color").getAsString())));
				Picture logo = new Picture();
				logo.bytes = logos.get(id);
				return logo;
			}
			if (m.group(1).equals("images") && id >= 1 && id <= pictures.size()) {
				Picture picture = pictures.get(id - 1);
				if (picture.bytes == null)
					picture.bytes = png(picture.color);
				return picture;
			}
		}
		throw new ApiError(404, "No such image");
	}

	private static byte[] png(Color color) {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 64, 64);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			javax.imageio.ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new ApiError(500, "Server error");
		}
		return out.toByteArray();
	}

	private JsonObject register(Map<String, String> p, boolean facebook) {
		String email = required(p, "email");
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
			throw new ApiError(400, "Email incorrect");
		if (findUser("email", email) != null)
			throw new ApiError(409, "This email address is already registered");
		JsonObject user = new JsonObject();
		int id = 0;
		for (JsonObject u : users)
			id = Math.max(id, u.get("id").getAsInt());
		user.addProperty("id", id + 1);
		user.addProperty("email", email);
		user.addProperty("password", facebook ? UUID.randomUUID().toString() : required(p, "password"));
		user.addProperty("first_name", required(p, "first_name"));
		user.addProperty("last_name", required(p, "last_name"));
		if (facebook) {
			user.addProperty("fb_id", p.get("fb_id"));
			user.addProperty("fb_token", p.get("fb_token"));
		}
		user.add("teams", new JsonArray());
		users.add(user);
		return user;
	}

	private JsonElement session(JsonObject user) {
		String token = UUID.randomUUID().toString();
		sessions.put(token, user);
		JsonObject result = new JsonObject();
		result.addProperty("session_token", token);
		result.add("user", userJson(user));
		return result;
	}

	private JsonObject findUser(String key, String value) {
		for (JsonObject u : users)
			if (u.has(key) && value != null && u.get(key).getAsString().equalsIgnoreCase(value))
				return u;
		return null;
	}

	private static JsonObject userJson(JsonObject user) {
		JsonObject json = new JsonObject();
		json.add("id", user.get("id"));
		json.add("email", user.get("email"));
		json.add("first_name", user.get("first_name"));
		json.add("last_name", user.get("last_name"));
		json.addProperty("fb_id", user.has("fb_id") ? user.get("fb_id").getAsString() : "");
		return json;
	}

	private static String userName(JsonObject user) {
		return user.get("first_name").getAsString() + " " + user.get("last_name").getAsString().charAt(0) + ".";
	}

	/** All teams by name, or those whose name holds "search"; paged by "page" and "limit" (20). */
	private JsonElement teams(Map<String, String> p, String base) {
		String search = p.containsKey("search") ? p.get("search").toLowerCase() : "";
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject t : teams.values())
			if ((t.get("name").getAsString() + " " + t.get("short_name").getAsString()).toLowerCase().contains(search))
				list.add(t);
		Collections.sort(list, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				return a.get("name").getAsString().compareToIgnoreCase(b.get("name").getAsString());
			}
		});
		int limit = intParam(p, "limit", 20);
		JsonArray result = new JsonArray();
		for (int i = intParam(p, "page", 0) * limit; i < list.size() && result.size() < limit; i++)
			result.add(teamJson(list.get(i).get("id").getAsInt(), base));
		return result;
	}

	private JsonObject teamJson(int id, String base) {
		JsonObject team = teams.get(id);
		JsonObject json = new JsonObject();
		json.addProperty("id", id);
		json.add("name", team.get("name"));
		json.add("short_name", team.get("short_name"));
		json.addProperty("url_logo", base + "/logos/" + id + ".png");
		json.addProperty("url_cover", base + "/logos/" + id + ".png");
		return json;
	}

	/** The "limit" places nearest "lat", "lng" (10), with their distance in km. */
	private JsonElement places(Map<String, String> p) {
		if (!p.containsKey("lat") || !p.containsKey("lng"))
			throw new ApiError(400, "Your location is not known yet");
		final double lat = Double.parseDouble(p.get("lat"));
		final double lng = Double.parseDouble(p.get("lng"));
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : data.getAsJsonArray("places")) {
			JsonObject place = e.getAsJsonObject().deepCopy();
			double dLat = Math.toRadians(place.get("lat").getAsDouble() - lat);
			double dLng = Math.toRadians(place.get("lng").getAsDouble() - lng);
			double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat))
					* Math.cos(Math.toRadians(place.get("lat").getAsDouble())) * Math.pow(Math.sin(dLng / 2), 2);
			place.addProperty("distance", Math.round(12742 * Math.asin(Math.sqrt(a)) * 10) / 10.0);
			list.add(place);
		}
		Collections.sort(list, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				return Double.compare(a.get("distance").getAsDouble(), b.get("distance").getAsDouble());
			}
		});
		JsonArray result = new JsonArray();
		for (int i = 0; i < list.size() && i < intParam(p, "limit", 10); i++)
			result.add(list.get(i));
		return result;
	}

	private long start(JsonObject game) {
		return loadTime + game.get("start_in_minutes").getAsLong() * 60 * 1000;
	}

	private boolean ended(JsonObject game) {
		return System.currentTimeMillis() >= start(game) + GAME_MILLIS;
	}

	private JsonObject gameById(int id) {
		for (JsonObject g : games)
			if (g.get("id").getAsInt() == id)
				return g;
		return null;
	}

	/** All games by start time, soonest first (order 1) or latest first (order -1). */
	private List<JsonObject> gamesByStart(final int order) {
		List<JsonObject> list = new ArrayList<JsonObject>(games);
		Collections.sort(list, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				return order * Long.compare(start(a), start(b));
			}
		});
		return list;
	}

	private JsonArray gameList(List<JsonObject> list, int offset, int limit, String base) {
		JsonArray result = new JsonArray();
		for (int i = offset; i < list.size() && i < offset + limit; i++)
			result.add(gameJson(list.get(i), base));
		return result;
	}

	/** A game in the keys GameItem and ListGameItem read, with times at +02:00. */
	private JsonObject gameJson(JsonObject game, String base) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("GMT+02:00"));
		String date = format.format(new Date(start(game)));
		boolean started = System.currentTimeMillis() >= start(game);
		String ended = ended(game) ? "1" : "0";
		JsonArray score = game.has("score") && started ? game.getAsJsonArray("score") : null;
		JsonObject json = new JsonObject();
		json.add("id", game.get("id"));
		json.add("competition_id", game.get("championship"));
		json.add("place_overview", teams.get(game.get("team_a").getAsInt()).get("stadium"));
		json.addProperty("date_match", date);
		json.addProperty("game_date", date);
		json.addProperty("isFinished", ended);
		json.addProperty("isfinished", ended);
		json.addProperty("gamestarted", started ? 1 : 0);
		json.addProperty("score_teamA", score != null ? score.get(0).getAsInt() : 0);
		json.addProperty("score_teamB", score != null ? score.get(1).getAsInt() : 0);
		json.add("team_A", teamJson(game.get("team_a").getAsInt(), base));
		json.add("team_B", teamJson(game.get("team_b").getAsInt(), base));
		return json;
	}

	private static JsonObject pictureJson(Picture picture, String base) {
		JsonObject json = new JsonObject();
		json.addProperty("id", picture.id);
		json.addProperty("url", base + "/images/" + picture.id + (picture.type.contains("png") ? ".png" : ".jpg"));
		json.addProperty("user_name", picture.userName);
		return json;
	}

	private static String required(Map<String, String> p, String key) {
		String value = p.get(key);
		if (value == null || value.trim().length() == 0)
			throw new ApiError(400, "Please check the fields");
		return value.trim();
	}

	private static int intParam(Map<String, String> p, String key, int byDefault) {
		try {
			return p.containsKey(key) ? Math.max(0, Integer.parseInt(p.get(key))) : byDefault;
		} catch (NumberFormatException e) {
			throw new ApiError(400, "Bad " + key);
		}
	}

	private static void parse(String query, Map<String, String> p) throws IOException {
		if (query == null)
			return;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; )
			out.write(buffer, 0, n);
		return out.toByteArray();
	}
}
