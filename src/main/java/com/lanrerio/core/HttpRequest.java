/*
 * Singleton client for the app's REST server. Each public request names a notification and may
 * pass a Reply to send, which queues call on one worker thread. call builds the URL from apiRoot,
 * the access and session tokens and the params, retries once after a 401, and always returns a
 * JSONObject. post then moves to the main thread, runs the Reply only on success and notifies the
 * Observable's observers with the Bundle, so every Reply that fills the caches and public lists
 * runs on the main thread.
 */
package com.lanrerio.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.lanrerio.entity.ChampionshipItem;
import com.lanrerio.entity.GeolocPlaceItem;
import com.lanrerio.entity.ListGameItem;
import com.lanrerio.entity.TeamItem;
import com.lanrerio.entity.UploadItem;
import com.lanrerio.request.OAuthRequest;
import com.lanrerio.snapfan.R;
import com.lanrerio.snapfan.SnapfanApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Talks to the app's server. Calls run one at a time on a background thread; observers then get
 * a Bundle on the main thread whose "notif" names the call, with "success" and, on failure, the
 * server's "error_message". The shared lists are filled in place on the main thread just before.
 */
public class HttpRequest extends Observable {
	/**
	 * Sent as the limit parameter; GameCache compares a page's size with GAMES_PAGE to decide
	 * whether more games may exist.
	 */
	public static final int TEAMS_PAGE = 20;
	public static final int GAMES_PAGE = 15;
	private static HttpRequest instance;

	public List<String> sports = new ArrayList<String>();
	public List<String> countries = new ArrayList<String>();
	public List<ChampionshipItem> championships = new ArrayList<ChampionshipItem>();
	public List<TeamItem> currentSearchTeams = new ArrayList<TeamItem>();
	public List<TeamItem> welcomeTeams = new ArrayList<TeamItem>();
	public List<GeolocPlaceItem> places = new ArrayList<GeolocPlaceItem>();
	public TeamItem welcomeChoiceTeam;
	/**
	 * This class only ever clears it, when getMyGames succeeds.
	 */
	public boolean refreshingMyGames = false;
	/**
	 * Chooses the notification name that addTeamsToFollow sends; logout resets it.
	 */
	public boolean registerInProgress = false;

	private final List<ListGameItem> currentGames = new ArrayList<ListGameItem>();
	private final Map<String, List<TeamItem>> championshipTeams = new HashMap<String, List<TeamItem>>();
	private final GameCache toComeChampionship = new GameCache();
	private final GameCache pastChampionship = new GameCache();
	private final GameCache toComeTeam = new GameCache();
	private final GameCache pastTeam = new GameCache();
	/**
	 * A single worker thread, so requests run in the order they were queued and never overlap.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	public static synchronized HttpRequest getInstance() {
		if (instance == null)
			instance = new HttpRequest();
		return instance;
	}

	/**
	 * Work done on the main thread with a successful reply, before the observers are told.
	 */
	private interface Reply {
		/**
		 * A JSONException thrown here turns the notification into a failure with "Server error".
		 */
		void apply(JSONObject res) throws JSONException;
	}

	/**
	 * Pages of games per championship or team id. Page 0 replaces, later pages append.
	 */
	private static class GameCache {
		final Map<String, List<ListGameItem>> games = new HashMap<String, List<ListGameItem>>();
		final Map<String, Boolean> more = new HashMap<String, Boolean>();

		boolean has(String key) {
			// A key whose last load returned no games counts as not cached.
			return games.containsKey(key) && !games.get(key).isEmpty();
		}

		List<ListGameItem> get(String key) {
			// A missing key gives a new empty list that is not stored, so adding to it changes
			// nothing.
			return games.containsKey(key) ? games.get(key) : new ArrayList<ListGameItem>();
		}

		void clear(String key) {
			games.remove(key);
			more.remove(key);
		}

		boolean canLoadMore(String key) {
			return Boolean.TRUE.equals(more.get(key));
		}

