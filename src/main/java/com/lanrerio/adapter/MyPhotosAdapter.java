/*
 * Shows the user's composed pictures in a grid, read live from the ImageLibrary singleton on every
 * count, item and bind call. Each cell keeps one ImageView in a tagged holder, and Picasso loads
 * the picture's composed image file into it.
 */
package com.lanrerio.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lanrerio.core.ImageLibrary;
import com.lanrerio.entity.UploadItem;
import com.lanrerio.snapfan.R;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Grid cells of the user's composed pictures, in ImageLibrary order, so a cell's position is the
 * picture's index in ImageLibrary images. The library is read on every call, so
 * notifyDataSetChanged shows pictures added since.
 */
public class MyPhotosAdapter extends BaseAdapter {

	Context context;

	/**
	 * resourceId is unused: cells are always my_photo_cell.
	 */
	public MyPhotosAdapter(Context context, int resourceId) {
		this.context = context;
	}

	private class ViewHolder {
		ImageView imageView;
	}

	@Override
	public int getCount() {
		// An empty library gives 0 cells, so the grid is simply empty.
		return ImageLibrary.getInstance().images.size();
	}

	@Override
	public UploadItem getItem(int position) {
		// position must be below the current library size; a position past the end throws
		// IndexOutOfBoundsException.
		return ImageLibrary.getInstance().images.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes when pictures before it are
		// added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UploadItem rowItem = getItem(position);
		ViewHolder holder;
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.my_photo_cell, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView)convertView.findViewById(R.id.imageView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		// Cleared first so a recycled cell does not show the previous picture while loading.
		holder.imageView.setImageBitmap(null);
		// Loaded from a local file path, not a URL; Picasso decodes it off the main thread and
		// puts the result into the cleared view.
		Picasso.with(context).load(new File(rowItem.getComposedImagePath())).into(holder.imageView);
		return convertView;
	}
}
