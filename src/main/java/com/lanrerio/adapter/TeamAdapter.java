/*
 * Shows TeamItem rows with name and logo in a layout the caller chooses, and gives
 * AutoCompleteTextView a filter that passes the list through. The search code refills the
 * adapter's list, so the filter only reports its current size and triggers a redraw; it never
 * changes the list.
 */
package com.lanrerio.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrerio.entity.TeamItem;
import com.lanrerio.snapfan.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Adapter for team lists: each row, in the layout given (team_cell or welcome_team_cell), shows
 * the team's logo and name. It also feeds the team search fields: the search fills the list
 * itself, so the filter keeps showing that list as it is instead of filtering a copy.
 */
public class TeamAdapter extends ArrayAdapter<TeamItem> {

	Context context;
	/**
	 * The layout inflated for new rows. It must contain views with the ids label and imageView,
	 * which getView looks up.
	 */
	int resourceId;

	public TeamAdapter(Context context, int resourceId, List<TeamItem> items) {
		super(context, resourceId, items);
		this.context = context;
		this.resourceId = resourceId;
	}

	private class ViewHolder {
		TextView textView;
		ImageView imageView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TeamItem rowItem = getItem(position);
		ViewHolder holder;
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {
			// Inflated without a parent, from whichever layout this adapter was built with.
			convertView = mInflater.inflate(resourceId, null);
			holder = new ViewHolder();
			holder.textView = (TextView)convertView.findViewById(R.id.label);
			holder.imageView = (ImageView)convertView.findViewById(R.id.imageView);
			Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/avenir_medium_oblique.ttf");
			holder.textView.setTypeface(font);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		holder.textView.setText(rowItem.getName());
		// Cleared first so a recycled row does not show the previous team's logo while loading.
		holder.imageView.setImageBitmap(null);
		// A null or empty logo URL leaves the image cleared, so a team without a logo shows an
		// empty slot and no Picasso request is made.
		if (rowItem.getLogoUrl() != null && rowItem.getLogoUrl().length() > 0)
			Picasso.with(context).load(rowItem.getLogoUrl()).into(holder.imageView);
		return convertView;
	}

	/**
	 * Keeps every team of the list: the count goes to the text field, which shows its drop-down
	 * when there is at least one.
	 */
	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				// The typed constraint is ignored: with 7 teams in the list, the count is 7
				// whatever was typed.
				results.count = getCount();
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Runs on the main thread; the redraw shows whatever the search has put into the
				// list since the last one.
				notifyDataSetChanged();
			}
		};
	}
}
