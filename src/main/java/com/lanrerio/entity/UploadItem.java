/*
 * Describes one image to upload: original and composed image paths, the chosen filter and skin
 * indexes, the game info, an event type and id, and an uploaded flag. The id is set once in the
 * constructor and has no setter, so it stays the same for the item's lifetime, including after
 * serialization.
 */
package com.lanrerio.entity;

import com.lanrerio.core.CurrentGameInfo;
import com.lanrerio.util.Utils;

import java.io.Serializable;
import java.util.UUID;

public class UploadItem implements Serializable {
	private static final long serialVersionUID = -9014626084124328819L;

	/**
	 * Until set, an item counts as event type "match" with event id 0.
	 */
	private String eventType = "match";
	private int eventId = 0;
	private String originalImagePath;
	private String composedImagePath;
	/**
	 * filterIndex and skinIndex default to 0 until their setters are called.
	 */
	private int filterIndex;
	private int skinIndex;
	private CurrentGameInfo gameInfo;
	private String id;
	private boolean uploaded;
	
	/**
	 * id is the MD5 of a random UUID, so items created within the same second still get their own
	 * id. uploaded starts false.
	 */
	public UploadItem() {
		this.id = Utils.md5(UUID.randomUUID().toString());
		this.uploaded = false;
	}

	public String getId() {
		return id;
	}
	
	public String getEventType() {
		return eventType;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public int getEventId() {
		return eventId;
	}

	public void setEventId(int eventId) {
		this.eventId = eventId;
	}

	public int getSkinIndex() {
		return skinIndex;
	}

	public void setSkinIndex(int skinIndex) {
		this.skinIndex = skinIndex;
	}

	/**
	 * getFilter and setFilter read and write filterIndex.
	 */
	public int getFilter() {
		return filterIndex;
	}

	public void setFilter(int filter) {
		this.filterIndex = filter;
	}

	public String getOriginalImagePath() {
		return originalImagePath;
	}

	public void setOriginalImagePath(String originalImagePath) {
		this.originalImagePath = originalImagePath;
	}

	public String getComposedImagePath() {
		return composedImagePath;
	}

	public void setComposedImagePath(String composedImagePath) {
		this.composedImagePath = composedImagePath;
	}

	public CurrentGameInfo getGameInfo() {
		return gameInfo;
	}

	public void setGameInfo(CurrentGameInfo gameInfo) {
		this.gameInfo = gameInfo;
	}

	/**
	 * After construction, uploaded changes only through setUploaded.
	 */
	public boolean isUploaded() {
		return uploaded;
	}

	public void setUploaded(boolean uploaded) {
		this.uploaded = uploaded;
	}
	
}
