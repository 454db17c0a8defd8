/*
 * Keeps the server's access token in memory and in private preferences. init(Context) reads it
 * once at start, setoAuthToken changes only memory, and save(Context) writes it back.
 */
package com.lanrerio.core;

import android.content.Context;

/**
 * Holds the access token the server gives to the app, kept in the app's private preferences.
 */
public class OAuth {
	private static final String PREFS = "oauth";
	private static final String KEY = "access_token";
	private static OAuth instance;
	/**
	 * volatile so that a token set on one thread is seen by readers on other threads.
	 */
	private volatile String oAuthToken;

	public static synchronized OAuth getInstance() {
		if (instance == null)
			instance = new OAuth();
		return instance;
	}

	/**
	 * Loads the stored token. Returns false when none was stored.
	 */
	public boolean init(Context context) {
		oAuthToken = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null);
		return oAuthToken != null;
	}

	public String getoAuthToken() {
		return oAuthToken;
	}

	public void setoAuthToken(String oAuthToken) {
		this.oAuthToken = oAuthToken;
	}

	public void save(Context context) {
		// commit() writes synchronously; a null token removes the key, so a later init returns
		// false.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, oAuthToken).commit();
	}
}
