/*
 * Lets the user pick where they are watching a game, or no place at all, from a pull-to-refresh
 * list backed by the shared `HttpRequest.getInstance().places` list, and shows both teams with
 * follow toggles. The fragment registers as an observer of the `HttpRequest` singleton when its
 * view is built and removes itself in `onDestroy`. A pull or the refresh label calls
 * `notifyGetUserLocation`, and `update` reacts to the "kGET_USER_PLACE" notification by redrawing
 * the list on the UI thread. Picking a row fills `CurrentGameInfo`, notifies listeners, then
 * `back` swaps in a `MatchDetailMenuFragment` rebuilt from the source values saved at creation.
 */
package com.lanrerio.fragment;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanrerio.adapter.PlacesAdapter;
import com.lanrerio.core.CurrentGameInfo;
import com.lanrerio.core.Helper;
import com.lanrerio.core.HttpRequest;
import com.lanrerio.core.SnapfanUser;
import com.lanrerio.entity.GeolocPlaceItem;
import com.lanrerio.entity.ListGameItem;
import com.lanrerio.entity.TeamItem;
import com.lanrerio.snapfan.R;
import com.lanrerio.snapfan.SnapfanApplication;
import com.lanrerio.ui.CroutonBuilder;
import com.lanrerio.ui.PressedStateOnTouchListener;
import com.squareup.picasso.Picasso;

import java.util.Observable;
import java.util.Observer;

public class ChoosePlaceMenuFragment extends SherlockFragment implements Observer, PullToRefreshBase.OnRefreshListener<ListView>{

	static final String TAG = "ChoosePlaceMenuFragment";

	RelativeLayout emptyState;
	private TextView noPlaceTextView;
	private TextView refreshPlacesTextView;
	private PullToRefreshListView mList;
	/**
	 * `mSource` is where this screen was opened from and only decides pronostic mode in the
	 * no-place label; `mSourceSource` is handed back to `MatchDetailMenuFragment` as its own
	 * "source".
	 */
	private String mSource, mSourceSource;
	private PlacesAdapter mAdapter;
	private ListGameItem mGameItem;
	/**
	 * These default to -1 when the arguments lack them, and `back` passes them on unchanged.
	 */
	private int mSourceTeamId, mSourceSearchTeamId, mSourceChampionshipIndex;
	private TeamItem mSourceTeamItem;


