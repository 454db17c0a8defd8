/*
 * Binds finished-game rows: two team names in upper case, two team logos loaded by URL through
 * Picasso, a score line and an alternating background. A cell is inflated only when no reusable
 * view is passed in, its child views are cached in a tagged ViewHolder, and every field is
 * rewritten on each call so a reused cell carries nothing over.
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

import com.lanrerio.entity.ListGameItem;
import com.lanrerio.snapfan.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class GameAdapter extends ArrayAdapter<ListGameItem> {

	public static final String TAG = "GameAdapter";
	Context context;

	public GameAdapter(Context context, int resourceId, List<ListGameItem> items) {
		super(context, resourceId, items);
		this.context = context;
	}
	
	private class ViewHolder {
		RelativeLayout backCell;
		ImageView imageViewTeamA;
		ImageView imageViewTeamB;
		TextView textViewTeamA;
		TextView textViewTeamB;
		TextView textViewDate;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListGameItem rowItem = getItem(position);
		ViewHolder holder;
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.past_games_cell, null);
			holder = new ViewHolder();
			// One typeface from assets is applied to the date, team A and team B texts, and only
			// when the cell is first inflated.
			Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/avenir_medium_oblique.ttf");
			holder.imageViewTeamA = (ImageView)convertView.findViewById(R.id.imageViewTeamA);
			holder.imageViewTeamB = (ImageView)convertView.findViewById(R.id.imageViewTeamB);
			holder.textViewTeamA = (TextView)convertView.findViewById(R.id.textViewTeamA);
			holder.textViewTeamB = (TextView)convertView.findViewById(R.id.textViewTeamB);
			holder.textViewDate = (TextView)convertView.findViewById(R.id.gameDateTextView);
			holder.backCell = (RelativeLayout)convertView.findViewById(R.id.backCell);
			holder.textViewDate.setTypeface(font);
			holder.textViewTeamA.setTypeface(font);
			holder.textViewTeamB.setTypeface(font);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.textViewTeamA.setText(rowItem.getTeamA().getName().toUpperCase());
		holder.textViewTeamB.setText(rowItem.getTeamB().getName().toUpperCase());
		// Emptying both logos before the asynchronous Picasso loads keeps a reused cell from
		// showing the previous row's logos until the new ones arrive.
		holder.imageViewTeamA.setImageBitmap(null);
		holder.imageViewTeamB.setImageBitmap(null);
		Picasso.with(getContext()).load(rowItem.getTeamA().getLogoUrl()).into(holder.imageViewTeamA);
		Picasso.with(getContext()).load(rowItem.getTeamB().getLogoUrl()).into(holder.imageViewTeamB);
		// The score goes into the view named for the date; e.g. scores 2 and 1 give the text Score
		// : 2 - 1.
		String text = "Score : " + rowItem.getScoreTeamA();
		text += " - ";
		text += rowItem.getScoreTeamB();
		holder.textViewDate.setText(text);
		holder.backCell.setBackgroundResource(position % 2 == 0 ? R.drawable.list_item_even : R.drawable.list_item_odd);
		return convertView;
	}
}
