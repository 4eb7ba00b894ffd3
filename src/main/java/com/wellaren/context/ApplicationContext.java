/*
 * At startup this sets up, in order, the image library, then the theme colours and forum server
 * URLs read from the metadata asset, then the preferences file named "forum", then the account
 * store. Other code reads all of these through the public fields. A failure while reading or
 * parsing the asset is only logged, so the app still starts. Fields not yet read keep their
 * defaults, and forum URLs read before the failure are kept.
 */
package com.wellaren.context;

import android.app.Application;
import android.content.SharedPreferences;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.wellaren.entity.forum.ForumData;
import com.wellaren.helper.ErrorLogger;
import com.wellaren.manager.AccountStore;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * The application: its metadata read from assets/metadata.json, its saved preferences and the
 * store of forum accounts.
 */
public class ApplicationContext extends Application {
	public Metadata metadata;
	public Preferences preferences;
	public AccountStore accountStore;

	@Override
	public void onCreate() {
		super.onCreate();
		Fresco.initialize(this);
		metadata = new Metadata();
		try (InputStream in = getAssets().open("metadata.json")) {
			// The \A delimiter makes next() return the whole stream as one token. An empty asset
			// throws here and is caught below.
			JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			JSONObject theme = json.getJSONObject("theme");
			metadata.theme.PrimaryBgColor = theme.getString("PrimaryBgColor");
			metadata.theme.ActionBarBgColor = theme.getString("ActionBarBgColor");
			JSONArray forums = json.getJSONArray("forums");
			for (int i = 0; i < forums.length(); i++) {
				// A later duplicate id replaces the earlier URL but keeps its first place in the
				// LinkedHashMap order, which decides the module the launcher picks.
				metadata.forumUrls.put(forums.getJSONObject(i).getLong("id"), forums.getJSONObject(i).getString("url"));
			}
		} catch (Exception ex) { ErrorLogger.log(ex); }
		// This is built after the try, so it exists even when the metadata fails to load.
		preferences = new Preferences(getSharedPreferences("forum", MODE_PRIVATE));
		// The store reads metadata.forumUrls on each request rather than copying it now, so URLs
		// changed later take effect on the next call.
		accountStore = new AccountStore(this);
	}

	public static final class Metadata {
		public final Theme theme = new Theme();
		// Server URL of each forum module, by module id, in the order of the metadata.
		public final Map<Long, String> forumUrls = new LinkedHashMap<Long, String>();
	}

	public static final class Theme {
		/**
		 * The empty defaults stay when the asset fails before its theme is read.
		 */
		public String PrimaryBgColor = "";
		public String ActionBarBgColor = "";
	}

	/** The forum session saved per module. */
	public static final class Preferences {
		private final SharedPreferences prefs;

		Preferences(SharedPreferences prefs) {
			this.prefs = prefs;
		}

		public String getForumToken(ForumData forum) {
			// Keys are per module, e.g. module 1 uses forum_token_1. This gives null when nothing
			// was saved.
			return prefs.getString("forum_token_" + forum.moduleId, null);
		}

		public String getForumSecret(ForumData forum) {
			return prefs.getString("forum_secret_" + forum.moduleId, null);
		}

		public void setForumToken(ForumData forum, String token) {
			// commit writes before returning. Passing a null token removes the key, so the getter
			// then gives null again.
			prefs.edit().putString("forum_token_" + forum.moduleId, token).commit();
		}

		public void setForumSecret(ForumData forum, String secret) {
			prefs.edit().putString("forum_secret_" + forum.moduleId, secret).commit();
		}
	}
}
