/*
 * Feeds a sticky-header list with two sections: current games, or one placeholder row when there
 * are none, followed by the user's teams. buildDataSource copies data from the HttpRequest and
 * SnapfanUser singletons into one flat MainMenuItem list, and every other method reads that list,
 * so it has to run before the list is shown and again when those sources change. getView hands
 * game rows to getGameView, which renders a live score, a countdown or an ended state, while
 * getHeaderView labels each section and drives the games refresh button. Row and button taps are
 * reported to the HttpRequest singleton.
 */
package com.lanrerio.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;
import com.lanrerio.core.HttpRequest;
import com.lanrerio.core.SnapfanUser;
import com.lanrerio.entity.ListGameItem;
import com.lanrerio.entity.MainMenuItem;
import com.lanrerio.entity.TeamItem;
import com.lanrerio.snapfan.R;
import com.lanrerio.snapfan.SnapfanApplication;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MainMenuAdapter extends BaseAdapter implements StickyListHeadersAdapter {

	   private LayoutInflater inflater;
	   private Context mContext;
	   /**
	    * Flat row list in display order; each entry built by buildDataSource sets just one of a
	    * game, a team or an empty-state text, and the list stays empty until buildDataSource runs.
	    */
	   private List<MainMenuItem> items = new ArrayList<MainMenuItem>();
	   
	   /**
	    * Views of a section header: a title, a refresh button, and a progress bar shown in the
	    * button's place while games refresh.
	    */
	   private class HeaderViewHolder {
	       TextView text;
	       ImageButton refreshButton;
	       ProgressBar progress;
	   }
	   
	   private class TeamViewHolder {
		   TextView text;
		   ImageView imageView;
	   }
	   
	   private class GameViewHolder {
		   RelativeLayout backCell;
		   ImageView imageViewTeamA;
		   ImageView imageViewTeamB;
		   ImageView clockImageView;
		   TextView textViewTeamA;
		   TextView textViewTeamB;
		   TextView kickOffTextView;
		   TextView timeTextView;
		   RelativeLayout timeContainer;
	   }

	   public MainMenuAdapter(Context context) {
	       inflater = LayoutInflater.from(context);
	       mContext = context;
	   }
	   
	   /**
	    * Rebuilds the list from scratch, clearing it first so repeated calls don't duplicate rows.
	    * Games come first in their source order, so a game's position equals its index in
	    * getCurrentGames. A null or empty games list yields one row holding the no_games string,
	    * so the games section still appears. Teams are appended after the games.
	    */
	   public void buildDataSource() {
		   items.clear();
		   List<ListGameItem> games = HttpRequest.getInstance().getCurrentGames();
		   if (games != null && games.size() > 0) {
			   for (ListGameItem t : games) {
				   MainMenuItem tmp = new MainMenuItem();
				   tmp.setGameItem(t);
				   items.add(tmp);
			   }
		   } else {
			   MainMenuItem tmp = new MainMenuItem();
			   tmp.setEmptyText(mContext.getResources().getString(R.string.no_games));
			   items.add(tmp);
		   }
		   for (TeamItem t : SnapfanUser.getInstance().getTeams()) {
			   MainMenuItem tmp = new MainMenuItem();
			   tmp.setTeamItem(t);
			   items.add(tmp);
		   }
	   }

	   @Override
	   public int getCount() {
	       return items.size();
	   }

	   @Override
	   public MainMenuItem getItem(int position) {
	       return items.get(position);
	   }

	   /**
	    * Positions double as ids, so an id names a slot rather than a game or team, and it changes
	    * meaning after buildDataSource rebuilds the list.
	    */
	   @Override
	   public long getItemId(int position) {
	       return position;
	   }
	   
	   @Override
	   public int getItemViewType(int position) {
		   MainMenuItem item = getItem(position);
		   return item.getGameItem() != null ? 0 : 1;
	   }
	   
	   @Override
	   public View getView(final int position, View convertView, ViewGroup parent) {
		   // The first of team, game or empty text that is set picks the branch; item is final so
		   // the click listener below can capture it.
		   final MainMenuItem item = getItem(position);
		   TeamViewHolder holder;
		   Typeface font;
		   if (item.getTeamItem() != null) {
			   if (convertView != null && TeamViewHolder.class.isInstance(convertView)) {
				   holder = (TeamViewHolder)convertView.getTag();
			   } else {
				   holder = new TeamViewHolder();
				   convertView = inflater.inflate(R.layout.main_menu_cell, parent, false);
				   holder.text = (TextView)convertView.findViewById(R.id.label);
				   holder.imageView = (ImageView)convertView.findViewById(R.id.imageView);
				   convertView.setTag(holder);
				   font = Typeface.createFromAsset(mContext.getAssets(), "fonts/avenir_medium_oblique.ttf");
				   holder.text.setTypeface(font);
			   }
			   holder.imageView.setImageBitmap(null);
			   holder.text.setText(item.getTeamItem().getName());
			   holder.imageView.setImageBitmap(null);
			   Picasso.with(mContext).load(item.getTeamItem().getLogoUrl()).into(holder.imageView);
			   // The listener is set again on every bind, so the cell reports the id of the team
			   // it currently shows.
			   convertView.setOnClickListener(new OnClickListener() {
				
					@Override
					public void onClick(View arg0) {
						HttpRequest.getInstance().notifyMyTeamTouched(item.getTeamItem().getId());
					}
				});
		   } else if (item.getGameItem() != null) {
			   convertView = getGameView(item, position, convertView, parent);
			   convertView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// The tap sends the row position, which matches the game's index in
						// getCurrentGames because buildDataSource adds games first.
						HttpRequest.getInstance().notifyMyGameTouched(position);
					}
				});
		   } else if (item.getEmptyText() != null) {
			   if (convertView != null && TeamViewHolder.class.isInstance(convertView)) {
				   holder = (TeamViewHolder)convertView.getTag();
			   } else {
				   holder = new TeamViewHolder();
				   convertView = inflater.inflate(R.layout.main_menu_cell, parent, false);
				   holder.text = (TextView)convertView.findViewById(R.id.label);
				   holder.imageView = (ImageView)convertView.findViewById(R.id.imageView);
				   convertView.setTag(holder);
				   font = Typeface.createFromAsset(mContext.getAssets(), "fonts/avenir_medium_oblique.ttf");
				   holder.text.setTypeface(font);
			   }
			   holder.imageView.setImageBitmap(null);
			   holder.text.setText(item.getEmptyText());
			   holder.imageView.setImageBitmap(null);
			   // The placeholder row must not react to taps, so any listener set earlier on this
			   // view is removed.
			   convertView.setOnClickListener(null);
		   }
	       return convertView;
	   }

	   /**
	    * Builds or rebinds a game cell from to_come_game_cell; the clock icon, opacity, colour and
	    * time text all depend on whether the game is live and on how far away kick-off is.
	    */
	   public View getGameView(MainMenuItem item, int position, View convertView, ViewGroup parent) {
		   ListGameItem rowItem = item.getGameItem();
		   GameViewHolder holder;
		   Typeface font, kickOffFont, timeFont;
		   if (convertView != null && GameViewHolder.class.isInstance(convertView)) {
			   holder = (GameViewHolder)convertView.getTag();
		   } else {
			   holder = new GameViewHolder();
			   convertView = inflater.inflate(R.layout.to_come_game_cell, parent, false);
			   font = Typeface.createFromAsset(mContext.getAssets(), "fonts/avenir_medium_oblique.ttf");
			   holder.imageViewTeamA = (ImageView)convertView.findViewById(R.id.imageViewTeamA);
			   holder.imageViewTeamB = (ImageView)convertView.findViewById(R.id.imageViewTeamB);
			   holder.textViewTeamA = (TextView)convertView.findViewById(R.id.textViewTeamA);
			   holder.textViewTeamB = (TextView)convertView.findViewById(R.id.textViewTeamB);
			   holder.kickOffTextView = (TextView)convertView.findViewById(R.id.textView1);
			   holder.backCell = (RelativeLayout)convertView.findViewById(R.id.backCell);
			   holder.timeTextView = (TextView)convertView.findViewById(R.id.timeTextView);
			   holder.clockImageView = (ImageView)convertView.findViewById(R.id.clockImageView2);
			   holder.timeContainer = (RelativeLayout)convertView.findViewById(R.id.yep);
			   holder.textViewTeamA.setTypeface(font);
			   holder.textViewTeamB.setTypeface(font);
			   kickOffFont = Typeface.createFromAsset(mContext.getAssets(), "fonts/avenir_black_oblique.ttf");
			   holder.kickOffTextView.setTypeface(kickOffFont);
			   timeFont = Typeface.createFromAsset(mContext.getAssets(), "fonts/gothamnarrow-medium.ttf");
			   holder.timeTextView.setTypeface(timeFont);
			   convertView.setTag(holder);
		   } 
		   holder.textViewTeamA.setText(rowItem.getTeamA().getName().toUpperCase());
		   holder.textViewTeamB.setText(rowItem.getTeamB().getName().toUpperCase());
		   // Logos are cleared before the asynchronous Picasso loads so an old image is not shown
		   // while the new one loads.
		   holder.imageViewTeamA.setImageBitmap(null);
		   holder.imageViewTeamB.setImageBitmap(null);
		   Picasso.with(mContext).load(rowItem.getTeamA().getLogoUrl()).into(holder.imageViewTeamA);
		   Picasso.with(mContext).load(rowItem.getTeamB().getLogoUrl()).into(holder.imageViewTeamB);
		   if (rowItem.isLive()) {
			   // View.setAlpha exists only from Honeycomb on, so on older devices the clock and
			   // time keep full opacity in every state.
			   if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				   holder.clockImageView.setAlpha(1.0f);
				   holder.timeContainer.setAlpha(1.0f);
			   }
			   holder.kickOffTextView.setText("LIVE");
			   holder.clockImageView.setImageResource(R.drawable.green_clock);
			   holder.timeTextView.setTextColor(0xff3fb300);
			   // A live game shows its score instead of a countdown, e.g. scores 2 and 1 give 2-1,
			   // in green.
			   String txt = "" + rowItem.getScoreTeamA() + "-" + rowItem.getScoreTeamB();
			   holder.timeTextView.setText(txt);
		   } else {
			   holder.kickOffTextView.setText(mContext.getResources().getString(R.string.kick_off));
			  
			   // Seconds until kick-off, negative once the start time has passed. Integer division
			   // truncates toward zero, so e.g. 95400 s gives hours 26, minutes (1590 % 60) = 30
			   // and days 1, shown as 1 day in red.
			   long diff = (rowItem.getStartDate().getTime() - new Date().getTime()) / 1000;
			   long hours = (long)Math.floor(diff / 3600);
			   long minutes = (long)Math.floor((((diff / 60) % 60)));
			   long days = hours/24;
			   // A day or more ahead shows a red clock at half opacity with whole days only, using
			   // the singular string for exactly 1 and the plural above that.
			   if (days >= 1) {
				   if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					   holder.timeContainer.setAlpha(0.5f);
					   holder.clockImageView.setAlpha(0.5f);
				   }
				   holder.clockImageView.setImageResource(R.drawable.red_clock);
				   holder.timeTextView.setTextColor(0xffc11701);
				   if (days > 1) {
					   holder.timeTextView.setText("" + days + " " + mContext.getResources().getString(R.string.days));
				   } else {
					   holder.timeTextView.setText("" + days + " " + mContext.getResources().getString(R.string.day));
				   }
			   } else {
				   // From 12 up to 23 hours ahead shows a yellow clock at 0.75 opacity with hours
				   // and zero-padded minutes, e.g. 13 h 5 min gives 13H05.
				   if (hours >= 12 && hours > 1) {
					   if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						   holder.timeContainer.setAlpha(0.75f);
						   holder.clockImageView.setAlpha(0.75f);
					   }
					   holder.clockImageView.setImageResource(R.drawable.yellow_clock);
					   holder.timeTextView.setTextColor(0xffc9c754);
					   String txt = "" + hours + "H";
					   if (minutes < 10) {
						   txt += "0";
					   }
					   txt += minutes;
					   holder.timeTextView.setText(txt);
				   } else {
					   if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						   holder.clockImageView.setAlpha(1.0f);
						   holder.timeContainer.setAlpha(1.0f);
					   }
					   holder.clockImageView.setImageResource(R.drawable.green_clock);
					   holder.timeTextView.setTextColor(0xff3fb300);
					   // Under 12 hours the clock is green; when both parts are zero or below,
					   // e.g. 30 s ahead or 90 s past (hours 0, minutes -1), the game is labelled
					   // ended and shows its score with no clock icon.
					   if (hours <= 0 && minutes <= 0) {
						   holder.kickOffTextView.setText(SnapfanApplication.getAppContext().getResources().getString(R.string.ended));
						   holder.clockImageView.setImageBitmap(null);
						   holder.timeTextView.setText(rowItem.getScoreTeamA() + "-" + rowItem.getScoreTeamB());
					   } else {
						   // Otherwise the countdown reads like 0H45 when 45 minutes are left.
						   String txt = "" + hours + "H";
						   if (minutes < 10) {
							   txt += "0";
						   }
						   txt += minutes;
						   holder.timeTextView.setText(txt);
					   }
				   }
			   }
		   }
		   // Game cells always use the odd background, unlike the striped rows of the array
		   // adapters.
		   holder.backCell.setBackgroundResource(R.drawable.list_item_odd);
		   return convertView;
	   }
	   
	   @Override
	   public long getHeaderId(int position) {
		   // Team rows get header id 1 and game or placeholder rows get 0; the sticky list groups
		   // consecutive rows with the same id, so a my_games section sits above a my_teams
		   // section because buildDataSource puts games first.
		   return items.get(position).getTeamItem() != null ? 1 : 0;
	   }

	   @Override
	   public View getHeaderView(int position, View convertView, ViewGroup parent) {
	       HeaderViewHolder holder;
	       // A header view passed in is reused; a new one is inflated and tagged only when none is
	       // given.
	       if (convertView == null) {
	           holder = new HeaderViewHolder();
	           convertView = inflater.inflate(R.layout.main_menu_header, parent, false);
	           holder.text = (TextView)convertView.findViewById(R.id.textView1);
	           holder.refreshButton = (ImageButton)convertView.findViewById(R.id.refreshButton);
	           holder.progress = (ProgressBar)convertView.findViewById(R.id.progressBar1);
	           Typeface font = Typeface.createFromAsset(mContext.getAssets(), "fonts/gothamnarrow-medium.ttf");
			   holder.text.setTypeface(font);
	           convertView.setTag(holder);
	       } else {
	           holder = (HeaderViewHolder) convertView.getTag();
	       }
	       final MainMenuItem tmp = getItem(position);
	       if (tmp.getTeamItem() != null) {
	    	   holder.text.setText(mContext.getResources().getString(R.string.my_teams));
		       holder.refreshButton.setVisibility(View.INVISIBLE);
		       holder.progress.setVisibility(View.INVISIBLE);
		       convertView.setOnClickListener(null);
	       } else {
	    	   holder.text.setText(mContext.getResources().getString(R.string.my_games));
	    	   // The shared refreshingMyGames flag decides whether a rebound header shows the
	    	   // progress bar or the refresh button, so the header reflects a refresh that is in
	    	   // progress.
	    	   if (HttpRequest.getInstance().refreshingMyGames) {
	    		   holder.refreshButton.setVisibility(View.INVISIBLE);
	    		   holder.progress.setVisibility(View.VISIBLE);
	    	   } else {
	    		   holder.refreshButton.setVisibility(View.VISIBLE);
	    		   holder.progress.setVisibility(View.INVISIBLE);
	    	   }
	    	   convertView.setOnClickListener(null);
	    	   final HeaderViewHolder headerHolder = holder;
	    	   holder.refreshButton.setOnClickListener(new OnClickListener() {
				
					@Override
					public void onClick(View v) {
						// The button swaps to the progress bar at once, before the getMyGames
						// call, through the holder captured as final.
						headerHolder.refreshButton.setVisibility(View.INVISIBLE);
						headerHolder.progress.setVisibility(View.VISIBLE);
						HttpRequest.getInstance().getMyGames();
					}
				});
	       }
	       return convertView;
	   }

	}
