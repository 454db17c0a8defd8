/*
 * Fills a list of championship rows: each row shows the item's name in upper case over a
 * background that alternates by position, plus a fixed logo chosen from the item's numeric id.
 * getView inflates a cell only when the list passes no view to reuse, caches the cell's child
 * views in a ViewHolder stored as the view's tag, and rebinds every field on each call.
 */
package com.lanrerio.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrerio.entity.ChampionshipItem;
import com.lanrerio.snapfan.R;

import java.util.List;

public class ChampionshipAdapter extends ArrayAdapter<ChampionshipItem> {
	
	Context context;

	public ChampionshipAdapter(Context context, int resourceId, List<ChampionshipItem> items) {
		super(context, resourceId, items);
		this.context = context;
	}
	
	/**
	 * Holds the child views found at inflation so a reused cell can skip findViewById; it is
	 * attached with setTag and read back with getTag.
	 */
	private class ViewHolder {
		RelativeLayout background;
		TextView textView;
		ImageView imageView;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChampionshipItem rowItem = getItem(position);
		Typeface font;
		ViewHolder holder;
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.championship_cell, null);
			// The font is loaded from assets only for a newly inflated cell; a reused cell keeps
			// the typeface already set on its label.
			font = Typeface.createFromAsset(context.getAssets(), "fonts/avenir_medium_oblique.ttf");
			holder = new ViewHolder();
			holder.textView = (TextView)convertView.findViewById(R.id.label);
			holder.textView.setTypeface(font);
			holder.imageView = (ImageView)convertView.findViewById(R.id.imageViewTeamA);
			holder.background = (RelativeLayout)convertView.findViewById(R.id.cellBackground);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		// Even positions get the even drawable and odd positions the odd one, e.g. position 0 even
		// and 1 odd, which gives striped rows.
		holder.background.setBackgroundResource(position % 2 == 0 ? R.drawable.list_item_even : R.drawable.list_item_odd);
		holder.textView.setText(rowItem.getName().toUpperCase());
		// Clearing the image first means an id that matches no branch below leaves the logo empty
		// instead of showing the logo of the row this view showed before.
		holder.imageView.setImageBitmap(null);
		holder.imageView.setImageBitmap(null);
		if (rowItem.getId() == 17) {
			holder.imageView.setImageResource(R.drawable.img_sport_foot_fr_l1);
		} else if (rowItem.getId() == 18) {
			holder.imageView.setImageResource(R.drawable.img_sport_foot_fr_l2);
		} else if (rowItem.getId() == 32) {
			holder.imageView.setImageResource(R.drawable.img_sport_rugby_top14);
		} else if (rowItem.getId() == 33) {
			holder.imageView.setImageResource(R.drawable.img_sport_rugby_6nations);
		} else if (rowItem.getId() == 34) {
			holder.imageView.setImageResource(R.drawable.logo_cl);
		} else if (rowItem.getId() == 35) {
			holder.imageView.setImageResource(R.drawable.logo_hc);
		} else if (rowItem.getId() == 23) {
			holder.imageView.setImageResource(R.drawable.bbva);
		} else if (rowItem.getId() == 31) {
			holder.imageView.setImageResource(R.drawable.pl);
		} else if (rowItem.getId() == 37) {
			holder.imageView.setImageResource(R.drawable.wc2014);
		} else if (rowItem.getId() == 36) {
			holder.imageView.setImageResource(R.drawable.img_sport_rugby_tm);
		}
		return convertView;
	}
}
