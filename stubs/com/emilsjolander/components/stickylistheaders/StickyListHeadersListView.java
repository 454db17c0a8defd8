/*
 * Stand-in for StickyListHeadersListView under its old package
 * (com.emilsjolander.components.stickylistheaders), which no registry serves. It hands all its work
 * on to the served se.emilsjolander:stickylistheaders view, so code and layouts that name the old
 * class keep working.
 */
package com.emilsjolander.components.stickylistheaders;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The old library's view was a ListView; this one is a FrameLayout wrapping its list.
 */
public class StickyListHeadersListView extends se.emilsjolander.stickylistheaders.StickyListHeadersListView {

	public StickyListHeadersListView(Context context) {
		super(context);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
