/*
 * Makes a RelativeLayout square by measuring it with its width spec for both sides, so with an
 * exact width of 300 px it is also 300 px tall.
 */
package com.lanrerio.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout as tall as it is wide.
 */
public class SquareRelativeLayout extends RelativeLayout {

	public SquareRelativeLayout(Context context) {
		super(context);
	}

	public SquareRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width's constraint is used for the height as well.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
