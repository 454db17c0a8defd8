/*
 * Stateless static helpers: one hides the soft keyboard, and the other two map a SnapfanFilter
 * page to its analytics label or to a new GPUImage filter instance.
 */
package com.lanrerio.core;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.lanrerio.core.Constant.SnapfanFilter;

import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

import java.util.Locale;

/**
 * Small UI helpers shared by the screens.
 */
public class Helper {

	/**
	 * Hides the soft keyboard from whatever view of the activity holds it. A null activity (a
	 * fragment already detached) does nothing.
	 */
	public static void hideKeyboard(Activity activity) {
		if (activity == null)
			return;
		View view = activity.getCurrentFocus();
		if (view == null)
			view = activity.getWindow().getDecorView();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * The analytics label of the filter on page index, e.g. "none" for page 0 and "sepia" for page 1.
	 */
	public static String filterNameForIndex(int index) {
		// A fixed locale keeps labels the same under every device language. Any index outside 0 to
		// 5 throws ArrayIndexOutOfBoundsException.
		return SnapfanFilter.values()[index].name().toLowerCase(Locale.US);
	}

	/**
	 * A new GPUImage filter for the given value. NONE gives the plain pass-through filter.
	 */
	public static GPUImageFilter getFilter(SnapfanFilter filter) {
		// A new instance on every call; a null filter throws NullPointerException at the switch.
		switch (filter) {
			case SEPIA:
				return new GPUImageSepiaFilter();
			case GRAYSCALE:
				return new GPUImageGrayscaleFilter();
			case CONTRAST:
				// The contrast and saturation strengths are fixed constants of this factory.
				return new GPUImageContrastFilter(1.5f);
			case SATURATION:
				return new GPUImageSaturationFilter(1.6f);
			case VIGNETTE:
				return new GPUImageVignetteFilter();
			default:
				// Reached only by NONE, since every other value has its own case.
				return new GPUImageFilter();
		}
	}
}
