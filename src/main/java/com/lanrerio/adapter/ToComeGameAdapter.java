/*
 * Builds one to_come_game_cell row per upcoming ListGameItem. A new row looks up its seven views
 * once, sets three asset fonts and stores the views in a tagged holder. Every bind then fills in
 * both teams' upper-cased names and logos, the kick-off label, the formatted time and the
 * alternating background.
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Adapter for upcoming games. Each row shows both team names and logos and the kick-off day and
 * time, e.g. "21/09 20h45".
 */
public class ToComeGameAdapter extends ArrayAdapter<ListGameItem> {

	Context context;

	public ToComeGameAdapter(Context context, int resourceId, List<ListGameItem> items) {
		super(context, resourceId, items);
		this.context = context;
	}

	private class ViewHolder {
		RelativeLayout backCell;
		ImageView imageViewTeamA;
		ImageView imageViewTeamB;
		TextView textViewTeamA;
		TextView textViewTeamB;
		TextView kickOffTextView;
		TextView timeTextView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListGameItem rowItem = getItem(position);
		ViewHolder holder;
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.to_come_game_cell, null);
			holder = new ViewHolder();
			// Fonts are loaded from assets only for newly inflated rows; recycled rows keep the
			// typefaces already set.
			Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/avenir_medium_oblique.ttf");
			holder.imageViewTeamA = (ImageView)convertView.findViewById(R.id.imageViewTeamA);
			holder.imageViewTeamB = (ImageView)convertView.findViewById(R.id.imageViewTeamB);
			holder.textViewTeamA = (TextView)convertView.findViewById(R.id.textViewTeamA);
			holder.textViewTeamB = (TextView)convertView.findViewById(R.id.textViewTeamB);
			// textView1 holds the kick-off label and gets the heavier black oblique font;
			// timeTextView gets the narrow font.
			holder.kickOffTextView = (TextView)convertView.findViewById(R.id.textView1);
			holder.timeTextView = (TextView)convertView.findViewById(R.id.timeTextView);
			holder.backCell = (RelativeLayout)convertView.findViewById(R.id.backCell);
			holder.textViewTeamA.setTypeface(font);
			holder.textViewTeamB.setTypeface(font);
			holder.kickOffTextView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/avenir_black_oblique.ttf"));
			holder.timeTextView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/gothamnarrow-medium.ttf"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Reads team A, team B and their names directly, so each item must carry both teams with
		// names.
		holder.textViewTeamA.setText(rowItem.getTeamA().getName().toUpperCase());
		holder.textViewTeamB.setText(rowItem.getTeamB().getName().toUpperCase());
		// Both logos are cleared before loading, so a recycled row never shows another game's
		// logos while Picasso fetches.
		holder.imageViewTeamA.setImageBitmap(null);
		holder.imageViewTeamB.setImageBitmap(null);
		Picasso.with(getContext()).load(rowItem.getTeamA().getLogoUrl()).into(holder.imageViewTeamA);
		Picasso.with(getContext()).load(rowItem.getTeamB().getLogoUrl()).into(holder.imageViewTeamB);
		// Same text on every row, read from resources so it follows the device language.
		holder.kickOffTextView.setText(context.getResources().getString(R.string.kick_off));
		// The start date wins and the game date is the fallback. With neither, the time is set to
		// empty, so a recycled row drops the time of its previous game.
		Date kickOff = rowItem.getStartDate() != null ? rowItem.getStartDate() : rowItem.getGameDate();
		// The quoted 'h' is a literal, as on the match detail screen.
		holder.timeTextView.setText(kickOff != null ? new SimpleDateFormat("dd/MM HH'h'mm").format(kickOff) : "");
		// Even and odd positions alternate backgrounds, set on every bind for recycled rows.
		holder.backCell.setBackgroundResource(position % 2 == 0 ? R.drawable.list_item_even : R.drawable.list_item_odd);
		return convertView;
	}
}