		/**
		 * With GAMES_PAGE 15: page 0 with 15 games replaces the list and sets more to true; page 1
		 * with 4 games appends, giving 19, and sets more to false. A later page for an unknown key
		 * starts a new list.
		 */
		void put(String key, int page, JSONArray data) {
			if (page == 0 || !games.containsKey(key))
				games.put(key, new ArrayList<ListGameItem>());
			for (int i = 0; i < data.length(); i++)
				games.get(key).add(new ListGameItem(data.optJSONObject(i)));
			// A full page means the server may have more, even if the next page then comes back
			// empty.
			more.put(key, data.length() >= GAMES_PAGE);
		}
	}

	// Account

	public void signInEmail(String email, String password) {
		send("kSIGNIN_EMAIL", "POST", "/users/login.json", new Reply() {
			public void apply(JSONObject res) throws JSONException {
				setUser(res.getJSONObject("data"));
			}
		}, "email", email, "password", password);
	}

	public void signInFb(final String token, final String fbUserId) {
		send("kSIGNIN_FB", "POST", "/users/login_fb.json", new Reply() {
			public void apply(JSONObject res) throws JSONException {
				setUser(res.getJSONObject("data"));
				// The Facebook token and id are stored only after the server accepts the login,
				// since the Reply runs only on success.
				SnapfanUser.getInstance().setFbToken(token);
				SnapfanUser.getInstance().setFbUserId(fbUserId);
			}
		}, "fb_id", fbUserId, "fb_token", token);
	}

	public void register(String email, String password, String firstName, String lastName, boolean acceptPartnersOffers) {
		// The partners flag is sent as "1" or "0".
		send("kREGISTER", "POST", "/users/register.json", new Reply() {
			public void apply(JSONObject res) throws JSONException {
				setUser(res.getJSONObject("data"));
			}
		}, "email", email, "password", password, "first_name", firstName, "last_name", lastName,
				"accept_partners_offers", acceptPartnersOffers ? "1" : "0");
	}

	public void registerFb(final String fbId, final String token, String email, String firstName, String lastName, String city, String birthday) {
		send("kFBREGISTER", "POST", "/users/register_fb.json", new Reply() {
			public void apply(JSONObject res) throws JSONException {
				setUser(res.getJSONObject("data"));
				SnapfanUser.getInstance().setFbToken(token);
				SnapfanUser.getInstance().setFbUserId(fbId);
			}
		}, "fb_id", fbId, "fb_token", token, "email", email, "first_name", firstName, "last_name", lastName,
				"city", city, "birthday", birthday);
	}

	public void getUserInfos() {
		send("kUSER_INFOS", "GET", "/users/me.json", new Reply() {
			public void apply(JSONObject res) throws JSONException {
				setUserFields(res.getJSONObject("data"));
			}
		});
	}

	public void resetPassword(String email) {
		send("kRESET_PASSWORD", "POST", "/users/reset_password.json", null, "email", email);
	}

	public void editAccount(String email, String password, String firstName, String lastName) {
		send("kEDIT_ACCOUNT", "POST", "/users/edit.json", null, "email", email, "password", password,
				"first_name", firstName, "last_name", lastName);
	}

	/**
	 * Signs out at once on the device; the server session is ended in the background.
	 */
	public void logout() {
		// Read before the user is cleared, so the logout call can still name the session it ends.
		String session = SnapfanUser.getInstance().getSessionToken();
		SnapfanUser.getInstance().cleanUser();
		SnapfanUser.getInstance().save(SnapfanApplication.getAppContext());
		currentGames.clear();
		welcomeChoiceTeam = null;
		registerInProgress = false;
		// Queued behind any call already running; its result still reaches the observers as
		// kLOGOUT.
		send("kLOGOUT", "POST", "/users/logout.json", null, "session_token", session);
	}

	/**
	 * Reads a reply's "data" holding "session_token" and "user".
	 */
	private void setUser(JSONObject data) throws JSONException {
		SnapfanUser.getInstance().setSessionToken(data.getString("session_token"));
		setUserFields(data.getJSONObject("user"));
	}

