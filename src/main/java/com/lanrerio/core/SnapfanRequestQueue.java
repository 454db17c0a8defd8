/*
 * Builds the app's single Volley queue on a disk cache and gives one cache key per API call.
 * GsonRequest's getCacheKey uses the same key, so the lookups and invalidations here reach the
 * same entries. init(Context) must run before getQueue, getCachedUrl or invalidateCache, which use
 * mQueue and would otherwise meet null.
 */
package com.lanrerio.core;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;
import java.io.UnsupportedEncodingException;

/**
 * The app's one Volley queue, with its replies cached on disk.
 */
public class SnapfanRequestQueue {
	private static SnapfanRequestQueue instance;
	private RequestQueue mQueue;

	public static synchronized SnapfanRequestQueue getInstance() {
		if (instance == null)
			instance = new SnapfanRequestQueue();
		return instance;
	}

	public void init(Context context) {
		DiskBasedCache cache = new DiskBasedCache(new File(context.getCacheDir(), "volley"));
		// Loads the cache's index from disk before the queue starts using it.
		cache.initialize();
		mQueue = new RequestQueue(cache, new BasicNetwork(new HurlStack()));
		mQueue.start();
	}

	public RequestQueue getQueue() {
		return mQueue;
	}

	/**
	 * One cache entry per call, whether it is named by its relative url or by its full url: the
	 * API root and the access token (which changes on every refresh) are left out of the key.
	 */
	public static String cacheKey(String url) {
		String root = Constant.apiRoot();
		if (url.startsWith(root))
			url = url.substring(root.length());
		// Only a token that follows '&' is cut: "games?id=3&access_token=T&limit=9" becomes
		// "games?id=3&limit=9", and "games?id=3&access_token=T" becomes "games?id=3".
		int start = url.indexOf("&access_token=");
		if (start >= 0) {
			int end = url.indexOf('&', start + 1);
			url = url.substring(0, start) + (end >= 0 ? url.substring(end) : "");
		}
		return url;
	}

	/**
	 * The cached body for this url as text, expired or not, or null.
	 */
	public String getCachedUrl(String url) {
		Cache.Entry entry = mQueue.getCache().get(cacheKey(url));
		if (entry == null)
			return null;
		try {
			return new String(entry.data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	/**
	 * Expires the entry so the next request goes to the network. Its body stays for the cached
	 * fallback.
	 */
	public void invalidateCache(String url) {
		// true expires the entry fully, so Volley neither serves it nor refreshes it in the
		// background.
		mQueue.getCache().invalidate(cacheKey(url), true);
	}
}
