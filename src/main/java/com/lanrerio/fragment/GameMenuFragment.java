/*
 * Shows a championship's upcoming games in a pull-to-refresh list that loads more pages on scroll,
 * plus a team search box and links to past games, game details and the championship menu. The
 * fragment observes the shared HttpRequest singleton: it starts game requests through it and, when
 * a "kPLANNED_GAMES" notification arrives, refills mDataSource from the per-championship cache
 * HttpRequest keeps, keyed by the championship id as a string. The loading flag is set whenever a
 * request starts and cleared only in update, so scroll paging cannot start a second request while
 * one is pending. Every navigation replaces the content of R.id.menu_frame.
 */
package com.lanrerio.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanrerio.adapter.TeamAdapter;
import com.lanrerio.adapter.ToComeGameAdapter;
import com.lanrerio.core.Helper;
import com.lanrerio.core.HttpRequest;
import com.lanrerio.core.SnapfanUser;
import com.lanrerio.entity.ChampionshipItem;
import com.lanrerio.entity.ListGameItem;
import com.lanrerio.entity.TeamItem;
import com.lanrerio.snapfan.R;
import com.lanrerio.snapfan.SnapfanApplication;
import com.lanrerio.ui.PressedStateOnTouchListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class GameMenuFragment extends SherlockFragment implements Observer, PullToRefreshBase.OnRefreshListener<ListView>{

	static final String TAG = "GameMenuFragment";
	PullToRefreshListView gameListView;
	/**
	 * Backing list handed to the game adapter; it is only cleared and refilled in place, never
	 * replaced, and the adapter is notified afterwards.
	 */
	List<ListGameItem> mDataSource = new ArrayList<ListGameItem>();
	ProgressBar gameProgressBar;
	ToComeGameAdapter mAdapter;
	ChampionshipItem mChampionship;
	/**
	 * Position of the championship in HttpRequest's championship list, passed on to the past-games
	 * and detail fragments.
	 */
	int mChampionshipIndex;
	RelativeLayout emptyState;
	/**
	 * True from the start of any games request until update handles its notification; the scroll
	 * handler checks it before paging.
	 */
	boolean loading = false;
	/**
	 * Footer row shown while a further page loads; onScroll adds it and update removes it.
	 */
	public View footerView;

	/**
	 * onCreateView reassigns mChampionship from saved state or the shared list, so a value set
	 * here before the view is built does not last.
	 */
	public void setChampionship(ChampionshipItem c){
		mChampionship = c;
	}

	@Override
	public void onResume(){
		super.onResume();
		
        EasyTracker easyTracker =
                EasyTracker.getInstance(SnapfanApplication.getAppContext());
        easyTracker.set(Fields.SCREEN_NAME,
                "All Games upcoming");
        easyTracker.send(MapBuilder
        	      .createAppView()
        	      .build()
        	);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// onCreateView reads these back instead of the arguments, so a recreated fragment shows
		// the same championship; putSerializable only compiles because ChampionshipItem is
		// Serializable.
		outState.putInt("mChampionshipIndex", mChampionshipIndex);
		outState.putSerializable("mChampionship", mChampionship);
	}  

	@Override
	public void onDestroy(){
		super.onDestroy();
		// Pairs with addObserver in onCreateView so a destroyed fragment gets no further
		// notifications.
		HttpRequest.getInstance().deleteObserver(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View inflatedView = inflater.inflate(R.layout.game_menu_fragment, null);
		// Saved state takes precedence over the arguments; arguments without the key give index 0.
		mChampionshipIndex = savedInstanceState!= null ? savedInstanceState.getInt("mChampionshipIndex") :  getArguments().getInt("championshipIndex",0);
		// Without saved state the championship is looked up by index in the list held by
		// HttpRequest.
		mChampionship = savedInstanceState != null ? (ChampionshipItem) savedInstanceState.getSerializable("mChampionship") : HttpRequest.getInstance().championships.get(mChampionshipIndex);

		emptyState = (RelativeLayout)inflatedView.findViewById(R.id.emptyState);
		emptyState.setVisibility(View.INVISIBLE);
		
		gameListView = (PullToRefreshListView)inflatedView.findViewById(R.id.listView);
		gameListView.setOnRefreshListener(this);
		
		gameProgressBar = (ProgressBar)inflatedView.findViewById(R.id.progressBarGames);


		TextView searchTitleTextView = (TextView)inflatedView.findViewById(R.id.searchTitleTextView);
		Typeface myTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/gothamnarrow-medium.ttf");
		searchTitleTextView.setTypeface(myTypeface);

		TextView backTextView = (TextView)inflatedView.findViewById(R.id.backTextView);
		backTextView.setTypeface(myTypeface);


		TextView listTitleTextView = (TextView)inflatedView.findViewById(R.id.listTitleTextView);

		listTitleTextView.setTypeface(myTypeface);

		listTitleTextView.setText(mChampionship.getName().toUpperCase());

		TextView pastGamesTextView = (TextView)inflatedView.findViewById(R.id.pastGamesTextView);
		pastGamesTextView.setTypeface(myTypeface);

		// Registration comes before the requests started below, so their notifications reach
		// update.
		HttpRequest.getInstance().addObserver(this);
		mAdapter = new ToComeGameAdapter(getActivity(), R.layout.to_come_game_cell,mDataSource);
		gameListView.setAdapter(mAdapter);
		// Inflated once per view and reused for every page load; it is not attached until onScroll
		// adds it.
		footerView =  ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.load_more_cell, null, false);
		
		final ListView lv = gameListView.getRefreshableView();

		gameListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, 
					int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// True only when the last item is visible and its bottom edge lies inside the
				// list, that is, scrolled fully to the end; with nothing visible getChildAt(-1)
				// returns null, which makes it false.
				boolean loadMore = 
						firstVisibleItem + visibleItemCount == totalItemCount &&
						lv.getChildAt(visibleItemCount -1) != null &&
						lv.getChildAt(visibleItemCount -1).getBottom() <= lv.getHeight();

				// Paging also needs no pending request and HttpRequest reporting more upcoming
				// games for this championship.
				if(loadMore && !loading && HttpRequest.getInstance().canLoadMoreToCome(""+mChampionship.getId())){
					loading = true;
					// The third argument makes the footer unselectable.
					lv.addFooterView(footerView, null, false);
					// The next page index is the held game count divided by the page size,
					// truncated: with a page size of 10, both 20 and 25 held games give page 2.
					int page = mDataSource.size() / HttpRequest.GAMES_PAGE;
					HttpRequest.getInstance().getPlannedGames(mChampionship.getId(),page);
				}
			} 
		});

                // The list stays hidden behind the progress bar and loading is set before the
                // first-page request, so scroll paging waits for the reply.
                showGamesLoading(true);
                loading = true;
        	HttpRequest.getInstance().getPlannedGames(mChampionship.getId());

		// With cached games for this championship the list is shown at once; the reply to the
		// request above still refreshes it in update.
		if(HttpRequest.getInstance().hasToComeGameCacheForChampionship(""+mChampionship.getId())){
			// The list outlives the view, so a view rebuilt from the back stack starts it again.
			mDataSource.clear();
			mDataSource.addAll(HttpRequest.getInstance().getToComeCacheForChampionship(""+mChampionship.getId()));
			showGamesLoading(false);
		}
		else{
                    loading = true;
                    HttpRequest.getInstance().getPlannedGames(mChampionship.getId());
		}

		emptyState.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the empty state retries: it hides itself, shows the progress bar and
				// requests the first page again.
				emptyState.setVisibility(View.INVISIBLE);
				showGamesLoading(true);
        			HttpRequest.getInstance().getPlannedGames(mChampionship.getId());
				loading = true;
			}
		});
		

		RelativeLayout backButton = (RelativeLayout)inflatedView.findViewById(R.id.backButton);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			backButton.setOnTouchListener(new PressedStateOnTouchListener(backButton.getAlpha()));

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dropping this championship's cache makes the next visit start from a fresh
				// request rather than the old list.
				HttpRequest.getInstance().clearComeCacheForChampionship(""+mChampionship.getId());

				Helper.hideKeyboard(getActivity());
				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				// Slides to the right, the reverse of the left slides used when going forward from
				// this screen.
				ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_in_left, R.anim.slide_out_left);

				// Reuses the championship menu fragment if the manager still holds one under that
				// tag, otherwise creates a new one.
				ChampionshipMenuFragment f = (ChampionshipMenuFragment) getActivity().getSupportFragmentManager().findFragmentByTag("ChampionshipMenuFragment");
				if(f==null){
					f = new ChampionshipMenuFragment();
				}
				ft.replace(R.id.menu_frame, f,f.getTag()).commit();
			}
		});


		RelativeLayout pastGamesButton = (RelativeLayout)inflatedView.findViewById(R.id.allGamesButton);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			pastGamesButton.setOnTouchListener(new PressedStateOnTouchListener(pastGamesButton.getAlpha()));

		pastGamesButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PastGameMenuFragment f = new PastGameMenuFragment();
				Bundle args = new Bundle();
				// Only the index is passed, not the championship object.
				args.putInt("championshipIndex",mChampionshipIndex);
				f.setArguments(args);			
				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
				// Added to the back stack so Back returns here and onCreateView rebuilds the view.
				ft.replace(R.id.menu_frame, f,getTag()).addToBackStack("GameMenuFragment").commit();
			}
		});


		gameListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Helper.hideKeyboard(getActivity());

				// The first row of the list is not a game, so position 1 maps to mDataSource index
				// 0.
				ListGameItem selected = mDataSource.get(position-1);

				Fragment f = new MatchDetailMenuFragment();
				Bundle args = new Bundle();
				args.putString("source","game_menu");
				args.putSerializable("game", selected);
				args.putSerializable("mChampionship", mChampionship);
				args.putInt("championshipIndex",mChampionshipIndex);
				f.setArguments(args);			
				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
				ft.replace(R.id.menu_frame, f,getTag()).addToBackStack("GameMenuFragment").commit();

			}
		});

		// The adapter shows the currentSearchTeams list held by HttpRequest; search results are
		// written into that list and the adapter is then notified.
		final TeamAdapter teamAdapter = new TeamAdapter(getActivity(), R.layout.team_cell, HttpRequest.getInstance().currentSearchTeams);
		teamAdapter.setNotifyOnChange(true);

		final AutoCompleteTextView mAutoCompleteTextView = (AutoCompleteTextView)inflatedView.findViewById(R.id.searchTextView);
		Typeface myTypefaceOblique = Typeface.createFromAsset(getActivity().getAssets(), "fonts/avenir_medium_oblique.ttf");
		mAutoCompleteTextView.setTypeface(myTypefaceOblique);
		mAutoCompleteTextView.setThreshold(0);
		mAutoCompleteTextView.setAdapter(teamAdapter);


		mAutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Helper.hideKeyboard(getActivity());

				// The position indexes the same shared list the adapter displays.
				TeamItem selectedTeam = HttpRequest.getInstance().currentSearchTeams.get(position);
				// The team is stored on the user singleton as well as passed by id.
				SnapfanUser.getInstance().setCurrentSearchTeam(selectedTeam);

				Fragment f = new TeamGameMenuFragment();
				Bundle args = new Bundle();
				args.putInt("searchTeamId",selectedTeam.getId());
				f.setArguments(args);		
					
				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
				ft.replace(R.id.menu_frame, f,getTag()).addToBackStack("GameMenuFragment").commit();
			}
		});


		mAutoCompleteTextView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,int before, int count) {
				// Every non-empty change starts a new background search with the full text;
				// clearing the box starts none and leaves the old suggestions.
				if(s.length() > 0){
					new AsyncTask<String,Void,List<TeamItem>>(){

						@Override
						protected List<TeamItem> doInBackground(String... params) {
							List<TeamItem> teams = null;
							try {
								// Runs off the UI thread; any exception is logged and null is
								// returned.
								teams = HttpRequest.getInstance().searchSyncTeams(params[0]);
							}
							catch (Exception e) {
								Log.e(TAG, "error when getCountryData", e);
							}
							return teams;
						}

						protected void onPostExecute(List<TeamItem> teams) {
							// Old suggestions are cleared even when the search failed, so a
							// failure leaves the list empty.
							HttpRequest.getInstance().currentSearchTeams.clear();

							if(teams!=null)
								HttpRequest.getInstance().currentSearchTeams.addAll(teams);

							teamAdapter.notifyDataSetChanged();
						};
					}.execute(s.toString());

				}
			}
		@Override
		public void beforeTextChanged(CharSequence s, int start,
		int count,int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {}});


	return inflatedView;
	}

	/**
	 * Swaps the list and the progress bar; hiding the bar also notifies the adapter, so callers
	 * refill mDataSource before passing false.
	 */
	public void showGamesLoading(boolean b){
		if(b){
			gameListView.setVisibility(View.INVISIBLE);
			gameProgressBar.setVisibility(View.VISIBLE);
		}
		else{
			gameListView.setVisibility(View.VISIBLE);
			gameProgressBar.setVisibility(View.INVISIBLE);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void update(Observable observable, Object data) {

		// Handles only planned-games notifications, and only while attached to an activity, since
		// runOnUiThread needs one.
		if(((Bundle) data).getString("notif").equals("kPLANNED_GAMES") && getActivity() != null){
			// View changes are posted to the UI thread whatever thread sent the notification.
			getActivity().runOnUiThread(new Runnable(){

				@Override
				public void run() {
					// Every reply ends the pull animation, clears loading and removes the paging
					// footer, whether it came from a pull, a scroll page, a retry or the first
					// load.
					gameListView.onRefreshComplete();
					loading = false;
					ListView lv = gameListView.getRefreshableView();
					lv.removeFooterView(footerView);

					showGamesLoading(false);

					// If no cache entry exists for the championship after the reply, the tappable
					// empty state is shown; otherwise the list is reloaded from the cache.
					if(!HttpRequest.getInstance().hasToComeGameCacheForChampionship(""+mChampionship.getId())){
						emptyState.setVisibility(View.VISIBLE);
					}
					else{
						emptyState.setVisibility(View.INVISIBLE);
						mDataSource.clear();
						mDataSource.addAll(HttpRequest.getInstance().getToComeCacheForChampionship(""+mChampionship.getId()));
						// Called again after refilling so the adapter is notified of the new
						// contents.
						showGamesLoading(false);
					}
				}
			});
		}

	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
       	// The pull gesture requests the first page, with no page index; update ends the refresh
       	// animation when the reply arrives.
       	HttpRequest.getInstance().getPlannedGames(mChampionship.getId());
        loading = true;
	}
}