	private void setUserFields(JSONObject user) throws JSONException {
		SnapfanUser u = SnapfanUser.getInstance();
		u.setEmail(user.getString("email"));
		u.setFirstName(user.getString("first_name"));
		u.setLastName(user.getString("last_name"));
		// optString gives "" for a missing fb_id, so an account without Facebook leaves the stored
		// id unchanged.
		if (user.optString("fb_id").length() > 0)
			u.setFbUserId(user.getString("fb_id"));
	}

	// Teams

	public void getSupportedTeams() {
		send("kSUPPORTED_TEAMS", "GET", "/users/teams.json", new Reply() {
			public void apply(JSONObject res) throws JSONException {
				List<TeamItem> teams = SnapfanUser.getInstance().getTeams();
				// Refilled in place rather than replaced, so views holding this list see the new
				// teams; SnapfanUser is then saved.
				teams.clear();
				teams.addAll(teams(res.getJSONArray("data")));
				SnapfanUser.getInstance().save(SnapfanApplication.getAppContext());
			}
		});
	}

	public void addTeamsToFollow(String[] teamIds) {
		StringBuilder ids = new StringBuilder();
		for (String id : teamIds)
			ids.append(ids.length() > 0 ? "," : "").append(id);
		// The notification name tells the observers whether this follow is part of registration.
		send(registerInProgress ? "kADD_TEAMS_TO_SUPPORT_REGISTER" : "kADD_TEAMS_TO_SUPPORT", "POST",
				"/users/teams/follow.json", null, "team_ids", ids.toString());
	}

	public void addTeamToFollow(int teamId) {
		addTeamsToFollow(new String[] {"" + teamId});
	}

	public void unFollowTeam(int teamId) {
		send("kREMOVE_TEAMS_TO_SUPPORT", "POST", "/users/teams/unfollow.json", null, "team_id", "" + teamId);
	}

	/**
	 * Runs on the caller's thread. An empty list when the call fails.
	 */
	public List<TeamItem> searchSyncTeams(String search) {
		// Makes the network call inline on the caller's thread, outside the executor queue, and no
		// observer is told.
		JSONObject res = call("GET", "/teams.json", null, "search", search);
		JSONArray data = res.optJSONArray("data");
		return data != null ? teams(data) : new ArrayList<TeamItem>();
	}

	public void getWelcomeTeams(final int page) {
		send("kWELCOME_TEAMS", "GET", "/teams.json", new Reply() {
			public void apply(JSONObject res) throws JSONException {
				// Page 0 restarts the list and later pages append; the single worker thread keeps
				// pages in the order they were requested.
				if (page == 0)
					welcomeTeams.clear();
				welcomeTeams.addAll(teams(res.getJSONArray("data")));
			}
		}, "page", "" + page, "limit", "" + TEAMS_PAGE);
	}

	public void searchTeam(String search) {
		send("kWELCOME_SEARCH_TEAMS", "GET", "/teams.json", new Reply() {
			public void apply(JSONObject res) throws JSONException {
				// A search always replaces the whole list, which TeamAdapter's pass-through filter
				// then shows.
				welcomeTeams.clear();
				welcomeTeams.addAll(teams(res.getJSONArray("data")));
			}
		}, "search", search);
	}

	public void getTeamForChampionship(final int championshipId) {
		send("kCHAMPIONSHIP_TEAMS", "GET", "/championships/" + championshipId + "/teams.json", new Reply() {
			public void apply(JSONObject res) throws JSONException {
				// Keyed by the id as text, matching the String ids of the lookup methods. An empty
				// result is still stored, so hasTeamCacheForChampionship is true even for a
				// championship with no teams.
				championshipTeams.put("" + championshipId, teams(res.getJSONArray("data")));
			}
		});
	}

	public boolean hasTeamCacheForChampionship(String id) {
		return championshipTeams.containsKey(id);
	}

	public List<TeamItem> getTeamCacheForChampionship(String id) {
		return championshipTeams.containsKey(id) ? championshipTeams.get(id) : new ArrayList<TeamItem>();
	}

