/*
 * Gives touch feedback by halving the given alpha from finger down until up or cancel, and always
 * returns false so that clicks and other touch handling still run.
 */
package com.lanrerio.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Dims the touched view while the finger is down and gives it back its alpha on release or
 * cancel. It never consumes the event, so the view's click listener still runs.
 */
public class PressedStateOnTouchListener implements View.OnTouchListener {

	/**
	 * How much of its alpha a pressed view keeps.
	 */
	private static final float PRESSED_FACTOR = 0.5f;

	private float mAlpha;

	/**
	 * alpha is the view's normal alpha, restored on release.
	 */
	public PressedStateOnTouchListener(float alpha) {
		// Kept here rather than read from the view, so it must match the alpha the view is shown
		// with.
		mAlpha = alpha;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				v.setAlpha(mAlpha * PRESSED_FACTOR);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				v.setAlpha(mAlpha);
				break;
		}
		return false;
	}
}
