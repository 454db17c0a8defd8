/*
 * Keeps one process-wide list of upload items. getInstance() reads the saved copy at most once,
 * addToUpload() appends in memory and getItem() finds an entry by id. Nothing reaches disk until
 * save(Context) writes the whole object with SnapfanUser's helpers.
 */
package com.lanrerio.core;

import android.content.Context;

import com.lanrerio.entity.UploadItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The user's saved pictures, oldest first, each with what it needs for its upload. One shared
 * instance, saved with save(Context) to the app's files directory and reloaded from there the
 * first time getInstance() is called.
 */
public class ImageLibrary implements Serializable {
	/**
	 * Kept fixed so files written earlier still read back; changing it makes load fail and the
	 * library start empty.
	 */
	private static final long serialVersionUID = 6021457530158410336L;
	private static final String FILE_NAME = "image_library.ser";

	private static ImageLibrary instance;

	public List<UploadItem> images = new ArrayList<UploadItem>();

	public static synchronized ImageLibrary getInstance() {
		if (instance == null) {
			// load gives null for a missing or unreadable file, or when there is no app context
			// yet; the empty library made then is kept for the rest of the process.
			instance = (ImageLibrary) SnapfanUser.load(FILE_NAME);
			if (instance == null)
				instance = new ImageLibrary();
		}
		return instance;
	}

	/**
	 * Appends a new item for a saved picture and returns it. It keeps a copy of the game info,
	 * since the shared instance changes later, and the game as its event.
	 */
	public synchronized UploadItem addToUpload(String originalPath, String composedPath, CurrentGameInfo info, int skinIndex, int filterIndex) {
		UploadItem item = new UploadItem();
		item.setOriginalImagePath(originalPath);
		item.setComposedImagePath(composedPath);
		item.setGameInfo(info.copy());
		item.setEventId(info.getGameId());
		item.setSkinIndex(skinIndex);
		item.setFilter(filterIndex);
		images.add(item);
		return item;
	}

	/**
	 * The item with this id, or null.
	 */
	public synchronized UploadItem getItem(String id) {
		// Scans from the newest end, so when an id appears twice the latest item wins.
		for (int i = images.size() - 1; i >= 0; i--) {
			if (images.get(i).getId().equals(id))
				return images.get(i);
		}
		return null;
	}

	public synchronized void save(Context context) {
		SnapfanUser.save(context, FILE_NAME, this);
	}
}
