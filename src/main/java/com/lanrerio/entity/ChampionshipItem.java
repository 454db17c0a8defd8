/*
 * Turns one JSON object from the server into a read-only championship id and name; a parse failure
 * is only logged, so the object is always built.
 */
package com.lanrerio.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A championship (competition) as the server lists it.
 */
public class ChampionshipItem implements Serializable {
	private static final long serialVersionUID = 2745315907364519027L;
	private int id;
	private String name;

	/**
	 * A missing key stops parsing: a missing "id" leaves id 0 and name null.
	 */
	public ChampionshipItem(JSONObject item) {
		try {
			// id is read first, so a bad name still keeps the id.
			this.id = item.getInt("id");
			this.name = item.getString("name");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
