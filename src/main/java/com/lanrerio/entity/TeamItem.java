/*
 * One team with id, full and short names, and logo and cover URLs, built from JSON, from explicit
 * values or empty. getName shortens long names, while toString keeps the full name.
 */
package com.lanrerio.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TeamItem implements Serializable {	
	private static final long serialVersionUID = -8280641239485302250L;
	protected int id;
	protected String name;
	protected String logoUrl;
	protected String shortName;
	protected String urlCover;
	
	/**
	 * urlCover stays null here, while the value-based constructors set it to an empty string.
	 */
	public TeamItem() {
		this.name = "";
		this.shortName = "";
		this.logoUrl = "";		
	}
	
	@Override
	public String toString() {		
		return name;
	}
	
	/**
	 * All five keys are required; the first missing one leaves it and every later field null.
	 */
	public TeamItem(JSONObject item) {
		try {
			this.id = item.getInt("id");
			this.name = item.getString("name");
			this.logoUrl = item.getString("url_logo");
			this.shortName = item.getString("short_name");
			this.urlCover = item.getString("url_cover");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}	
	}
	
	public TeamItem(int id, String name, String url) {
		this.id = id;
		this.name = name;
		this.logoUrl = url;	
		this.shortName = "";
		this.urlCover = "";
	}
	
	public TeamItem(int id, String name, String url, String shortName) {
		this.id = id;
		this.name = name;
		this.logoUrl = url;	
		this.shortName = shortName;
		this.urlCover = "";
	}
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Names longer than 13 characters are swapped for shortName when that has at least two
	 * characters: a 20-character name with shortName "ABC" returns "ABC", but with a one-letter
	 * shortName the full name comes back.
	 */
	public String getName() {
		
		if(name != null && name.length() > 13)
			if(shortName != null && shortName.length() > 1)
				return shortName;
		
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getUrlCover() {
		return urlCover;
	}

	public void setUrlCover(String urlCover) {
		this.urlCover = urlCover;
	}
	
}
