/*
 * Stand-in for StickyListHeadersAdapter under its old package
 * (com.emilsjolander.components.stickylistheaders), which no registry serves: the served
 * se.emilsjolander:stickylistheaders interface (getHeaderView, getHeaderId) under the old name.
 */
package com.emilsjolander.components.stickylistheaders;

public interface StickyListHeadersAdapter extends se.emilsjolander.stickylistheaders.StickyListHeadersAdapter {
}