	private static List<TeamItem> teams(JSONArray data) {
		List<TeamItem> teams = new ArrayList<TeamItem>();
		for (int i = 0; i < data.length(); i++)
			teams.add(new TeamItem(data.optJSONObject(i)));
		return teams;
	}

	// Games and reference lists

	public List<ListGameItem> getCurrentGames() {
		return currentGames;
	}

	public void getMyGames() {
		send("kMY_GAMES", "GET", "/users/games.json", new Reply() {
			public void apply(JSONObject res) throws JSONException {
				JSONArray data = res.getJSONArray("data");
				currentGames.clear();
				for (int i = 0; i < data.length(); i++)
					currentGames.add(new ListGameItem(data.getJSONObject(i)));
				// Cleared only on success, so after a failed refresh the flag stays as it was.
				refreshingMyGames = false;
			}
		});
	}

	public void getFirstGame() {
		send("kFIRST_GAME", "GET", "/users/next_game.json", new Reply() {
			public void apply(JSONObject res) throws JSONException {
				// The first game is no prediction and has no place chosen yet.
				CurrentGameInfo.getInstance().setPlace(null);
				CurrentGameInfo.getInstance().setPronosticMode(false);
				CurrentGameInfo.getInstance().setCurrentGameInfos(new ListGameItem(res.getJSONObject("data")));
			}
		});
	}

	public void getSportList() {
		send("kSPORT_LIST", "GET", "/sports.json", new Reply() {
			public void apply(JSONObject res) throws JSONException {
				fillStrings(sports, res.getJSONArray("data"));
			}
		});
	}

	public void getCountries() {
		send("kGET_COUNTRIES", "GET", "/countries.json", new Reply() {
			public void apply(JSONObject res) throws JSONException {
				fillStrings(countries, res.getJSONArray("data"));
			}
		});
	}

	/**
	 * Cleared and refilled in place, so adapters built on sports or countries keep the same list.
	 */
	private static void fillStrings(List<String> list, JSONArray data) throws JSONException {
		list.clear();
		for (int i = 0; i < data.length(); i++)
			list.add(data.getString(i));
	}

	public void getChampionshipList() {
		send("kCHAMPIONSHIP_LIST", "GET", "/championships.json", new Reply() {
			public void apply(JSONObject res) throws JSONException {
				JSONArray data = res.getJSONArray("data");
				championships.clear();
				for (int i = 0; i < data.length(); i++)
					championships.add(new ChampionshipItem(data.getJSONObject(i)));
			}
		});
	}

	public void getPlannedGames(int championshipId) {
		getPlannedGames(championshipId, 0);
	}

	public void getPlannedGames(int championshipId, int page) {
		// All four game lists share getGames and differ only in cache, path prefix and type. For
		// example, championship 12, page 2 requests /championships/12/games.json with type
		// planned, page 2 and limit 15.
		getGames("kPLANNED_GAMES", toComeChampionship, "/championships/", championshipId, "planned", page);
	}

	public void getPastGames(int championshipId) {
		getPastGames(championshipId, 0);
	}

	public void getPastGames(int championshipId, int page) {
		getGames("kPAST_GAMES", pastChampionship, "/championships/", championshipId, "past", page);
	}

	public void getPlannedGamesForTeam(TeamItem team) {
		getPlannedGamesForTeam(team, 0);
	}

	public void getPlannedGamesForTeam(TeamItem team, int page) {
		getGames("kPLANNED_GAMES_TEAM", toComeTeam, "/teams/", team.getId(), "planned", page);
	}

	public void getPastGamesForTeam(TeamItem team) {
		getPastGamesForTeam(team, 0);
	}

	public void getPastGamesForTeam(TeamItem team, int page) {
		getGames("kPAST_GAMES_TEAM", pastTeam, "/teams/", team.getId(), "past", page);
	}

