/*
 * Binds place rows that show each place's name over an alternating even/odd background, inflating
 * place_cell only when no reusable view is given and caching its label and background in a tagged
 * ViewHolder.
 */
package com.lanrerio.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrerio.entity.GeolocPlaceItem;
import com.lanrerio.snapfan.R;

import java.util.List;

public class PlacesAdapter extends ArrayAdapter<GeolocPlaceItem> {
	
	Context context;

	public PlacesAdapter(Context context, int resourceId, List<GeolocPlaceItem> items) {
		super(context, resourceId, items);
		this.context = context;
	}
	
	private class ViewHolder {
		LinearLayout backCell;
		TextView textView;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GeolocPlaceItem rowItem = getItem(position);
		ViewHolder holder;
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.place_cell, null);
			holder = new ViewHolder();
			holder.textView = (TextView)convertView.findViewById(R.id.label);
			// The font is applied once per inflated cell; a reused cell keeps it.
			Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/avenir_medium_oblique.ttf");
			holder.textView.setTypeface(font);
			holder.backCell = (LinearLayout)convertView.findViewById(R.id.backCell);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		// Both the background and the text are set on every call, so a reused cell never keeps a
		// previous row's stripe or name.
		holder.backCell.setBackgroundResource(position % 2 == 0 ? R.drawable.list_item_even : R.drawable.list_item_odd);
		holder.textView.setText(rowItem.getName());
		return convertView;
	}
}
