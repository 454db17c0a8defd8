/*
 * A StickyListHeadersListView subclass that only adds a one-argument Context constructor, for
 * creating it in code.
 */
package com.lanrerio.ui;

import android.content.Context;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;

public class MainMenuListView extends StickyListHeadersListView {

    public MainMenuListView(Context context) {
        super(context);
    }
    
}
