/*
 * Binds ImageItemEntity pictures to cells. Each cell is inflated from cell_game_image once and
 * keeps its ImageView in a tagged holder, and each bind has Picasso fetch the item's URL into that
 * view.
 */
package com.lanrerio.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.lanrerio.entity.ImageItemEntity;
import com.lanrerio.snapfan.R;
import com.squareup.picasso.Picasso;

/**
 * Adapter for a game's pictures from the server, each loaded from its URL into a cell_game_image.
 */
public class MatchDetailAdapter extends ArrayAdapter<ImageItemEntity> {

	Context context;

	/**
	 * Starts with no items, so cells appear only once pictures are added through the ArrayAdapter
	 * add methods; resourceId goes to the superclass, but getView always inflates cell_game_image.
	 */
	public MatchDetailAdapter(Context context, int resourceId) {
		super(context, resourceId);
		this.context = context;
	}

	private class ViewHolder {
		ImageView imageView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageItemEntity rowItem = getItem(position);
		ViewHolder holder;
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.cell_game_image, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView)convertView.findViewById(R.id.imageView);
			// The holder tag lets a recycled cell skip the findViewById lookup on later binds.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		// Cleared first so a recycled cell does not show the previous picture while loading.
		holder.imageView.setImageBitmap(null);
		// Picasso loads in the background and drops an earlier request still pending for the same
		// ImageView, so a reused cell ends up with its own picture.
		Picasso.with(context).load(rowItem.getUrl()).into(holder.imageView);
		return convertView;
	}
}
