/*
 * Shows plain strings in team_cell rows. A row is inflated once, its label gets the oblique font
 * and its logo view is hidden; later binds only set the text of the row's string.
 */
package com.lanrerio.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanrerio.snapfan.R;

import java.util.List;

/**
 * Adapter for the sports list (and, through CountryAdapter, the countries). Each row shows a name
 * in a team_cell, without a logo.
 */
public class SportAdapter extends ArrayAdapter<String> {

	Context context;

	public SportAdapter(Context context, int resourceId, List<String> items) {
		super(context, resourceId, items);
		this.context = context;
	}

	private class ViewHolder {
		TextView textView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.team_cell, null);
			holder = new ViewHolder();
			holder.textView = (TextView)convertView.findViewById(R.id.label);
			// The font is loaded only when a row is first inflated; recycled rows keep the
			// typeface already set.
			Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/avenir_medium_oblique.ttf");
			holder.textView.setTypeface(font);
			// Hidden once at inflation and never shown again by any bind, so recycled rows also
			// stay without a logo.
			convertView.findViewById(R.id.imageView).setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		// getItem gives the string at this position in the list passed to the constructor.
		holder.textView.setText(getItem(position));
		return convertView;
	}
}
