/*
 * Turns one JSON object from the server, or known values, into a read-only place id and name; a
 * parse failure is only logged, so the object is always built.
 */
package com.lanrerio.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A place near the user where a picture can be said to be taken.
 */
public class GeolocPlaceItem implements Serializable {
	private static final long serialVersionUID = -5514927880432769105L;
	private int id;
	private String name;

	/**
	 * A missing key stops parsing: a missing "id" leaves id 0 and name null.
	 */
	public GeolocPlaceItem(JSONObject item) {
		try {
			this.id = item.getInt("id");
			this.name = item.getString("name");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a place from values already at hand, with no JSON parsing.
	 */
	public GeolocPlaceItem(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
