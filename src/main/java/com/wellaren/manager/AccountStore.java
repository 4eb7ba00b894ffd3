/*
 * Keeps one ForumData per module id and fills it through blocking HTTP calls to the module's
 * server URL from the app metadata. Each call goes through request, which adds the session headers
 * only when both token and secret are set. On a refused reply, loadConfig throws and loadUser
 * clears the user. loadForumData keeps the old figures but records the server's message.
 * getForumStatistics then reads that cache without any network call.
 */
package com.wellaren.manager;

import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumData;
import com.wellaren.entity.forum.ForumStatistics;
import com.wellaren.helper.ErrorLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * Holds the data of each forum module and loads it from the module's forum server, which answers
 * in JSON. The session token and secret go with each request.
 */
public final class AccountStore {
	public static class ServiceResult<T> {
		public boolean success;
		public String message;
		public T data;
	}

	public String sessionToken;
	public String sessionSecret;
	private final ApplicationContext context;
	private final Map<Long, ForumData> forums = new HashMap<Long, ForumData>();
	// The server's message of its last refusal of the statistics, by module id.
	private final Map<Long, String> statisticsMessages = new HashMap<Long, String>();

	public AccountStore(ApplicationContext context) {
		this.context = context;
	}

	/**
	 * Synchronized, so two first calls for one id at the same moment create only one ForumData,
	 * which every later call shares.
	 */
	public synchronized ForumData getForum(long moduleId) {
		ForumData forum = forums.get(moduleId);
		if (forum == null) {
			forum = new ForumData(moduleId);
			forums.put(moduleId, forum);
		}
		return forum;
	}

	public boolean hasSession() {
		// Both parts are needed: with either one null, requests go without session headers.
		return sessionToken != null && sessionSecret != null;
	}

	public void setSession(String token, String secret) {
		sessionToken = token;
		sessionSecret = secret;
	}

	public void loadConfig(long moduleId) throws IOException, JSONException {
		ServiceResult<JSONObject> result = request(moduleId, "GET", "/config");
		// The exception carries the server's message, which may be null, and the earlier config
		// stays in place.
		if (!result.success) throw new IOException(result.message);
		ForumData.Config config = new ForumData.Config();
		// An absent flag stays null, which the ForumData checks read as false.
		config.guestPeople = result.data.optString("guestPeople", null);
		config.signUpEnabled = result.data.optString("signUpEnabled", null);
		config.guestSearch = result.data.optString("guestSearch", null);
		config.peopleRestricted = result.data.optString("peopleRestricted", null);
		config.messages = result.data.optString("messages", null);
		config.conversations = result.data.optString("conversations", null);
		getForum(moduleId).config = config;
	}

	/** Loads the user of the session; without a session the server knows, there is none. */
	public void loadUser(long moduleId) throws IOException, JSONException {
		ServiceResult<JSONObject> result = request(moduleId, "GET", "/user");
		ForumData.User user = null;
		// Any status of 400 or above, e.g. 401 for an unknown session, leaves user null and so
		// signs the module out locally. A success without userId throws before the user is
		// replaced.
		if (result.success) {
			user = new ForumData.User();
			user.userId = result.data.getString("userId");
			user.userName = result.data.optString("userName", null);
			user.avatarUrl = result.data.optString("avatarUrl", null);
		}
		getForum(moduleId).user = user;
	}

	/** Returns whether the server ended the session. */
	public boolean signOut(long moduleId) {
		try {
			// Network or parse failures are logged and count as the session not ended.
			return request(moduleId, "POST", "/signout").success;
		} catch (Exception ex) {
			ErrorLogger.log(ex);
			return false;
		}
	}

	public void loadForumData(long moduleId) throws IOException, JSONException {
		ServiceResult<JSONObject> result = request(moduleId, "GET", "/statistics");
		// Recorded before the success check, so a success without a message resets an earlier
		// refusal message to null.
		statisticsMessages.put(moduleId, result.message);
		// On refusal the earlier figures stay, so getForumStatistics may still report success with
		// old figures next to the new message.
		if (result.success) {
			ForumStatistics statistics = new ForumStatistics();
			statistics.totalThreads = figure(result.data, "totalThreads");
			statistics.totalPosts = figure(result.data, "totalPosts");
			statistics.totalMembers = figure(result.data, "totalMembers");
			statistics.activeMembers = figure(result.data, "activeMembers");
			statistics.totalOnline = figure(result.data, "totalOnline");
			statistics.guestOnline = figure(result.data, "guestOnline");
			getForum(moduleId).statistics = statistics;
		}
	}

	public ServiceResult<ForumStatistics> getForumStatistics(long moduleId) {
		ServiceResult<ForumStatistics> result = new ServiceResult<ForumStatistics>();
		result.data = getForum(moduleId).statistics;
		// Success means only that figures were loaded at some point, not that the last load
		// worked.
		result.success = result.data != null;
		result.message = statisticsMessages.get(moduleId);
		return result;
	}

	private static Long figure(JSONObject json, String name) throws JSONException {
		// A missing figure stays null rather than 0, e.g. a reply without guestOnline leaves that
		// field null.
		return json.has(name) ? json.getLong(name) : null;
	}

	private ServiceResult<JSONObject> request(long moduleId, String method, String path) throws IOException, JSONException {
		// A module id with no URL makes the string start with "null", which has no protocol, so
		// URL throws MalformedURLException, an IOException.
		HttpURLConnection connection = (HttpURLConnection) new URL(context.metadata.forumUrls.get(moduleId) + path).openConnection();
		try {
			connection.setRequestMethod(method);
			if (hasSession()) {
				connection.setRequestProperty("X-Forum-Token", sessionToken);
				connection.setRequestProperty("X-Forum-Secret", sessionSecret);
			}
			ServiceResult<JSONObject> result = new ServiceResult<JSONObject>();
			// Anything below 400 is success. For example, 401 and 403 are refusals whose body
			// comes from the error stream.
			result.success = connection.getResponseCode() < 400;
			InputStream in = result.success ? connection.getInputStream() : connection.getErrorStream();
			// Every reply body, refusals included, must be one JSON object, or JSONException is
			// thrown.
			result.data = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			result.message = result.data.optString("message", null);
			return result;
		} finally {
			// In finally, so the connection is released even when reading or parsing throws.
			connection.disconnect();
		}
	}
}
