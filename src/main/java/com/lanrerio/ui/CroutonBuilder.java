/*
 * Shows short coloured banners through the Crouton library, each kind (alert, info, success) in
 * its own colour. Every method first cancels all croutons, then takes one of two paths. One path
 * inflates crouton_view, sets the asset font, message and background colour, and shows that view
 * either inside a given view group or at Crouton's default place. The other builds a Style with
 * the action bar height, a colour, centred gravity and a text size, and lets Crouton make a plain
 * text banner.
 */
package com.lanrerio.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrerio.snapfan.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

/**
 * Holds only static helpers and keeps no state, so it can be called from any activity without
 * being set up.
 */
public class CroutonBuilder {

	/**
	 * Red alert built from the custom layout and shown inside the view group whose id is given.
	 */
	public static void showAlert1(Activity act, String msg, int viewGroupResId) {

		// Clears croutons already on screen or queued, so this message appears at once instead of
		// waiting behind earlier ones.
		Crouton.cancelAllCroutons();

		LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated with no parent; Crouton attaches it to the activity when it is
		// shown.
		View view = inflater.inflate(R.layout.crouton_view, null);
		
		TextView TV = (TextView) view.findViewById(R.id.textView1);
		// A new Typeface is read from assets on every call, and createFromAsset throws if the font
		// file is not in assets/fonts.
		Typeface myFont = Typeface.createFromAsset(act.getAssets(), "fonts/gothamnarrow-medium.ttf");
		
		TV.setTypeface(myFont);
		TV.setText(msg);
		RelativeLayout RLayout = (RelativeLayout) view.findViewById(R.id.containerLayout);
		// The colour is ARGB with alpha FF, so the banner is fully opaque; only this value tells
		// the alert, info and success variants apart.
		RLayout.setBackgroundColor(0xFFDF3C3C);

		// The crouton is shown inside the activity's view group with this id.
		Crouton.show(act, view, viewGroupResId);
	}
	
	/**
	 * Same red alert as showAlert1, with no view group id, so Crouton places it at its default
	 * spot in the activity.
	 */
	public static void showAlert(Activity act, String msg) {

		Crouton.cancelAllCroutons();
		
		LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.crouton_view, null);
		
		TextView TV = (TextView) view.findViewById(R.id.textView1);
		Typeface myFont = Typeface.createFromAsset(act.getAssets(), "fonts/gothamnarrow-medium.ttf");
		
		TV.setTypeface(myFont);
		TV.setText(msg);
		RelativeLayout RLayout = (RelativeLayout) view.findViewById(R.id.containerLayout);
		RLayout.setBackgroundColor(0xFFDF3C3C);

		Crouton.show(act, view);
	}
	
	/**
	 * In this overload the int sets the text size. The 2000 handed to Crouton is a view group id.
	 */
	public static void showAlert(Activity act, String msg, int size) {

		Crouton.cancelAllCroutons();

		// This overload uses a Style instead of the custom layout, so the asset font is not
		// applied; the height comes from the action bar dimension resource.
		Style.Builder builder = new Style.Builder();
		builder.setHeightDimensionResId(R.dimen.abs__action_bar_default_height);
		builder.setBackgroundColorValue(0xFFFF4444);
		builder.setGravity(Gravity.CENTER);
		// The caller's size goes straight into the style, so a size of 0 gives text with no
		// visible height.
		builder.setTextSize(size);
		

		Crouton crouton = Crouton.makeText(act, msg, builder.build(), 2000);
		crouton.show();
	}
	
	
	/**
	 * Blue info banner from the custom layout, shown inside the view group whose id is given.
	 */
	public static void showInfo(Activity act, String msg, int viewGroupResId) {

		Crouton.cancelAllCroutons();

		LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.crouton_view, null);
		
		TextView TV = (TextView) view.findViewById(R.id.textView1);
		Typeface myFont = Typeface.createFromAsset(act.getAssets(), "fonts/gothamnarrow-medium.ttf");
		
		TV.setTypeface(myFont);
		TV.setText(msg);
		RelativeLayout RLayout = (RelativeLayout) view.findViewById(R.id.containerLayout);
		RLayout.setBackgroundColor(0xFF39518F);

		Crouton.show(act, view, viewGroupResId);
	}
	
	
	
	/**
	 * Style-based info banner with a fixed text size of 17, shown in the same view group as the
	 * styled alert.
	 */
	public static void showInfo(Activity act, String msg) {

		Crouton.cancelAllCroutons();

		Style.Builder builder = new Style.Builder();
		builder.setHeightDimensionResId(R.dimen.abs__action_bar_default_height);
		builder.setBackgroundColorValue(0xFF33B5E5);
		builder.setGravity(Gravity.CENTER);
		// Padding is given in raw pixels, not scaled by screen density, so it looks smaller on
		// denser screens.
		builder.setPaddingInPixels(20);
		builder.setTextSize(17);
		

		Crouton crouton = Crouton.makeText(act, msg, builder.build(), 2000);
		crouton.show();
	}
	
	
	/**
	 * Success banner from the custom layout, shown inside the view group whose id is given.
	 */
	public static void showSuccess(Activity act, String msg, int viewGroupResId) {

		Crouton.cancelAllCroutons();

		LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.crouton_view, null);
		
		TextView TV = (TextView) view.findViewById(R.id.textView1);
		Typeface myFont = Typeface.createFromAsset(act.getAssets(), "fonts/gothamnarrow-medium.ttf");
		
		TV.setTypeface(myFont);
		TV.setText(msg);
		RelativeLayout RLayout = (RelativeLayout) view.findViewById(R.id.containerLayout);
		RLayout.setBackgroundColor(0xFF478989);

		Crouton.show(act, view, viewGroupResId);
	}
	
	
	/**
	 * Style-based success banner; it matches the styled showInfo in every setting but the
	 * background colour.
	 */
	public static void showSucess(Activity act, String msg) {
		
		Crouton.cancelAllCroutons();

			Style.Builder builder = new Style.Builder();
			builder.setHeightDimensionResId(R.dimen.abs__action_bar_default_height);
			builder.setBackgroundColorValue(0xFF99CC00);
			builder.setGravity(Gravity.CENTER);
			builder.setPaddingInPixels(20);
			builder.setTextSize(17);
			

			Crouton crouton = Crouton.makeText(act, msg, builder.build(), 2000);
			crouton.show();
	}
}
