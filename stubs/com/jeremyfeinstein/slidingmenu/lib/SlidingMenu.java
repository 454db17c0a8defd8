/*
 * Stand-in for SlidingMenu (com.jeremyfeinstein.slidingmenu.lib), which no registry serves: a
 * FrameLayout holding the content view and, over it, the menu view. Showing the menu makes it
 * visible over the content at once (no drag or slide), hiding it hides it and tells the close
 * listener. Only the members the app calls.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	/**
	 * Called each time the menu closes.
	 */
	public interface OnCloseListener {
		void onClose();
	}

	private View mContent;
	private View mMenu;
	private OnCloseListener mCloseListener;

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setContent(View content) {
		if (mContent != null) {
			removeView(mContent);
		}
		mContent = content;
		addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * The menu starts hidden. It takes the touches that land on it, so none reach the content
	 * below.
	 */
	public void setMenu(View menu) {
		if (mMenu != null) {
			removeView(mMenu);
		}
		mMenu = menu;
		menu.setVisibility(View.GONE);
		menu.setClickable(true);
		addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setOnCloseListener(OnCloseListener listener) {
		mCloseListener = listener;
	}

	public boolean isMenuShowing() {
		return mMenu != null && mMenu.getVisibility() == View.VISIBLE;
	}

	public void showMenu() {
		if (mMenu != null) {
			mMenu.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides the menu; the close listener hears of it only when the menu was showing.
	 */
	public void showContent() {
		if (isMenuShowing()) {
			mMenu.setVisibility(View.GONE);
			if (mCloseListener != null) {
				mCloseListener.onClose();
			}
		}
	}

	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}
}
