/*
 * Holds the server address lookup and the ordered filter enum that the filter pages, Helper's
 * GPUImage factory and the analytics labels all share.
 */
package com.lanrerio.core;

/**
 * App-wide settings and the list of photo filters.
 */
public class Constant {

	/**
	 * Root URL of the app's server. Read on every call from the "snapfan.api" system property, so a
	 * run or a test can point the app at another server.
	 */
	public static String apiRoot() {
		// Without the property, the default address written here is used.
		return System.getProperty("snapfan.api", "https://api.appservice.example");
	}

	/**
	 * The filters the filter screen pages through, in page order. NONE shows the picture unchanged.
	 * toString() gives the name shown on the filter screen.
	 */
	public enum SnapfanFilter {
		/**
		 * Declaration order is page order: Helper.filterNameForIndex indexes values() by page, so
		 * reordering these changes both the pages and their analytics labels.
		 */
		NONE("Original"),
		SEPIA("Sepia"),
		GRAYSCALE("Black & White"),
		CONTRAST("Contrast"),
		SATURATION("Vivid"),
		VIGNETTE("Vignette");

		private final String displayName;

		SnapfanFilter(String displayName) {
			this.displayName = displayName;
		}

		@Override
		public String toString() {
			return displayName;
		}
	}
}
