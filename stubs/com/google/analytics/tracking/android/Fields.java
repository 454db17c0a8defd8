/*
 * Stand-in for Google Analytics v3's Fields (com.google.analytics.tracking.android), which no
 * registry serves: the one parameter name the app uses.
 */
package com.google.analytics.tracking.android;

public class Fields {

	/**
	 * The screen name of the hits that follow.
	 */
	public static final String SCREEN_NAME = "&cd";
}