	private void getGames(String notif, final GameCache cache, String path, final int id, String type, final int page) {
		send(notif, "GET", path + id + "/games.json", new Reply() {
			public void apply(JSONObject res) throws JSONException {
				// id and page are captured when the request is queued, so each reply lands in the
				// cache slot of the page it asked for.
				cache.put("" + id, page, res.getJSONArray("data"));
			}
		}, "type", type, "page", "" + page, "limit", "" + GAMES_PAGE);
	}

	public boolean hasToComeGameCacheForChampionship(String id) {
		return toComeChampionship.has(id);
	}

	public List<ListGameItem> getToComeCacheForChampionship(String id) {
		return toComeChampionship.get(id);
	}

	public void clearComeCacheForChampionship(String id) {
		toComeChampionship.clear(id);
	}

	public boolean canLoadMoreToCome(String id) {
		return toComeChampionship.canLoadMore(id);
	}

	public boolean hasPastGameCacheForChampionship(String id) {
		return pastChampionship.has(id);
	}

	public List<ListGameItem> getPastGameCacheForChampionship(String id) {
		return pastChampionship.get(id);
	}

	public void clearPastGameForCHampionship(String id) {
		pastChampionship.clear(id);
	}

	public boolean canLoadMorePast(String id) {
		return pastChampionship.canLoadMore(id);
	}

	public boolean hasToComeGameCacheForTeam(String id) {
		return toComeTeam.has(id);
	}

	public List<ListGameItem> getToComeCacheForTeam(String id) {
		return toComeTeam.get(id);
	}

	public boolean canLoadMoreTeamToCome(String id) {
		return toComeTeam.canLoadMore(id);
	}

	public boolean hasPastGameCacheForTeam(String id) {
		return pastTeam.has(id);
	}

	public List<ListGameItem> getPastGameCacheForTeam(String id) {
		return pastTeam.get(id);
	}

	public boolean canLoadMorePastTeam(String id) {
		return pastTeam.canLoadMore(id);
	}

	/**
	 * The device language as the server numbers it: en 1, fr 2, es 3, de 4, it 5, pt 6 (1 for
	 * any other).
	 */
	public int getLanguageId() {
		int index = Arrays.asList("en", "fr", "es", "de", "it", "pt").indexOf(Locale.getDefault().getLanguage());
		// indexOf gives -1 for a language not in the list, which max lifts to 0. For example "de"
		// is index 3, giving 4, and "ja" gives 1.
		return Math.max(index, 0) + 1;
	}

	// Events raised by the screens

	public void notifyMyGameTouched(int index) {
		Bundle b = bundle("kMYGAMETOUCHED");
		b.putInt("index", index);
		// No request is made: the event goes straight to the observers on the main thread, with no
		// success key and no Reply.
		post(b, null, null);
	}

	public void notifyMyTeamTouched(int teamId) {
		Bundle b = bundle("kMYTEAMTOUCHED");
		b.putInt("teamId", teamId);
		post(b, null, null);
	}

	public void notifyUpdateCurrentGameInfos(boolean hideMenu) {
		Bundle b = bundle("kUPDATE_CURRENT_GAME_INFOS");
		b.putBoolean("hideMenu", hideMenu);
		post(b, null, null);
	}

	public void notifyUpdateUserInfos() {
		post(bundle("kUPDATE_USER_INFOS_UI"), null, null);
	}

	public void notifyShowRegisterForm() {
		post(bundle("kREGISTER_FORM"), null, null);
	}

	public void notifyPlayMenuAnim() {
		post(bundle("kPLAY_MENU_ANIM"), null, null);
	}

