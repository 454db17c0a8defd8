/*
 * A read-only photo record filled in by Gson.
 */
package com.lanrerio.entity;

import java.io.Serializable;

/**
 * One photo of a game, as Gson reads it from the server's "items".
 */
public class ImageItemEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	int id;
	String url;
	/**
	 * Named as its JSON key, since Gson matches fields by name; a renamed field would stay null.
	 */
	String user_name;

	public int getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	public String getUserName() {
		return user_name;
	}
}
