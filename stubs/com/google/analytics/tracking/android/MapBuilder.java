/*
 * Stand-in for Google Analytics v3's MapBuilder (com.google.analytics.tracking.android), which no
 * registry serves: builds the parameters of one hit for EasyTracker.send.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {

	private final Map<String, String> mMap = new HashMap<String, String>();

	/**
	 * A screen view, under the screen name set on the tracker.
	 */
	public static MapBuilder createAppView() {
		return new MapBuilder().put("&t", "appview");
	}

	/**
	 * A user event; a null label or value is left out of the hit.
	 */
	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		return new MapBuilder().put("&t", "event").put("&ec", category).put("&ea", action).put("&el", label)
				.put("&ev", value == null ? null : value.toString());
	}

	public Map<String, String> build() {
		return new HashMap<String, String>(mMap);
	}

	private MapBuilder put(String key, String value) {
		if (value != null) {
			mMap.put(key, value);
		}
		return this;
	}
}