	/**
	 * The keys written here are the ones `onCreateView` reads when recreated; they differ from the
	 * argument keys (for example "mSourceTeamId" here, "source_mTeamId" in arguments), so both
	 * sets must stay in step with their readers.
	 */
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("mSource", mSource);
		outState.putSerializable("mGameItem", mGameItem);
		outState.putInt("mSourceTeamId", mSourceTeamId);
		outState.putInt("mSourceSearchTeamId", mSourceSearchTeamId);
		outState.putInt("mSourceChampionshipIndex", mSourceChampionshipIndex);
		outState.putSerializable("mSourceTeamItem", mSourceTeamItem);
		outState.putString("mSourceSource", mSourceSource);
	};

	public void onResume() 
	{
		super.onResume();
		EasyTracker.getInstance(SnapfanApplication.getAppContext()).set(Fields.SCREEN_NAME, "Game page");
		EasyTracker.getInstance(SnapfanApplication.getAppContext()).send(MapBuilder.createAppView().build());
	}


	public void onDestroy() 
	{
		super.onDestroy();
		// Pairs with `addObserver` in `onCreateView`, so place notifications stop reaching this
		// fragment once it is destroyed.
		HttpRequest.getInstance().deleteObserver(this);
	};

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View inflatedView = inflater.inflate(R.layout.choose_place_menu_fragment, null);

		// Saved state wins over arguments, so on first creation the arguments must be set or
		// `getArguments()` returns null here.
		mSource = savedInstanceState != null ? savedInstanceState.getString("mSource") : this.getArguments().getString("source", "gambling_menu");
		// `mGameItem` must hold both teams, since their names and logos are read below without
		// null checks.
		mGameItem =  (ListGameItem) (savedInstanceState != null ? savedInstanceState.getSerializable("mGameItem") : getArguments().getSerializable("game"));
		mSourceTeamId = savedInstanceState != null ? savedInstanceState.getInt("mSourceTeamId") : this.getArguments().getInt("source_mTeamId", -1);
		mSourceSearchTeamId = savedInstanceState != null ? savedInstanceState.getInt("mSourceSearchTeamId") : this.getArguments().getInt("source_mSearchTeamId", -1);
		// The argument key is read exactly as spelled here, so callers must use the same spelling
		// or the index falls back to -1.
		mSourceChampionshipIndex = savedInstanceState != null ? savedInstanceState.getInt("mSourceChampionshipIndex") : this.getArguments().getInt("msource_ChampionshipIndex", -1);
		mSourceTeamItem = (TeamItem) (savedInstanceState != null ? savedInstanceState.getSerializable("mSourceTeamItem") : getArguments().getSerializable("source_mTeamItem"));
		mSourceSource = savedInstanceState != null ? savedInstanceState.getString("mSourceSource") : this.getArguments().getString("source_mSource", "main_menu");

		// `java.util.Observable` ignores an observer that is already registered, so rebuilding the
		// view does not double the notifications.
		HttpRequest.getInstance().addObserver(this);

		ImageView teamAImageView = (ImageView) inflatedView.findViewById(R.id.imageViewTeamA);
		ImageView teamBImageView = (ImageView) inflatedView.findViewById(R.id.imageViewTeamB);
		TextView teamATextView = (TextView) inflatedView.findViewById(R.id.teamAtextView);
		TextView teamBTextView = (TextView) inflatedView.findViewById(R.id.teamBTextView);


		Typeface font2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/gothamnarrow-medium.ttf");
		TextView backTextView = (TextView)inflatedView.findViewById(R.id.backTextView);
		backTextView.setTypeface(font2);
		final TextView followATextView = (TextView)inflatedView.findViewById(R.id.followTeamAtextView);
		followATextView.setTypeface(font2);
		final TextView followBTextView = (TextView)inflatedView.findViewById(R.id.followBtextView);
		followBTextView.setTypeface(font2);

		Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/avenir_medium_oblique.ttf");
		teamATextView.setTypeface(font);
		teamBTextView.setTypeface(font);

		teamATextView.setText(mGameItem.getTeamA().getName().toUpperCase());
		teamBTextView.setText(mGameItem.getTeamB().getName().toUpperCase());

		// A logo is loaded only for a non-empty URL; otherwise the image view keeps whatever the
		// layout gives it.
		if (mGameItem.getTeamA().getLogoUrl() != null && mGameItem.getTeamA().getLogoUrl().length() > 0)
			Picasso.with(getActivity()).load(mGameItem.getTeamA().getLogoUrl()).into(teamAImageView);
		if (mGameItem.getTeamB().getLogoUrl() != null && mGameItem.getTeamB().getLogoUrl().length() > 0)
			Picasso.with(getActivity()).load(mGameItem.getTeamB().getLogoUrl()).into(teamBImageView);

		emptyState = (RelativeLayout)inflatedView.findViewById(R.id.emptyLayout);
		noPlaceTextView = (TextView)inflatedView.findViewById(R.id.noPlaceTextView);
		refreshPlacesTextView = (TextView)inflatedView.findViewById(R.id.refreshPlaceTextView);

		mList = (PullToRefreshListView) inflatedView.findViewById(R.id.placesListView);
		mList.setOnRefreshListener(this);
		// The adapter is built on the singleton's places list; `update` never hands it a new list,
		// it only calls `notifyDataSetChanged`.
		mAdapter = new PlacesAdapter(getActivity(),R.layout.place_cell, HttpRequest.getInstance().places);

		mList.setAdapter(mAdapter);

		// With no places cached yet, the empty layout with its no-place and refresh labels is
		// shown instead.
		if (HttpRequest.getInstance().places.size() == 0)
			emptyState.setVisibility(View.VISIBLE);
		else
			emptyState.setVisibility(View.INVISIBLE);

		// The label shows the action a tap will take: "Unfollow" while the team is followed.
		followATextView.setText(SnapfanUser.getInstance().follow(mGameItem.getTeamA())?"Unfollow":"Follow");

		followBTextView.setText(SnapfanUser.getInstance().follow(mGameItem.getTeamB())?"Unfollow":"Follow");

		
		ListView lv = mList.getRefreshableView();

		TextView tv = new TextView(getActivity());
		tv.setText(SnapfanApplication.getAppContext().getResources().getString(R.string.donnot_shpw_place));
		tv.setPadding(20, 30, 10, 30);
		Typeface font3 = Typeface.createFromAsset(SnapfanApplication.getAppContext().getAssets(), "fonts/avenir_medium_oblique.ttf");
		tv.setTypeface(font3);
		// The item click handler treats position 1 as this header and offsets places by 2, so
		// adding or removing headers shifts that mapping.
		lv.addHeaderView(tv);
		

		RelativeLayout backButton = (RelativeLayout)inflatedView.findViewById(R.id.backButton);
		// `getAlpha` needs API 11, so older devices get no pressed-state listener, only the click.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			backButton.setOnTouchListener(new PressedStateOnTouchListener(backButton.getAlpha()));
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				back(true);
			}
		});
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			public void onItemClick(AdapterView<?> parent, View view,int position, long id)
			{	
				// Position 1 is the "don't show place" header; for example, a tap at position 3
				// falls to the else branch and picks `places.get(1)`.
				if (position == 1) 
				{
					mList.clearFocus();
					CurrentGameInfo.getInstance().setPlace(null);
					CurrentGameInfo.getInstance().setPronosticMode(mGameItem.isPronostic());
					CurrentGameInfo.getInstance().setCurrentGameInfos(mGameItem);
					// `CurrentGameInfo` is filled before the notification so listeners read the
					// new place and game.
					HttpRequest.getInstance().notifyUpdateCurrentGameInfos(true);
					back(false);
				}
				else {
			
					Helper.hideKeyboard(getActivity());	
					// For example, position 2 maps to index 0, the first place.
					GeolocPlaceItem selected = HttpRequest.getInstance().places.get(position-2);
					CurrentGameInfo.getInstance().setPlace(selected);
					CurrentGameInfo.getInstance().setPronosticMode(mGameItem.isPronostic());
					CurrentGameInfo.getInstance().setCurrentGameInfos(mGameItem);
					Log.v(TAG, "game touched : "+mGameItem.getTeamA().getName());
					Log.v(TAG, "game touched : "+mGameItem.getScoreTeamA());

					HttpRequest.getInstance().notifyUpdateCurrentGameInfos(true);
					back(false);
				}

			}
		 });
		
		noPlaceTextView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				CurrentGameInfo.getInstance().setPlace(null);
				// Here pronostic mode comes from `mSource`, while a row tap takes it from
				// `mGameItem.isPronostic()`; this label also stays on this screen instead of
				// calling `back`.
				CurrentGameInfo.getInstance().setPronosticMode(mSource.equals("gambling_menu"));
				CurrentGameInfo.getInstance().setCurrentGameInfos(mGameItem);
				HttpRequest.getInstance().notifyUpdateCurrentGameInfos(true);
			}	
		});

		refreshPlacesTextView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				emptyState.setVisibility(View.INVISIBLE);
				// Hides the empty layout first, then shows the spinner and runs the same search that
				// a pull does: setRefreshing() alone never calls onRefresh.
				mList.setRefreshing();	
				onRefresh(mList);
			}	
		});

		followATextView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				// The label below shows the state after the click, which a refused unfollow
				// leaves as it was.
				boolean following = SnapfanUser.getInstance().follow(mGameItem.getTeamA());
				if (following)
				{
					// Unfollowing is refused when `canUnfollowTeam` says no, and an alert is shown
					// instead.
					if (SnapfanUser.getInstance().canUnfollowTeam())
					{
						// The server request is sent first, then the local follow set is updated
						// so the label below reads the new state.
						HttpRequest.getInstance().unFollowTeam(mGameItem.getTeamA().getId());
						SnapfanUser.getInstance().removeTeamFollow(mGameItem.getTeamA());
						EasyTracker.getInstance(SnapfanApplication.getAppContext()).send(MapBuilder.createEvent("team", "unfollow", mGameItem.getTeamA().getName(), null).build());
					}
					else 
					{
						CroutonBuilder.showAlert(getActivity(), "You have to follow at least one team");		
					}
				}
				else
				{
					HttpRequest.getInstance().addTeamToFollow(mGameItem.getTeamA().getId());
					SnapfanUser.getInstance().addTeamFollow(mGameItem.getTeamA());
					EasyTracker.getInstance(SnapfanApplication.getAppContext()).send(MapBuilder.createEvent("team", "follow", mGameItem.getTeamA().getName(), null).build());

				}
				followATextView.setText(SnapfanUser.getInstance().follow(mGameItem.getTeamA())?"Unfollow":"Follow");
			}
		});

		followBTextView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				// Same flow as team A: unfollow only when allowed, otherwise follow, then relabel.
				boolean following = SnapfanUser.getInstance().follow(mGameItem.getTeamB());
				if (following)
				{
					if (SnapfanUser.getInstance().canUnfollowTeam())
					{
						HttpRequest.getInstance().unFollowTeam(mGameItem.getTeamB().getId());
						SnapfanUser.getInstance().removeTeamFollow(mGameItem.getTeamB());
						EasyTracker.getInstance(SnapfanApplication.getAppContext()).send(MapBuilder.createEvent("team", "unfollow", mGameItem.getTeamB().getName(), null).build());

					}
					else
					{
						CroutonBuilder.showAlert(getActivity(), "You have to follow at least one team");	
					}
				}
				else
				{
					HttpRequest.getInstance().addTeamToFollow(mGameItem.getTeamB().getId());
					SnapfanUser.getInstance().addTeamFollow(mGameItem.getTeamB());
					EasyTracker.getInstance(SnapfanApplication.getAppContext()).send(MapBuilder.createEvent("team", "follow", mGameItem.getTeamB().getName(), null).build());

				}
				followBTextView.setText(SnapfanUser.getInstance().follow(mGameItem.getTeamB())?"Unfollow":"Follow");
			}	
		});

		return inflatedView;
	}


	/**
	 * `update` may arrive off the UI thread, so view changes are posted with `runOnUiThread`; only
	 * "kGET_USER_PLACE" is handled.
	 */
	public void update(Observable arg0, Object arg1) 
	{
		Bundle bData = (Bundle)arg1;
		if (bData.getString("notif").equals("kGET_USER_PLACE"))
		{
			final boolean success = bData.getBoolean("success");
			getActivity().runOnUiThread(new Runnable() 
			{
				public void run() 
				{
					if (success)
					{
						// A successful search with zero places shows the two labels; a failed one
						// shows the whole empty layout instead.
						if (HttpRequest.getInstance().places.size() == 0)
						{
							noPlaceTextView.setVisibility(View.VISIBLE);
							refreshPlacesTextView.setVisibility(View.VISIBLE);
						}
						else {
							noPlaceTextView.setVisibility(View.INVISIBLE);
							refreshPlacesTextView.setVisibility(View.INVISIBLE);
						}
						mAdapter.notifyDataSetChanged();
					}else
					{
						emptyState.setVisibility(View.VISIBLE);
					}
					// The spinner is stopped on both success and failure.
					mList.onRefreshComplete();
				}
			});
		}	
	}

	public void onRefresh(PullToRefreshBase<ListView> refreshView) 
	{
		// Only starts the search; the result arrives later through `update`.
		HttpRequest.getInstance().notifyGetUserLocation();
	}

	/**
	 * Rebuilds the arguments `MatchDetailMenuFragment` expects from the saved source fields under
	 * its key names, for example `mSourceChampionshipIndex` as "championshipIndex". Only the back
	 * button asks for the slide animation.
	 */
	public void back(boolean needAnimation)
	{
		Helper.hideKeyboard(getActivity());
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		if (needAnimation)
			ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_in_left, R.anim.slide_out_left);
		Bundle args = new Bundle();
		args.putString("source", mSourceSource);
		args.putSerializable("game", mGameItem);
		args.putInt("mTeamId", mSourceTeamId);
		args.putInt("mSearchTeamId", mSourceSearchTeamId);
		args.putSerializable("mTeamItem", mSourceTeamItem);
		args.putInt("championshipIndex", mSourceChampionshipIndex);
		
		Fragment fragment = new MatchDetailMenuFragment();
		fragment.setArguments(args);
		// Replace is committed without a back stack entry; the new fragment is not attached yet,
		// so its tag is null.
		ft.replace(R.id.menu_frame, fragment, fragment.getTag()).commit();
	}
}
