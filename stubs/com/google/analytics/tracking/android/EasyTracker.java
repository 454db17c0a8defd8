/*
 * Stand-in for Google Analytics v3's EasyTracker (com.google.analytics.tracking.android), which no
 * registry serves. Analytics is an outside service: this tracker sends nothing and keeps every hit
 * it is given in hits, so a test can read what the app would have reported.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EasyTracker {

	private static EasyTracker sInstance;

	/**
	 * Every hit sent, oldest first: the fields set so far merged with the hit's own parameters.
	 */
	public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

	private final Map<String, String> mFields = new HashMap<String, String>();

	/**
	 * The context is ignored here; the real EasyTracker reads its analytics.xml settings through
	 * it.
	 */
	public static synchronized EasyTracker getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new EasyTracker();
		}
		return sInstance;
	}

	/**
	 * The field (e.g. Fields.SCREEN_NAME) goes with every later hit.
	 */
	public synchronized void set(String key, String value) {
		mFields.put(key, value);
	}

	public synchronized void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(mFields);
		hit.putAll(params);
		hits.add(hit);
	}
}