	/**
	 * Loads the places near the device's last known location (GPS, else network) into places.
	 */
	public void notifyGetUserLocation() {
		// Runs on the request thread, so it waits behind any call already queued.
		executor.execute(new Runnable() {
			public void run() {
				Location location = null;
				try {
					LocationManager lm = (LocationManager) SnapfanApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
					location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					if (location == null)
						location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
				JSONObject res;
				if (location == null)
					res = failure("Your location is not known yet");
				else
					res = call("GET", "/places.json", null, "lat", "" + location.getLatitude(), "lng", "" + location.getLongitude());
				post(result("kGET_USER_PLACE", res), res, new Reply() {
					public void apply(JSONObject res) throws JSONException {
						JSONArray data = res.getJSONArray("data");
						places.clear();
						for (int i = 0; i < data.length(); i++)
							places.add(new GeolocPlaceItem(data.getJSONObject(i)));
					}
				});
			}
		});
	}

	public void notifyUpload(String id) {
		notifyUpload(id, false);
	}

	/**
	 * Uploads the library item's composed picture with its game, skin and filter, marks it
	 * uploaded and tells the notification bar. showProgress also shows the upload while it runs.
	 */
	public void notifyUpload(String id, boolean showProgress) {
		final UploadItem item = ImageLibrary.getInstance().getItem(id);
		if (item == null)
			return;
		// Derived from the item id, so the result notification replaces the progress one for the
		// same picture.
		final int notificationId = id.hashCode();
		if (showProgress)
			showNotification(notificationId, android.R.drawable.stat_sys_upload, "Uploading your photo");
		executor.execute(new Runnable() {
			public void run() {
				// A picture without game info is posted to game id -1.
				int gameId = item.getGameInfo() != null ? item.getGameInfo().getGameId() : -1;
				JSONObject res = call("POST", "/games/images/" + gameId + ".json", new File(item.getComposedImagePath()),
						"skin", "" + item.getSkinIndex(), "filter", "" + item.getFilter());
				final Bundle b = result("kUPLOAD", res);
				post(b, res, new Reply() {
					public void apply(JSONObject res) throws JSONException {
						item.setUploaded(true);
						ImageLibrary.getInstance().save(SnapfanApplication.getAppContext());
					}
				});
				// Queued on the main thread after post's own runnable, so the notification
				// reflects the final success flag, including a Reply that failed to parse.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						showNotification(notificationId, android.R.drawable.stat_sys_upload_done,
								b.getBoolean("success") ? "Your photo has been uploaded" : b.getString("error_message"));
					}
				});
			}
		});
	}

	private void showNotification(int id, int icon, String text) {
		Context context = SnapfanApplication.getAppContext();
		Notification notification = new Notification.Builder(context).setSmallIcon(icon)
				.setContentTitle(context.getString(R.string.app_name)).setContentText(text).setAutoCancel(true).build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
	}

	// Plumbing

	private static Bundle bundle(String notif) {
		Bundle b = new Bundle();
		b.putString("notif", notif);
		return b;
	}

	private static Bundle result(String notif, JSONObject res) {
		Bundle b = bundle(notif);
		// optBoolean gives false when success is missing, so a reply without it counts as a
		// failure.
		b.putBoolean("success", res.optBoolean("success"));
		if (!res.optBoolean("success")) {
			// The server's message when there is one, else "Server error"; already_registered is
			// copied only when the server sent it.
			b.putString("error_message", res.optString("error_message", "Server error"));
			if (res.has("already_registered"))
				b.putBoolean("already_registered", res.optBoolean("already_registered"));
		}
		return b;
	}

	private static JSONObject failure(String message) {
		// Shaped like a failed server reply, so result and post treat local failures the same way.
		JSONObject res = new JSONObject();
		try {
			res.put("success", false);
			res.put("error_message", message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Calls the server in the background, then tells the observers.
	 */
	private void send(final String notif, final String method, final String path, final Reply reply, final String... params) {
		executor.execute(new Runnable() {
			public void run() {
				JSONObject res = call(method, path, null, params);
				post(result(notif, res), res, reply);
			}
		});
	}

	/**
	 * On the main thread: applies a successful reply, then notifies the observers with b.
	 */
	private void post(final Bundle b, final JSONObject res, final Reply reply) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				// Observers are told even on failure and read the outcome from b's success flag.
				if (reply != null && b.getBoolean("success")) {
					try {
						reply.apply(res);
					} catch (JSONException e) {
						e.printStackTrace();
						// A reply that doesn't parse is reported as failed, even though the server
						// said success.
						b.putBoolean("success", false);
						b.putString("error_message", "Server error");
					}
				}
				// Needed before every notification: Observable notifies only after setChanged and
				// clears the flag while notifying.
				setChanged();
				notifyObservers(b);
			}
		});
	}

	/**
	 * One server call with the access token and, when signed in, the session token. params are
	 * name/value pairs (null values left out), sent in the body of a POST unless file is the
	 * body. A 401 gets a new access token and one retry. Never throws: a failure is a reply with
	 * "error_message".
	 */
	private JSONObject call(String method, String path, File file, String... params) {
		for (int attempt = 0; ; attempt++) {
			try {
				// The access token is read again on each attempt, so the retry after refreshToken
				// sends the new token.
				StringBuilder query = new StringBuilder("access_token=" + encode(OAuth.getInstance().getoAuthToken()));
				String session = SnapfanUser.getInstance().getSessionToken();
				if (session != null)
					query.append("&session_token=").append(encode(session));
				StringBuilder form = new StringBuilder();
				// Params are read two at a time; an odd trailing name has no value and is dropped.
				for (int i = 0; i + 1 < params.length; i += 2) {
					if (params[i + 1] == null)
						continue;
					// GET requests and file uploads carry every param in the query; other POSTs
					// put them in the form body. For example, ("page","2","limit","15") on a GET
					// appends &page=2&limit=15 to the query.
					StringBuilder target = method.equals("GET") || file != null ? query : form;
					target.append(target.length() > 0 ? "&" : "").append(encode(params[i])).append('=').append(encode(params[i + 1]));
				}
				// The query always starts with the access token, so it is never empty.
				HttpURLConnection c = (HttpURLConnection) new URL(Constant.apiRoot() + path + "?" + query).openConnection();
				c.setRequestMethod(method);
				if (method.equals("POST")) {
					c.setDoOutput(true);
					// A file body is sent as raw JPEG bytes; its params have already gone into the
					// query.
					c.setRequestProperty("Content-Type", file != null ? "image/jpeg" : "application/x-www-form-urlencoded");
					OutputStream out = c.getOutputStream();
					if (file != null)
						copy(new FileInputStream(file), out);
					else
						out.write(form.toString().getBytes("UTF-8"));
					out.close();
				}
				int code = c.getResponseCode();
				// Only the first attempt may retry, and only after a new token was obtained; a
				// second 401 falls through and its error body is parsed.
				if (code == 401 && attempt == 0 && refreshToken())
					continue;
				// For error codes the body comes from the error stream, and it is still parsed as
				// JSON so its error_message can be read.
				InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				copy(in, body);
				return new JSONObject(body.toString("UTF-8"));
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception, including a body that is not JSON, becomes the same
				// connection-failure reply.
				return failure("Check your internet connection");
			}
		}
	}

	/**
	 * Asks the server for a new access token as OAuthRequest does, with its Authorization header.
	 */
	private boolean refreshToken() {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(Constant.apiRoot() + "/get_token.json").openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			// Only OAuthRequest's Authorization header is used; the request itself is built here.
			c.setRequestProperty("Authorization", new OAuthRequest(null, null).getHeaders().get("Authorization"));
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = c.getOutputStream();
			out.write("grant_type=client_credentials".getBytes("UTF-8"));
			out.close();
			if (c.getResponseCode() != 200)
				return false;
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			copy(c.getInputStream(), body);
			// The new token is stored and saved, so later calls use it.
			OAuth.getInstance().setoAuthToken(new JSONObject(body.toString("UTF-8")).getJSONObject("data").getString("access_token"));
			OAuth.getInstance().save(SnapfanApplication.getAppContext());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private static String encode(String s) throws java.io.UnsupportedEncodingException {
		// A null value is encoded as the text "null"; params with null values are skipped before
		// they get here, but a null token is not.
		return URLEncoder.encode(String.valueOf(s), "UTF-8");
	}

	private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
		byte[] buffer = new byte[8192];
		// Reads until the end of the stream; the input is closed here and the output is left open
		// for the caller.
		for (int n; (n = in.read(buffer)) > 0; )
			out.write(buffer, 0, n);
		in.close();
	}
}
