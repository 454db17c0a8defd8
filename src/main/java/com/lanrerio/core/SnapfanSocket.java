/*
 * Gives one shared connection object whose stop call does nothing, so callers may call it at any
 * time and any number of times.
 */
package com.lanrerio.core;

/**
 * The live-update connection to the app's server. Settings' logout stops it before signing out.
 */
public class SnapfanSocket {
	private static SnapfanSocket instance;

	public static synchronized SnapfanSocket getInstance() {
		if (instance == null)
			instance = new SnapfanSocket();
		return instance;
	}

	/**
	 * Nothing in the app opens the connection, so there is nothing to close.
	 */
	public void stopListenning() {
	}
}
