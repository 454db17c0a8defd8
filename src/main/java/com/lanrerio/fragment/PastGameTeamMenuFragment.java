/*
 * Shows one team's past games in the menu frame. The list supports pull-to-refresh, loads further
 * pages on scroll, and offers a team search box plus navigation to match details or back to the
 * team menu. The team comes from a followed team id or, when that is -1, a search team id, read in
 * onCreateView from saved state or arguments. Every fetch goes through the HttpRequest singleton.
 * This fragment observes it and, on a "kPAST_GAMES_TEAM" notification, rebuilds its list from the
 * singleton's per-team cache. The loading flag is set whenever a fetch starts and is cleared only
 * in update, so scroll paging waits for the previous response.
 */
package com.lanrerio.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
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
import com.lanrerio.adapter.GameAdapter;
import com.lanrerio.adapter.TeamAdapter;
import com.lanrerio.core.Helper;
import com.lanrerio.core.HttpRequest;
import com.lanrerio.core.SnapfanUser;
import com.lanrerio.entity.ListGameItem;
import com.lanrerio.entity.TeamItem;
import com.lanrerio.snapfan.R;
import com.lanrerio.snapfan.SnapfanApplication;
import com.lanrerio.ui.PressedStateOnTouchListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class PastGameTeamMenuFragment extends SherlockFragment implements Observer,
		PullToRefreshBase.OnRefreshListener<ListView> {
	static final String TAG = "PastGameTeamMenuFragment";

	/**
	 * -1 means the fragment was opened for a searched team rather than a followed one, and the
	 * team is then identified by mSearchTeamId.
	 */
	int mTeamId;
	int mSearchTeamId;
	TeamItem mTeamItem;

	PullToRefreshListView pastGameListView;
	ProgressBar pastGameProgressBar;
	List<ListGameItem> mDataSource = new ArrayList<ListGameItem>();
	GameAdapter mAdapter;
	/**
	 * True from the moment a fetch is issued until update handles its notification; while true,
	 * scrolling issues no further page requests.
	 */
	boolean loading = false;
	/**
	 * Appended to the list while a next page is being fetched and removed again in update.
	 */
	public View footerView;
	RelativeLayout emptyState;

	@Override
	public void onResume() {
		super.onResume();
		EasyTracker easyTracker = EasyTracker.getInstance(SnapfanApplication
				.getAppContext());
		// Fields.SCREEN_NAME sets the screen name for the app view hit sent next.
		easyTracker.set(Fields.SCREEN_NAME, "Team Games past");
		easyTracker.send(MapBuilder.createAppView().build());
	}

	/**
	 * Saves the team identity so that a recreated view restores it from here instead of from the
	 * arguments or SnapfanUser.
	 */
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putInt("mTeamId", mTeamId);
		savedInstanceState.putInt("mSearchTeamId", mSearchTeamId);
		savedInstanceState.putSerializable("mTeamItem", mTeamItem);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with addObserver in onCreateView so the singleton stops calling update on a
		// destroyed fragment.
		HttpRequest.getInstance().deleteObserver(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.past_game_menu_fragment, null);
		// Saved state wins over arguments; a missing "teamId" argument yields -1, which selects
		// the search path below.
		mTeamId = savedInstanceState != null ? savedInstanceState
				.getInt("mTeamId") : getArguments().getInt("teamId", -1);
		// mSearchTeamId is only read on this search path, and the team item then comes from
		// SnapfanUser's current search team.
		if (mTeamId == -1) {
			mSearchTeamId = savedInstanceState != null ? savedInstanceState
					.getInt("mSearchTeamId") : getArguments().getInt(
					"searchTeamId", -1);
			mTeamItem = savedInstanceState != null ? (TeamItem) savedInstanceState
					.getSerializable("mTeamItem") : SnapfanUser.getInstance()
					.getCurrentSearchTeam();
		} else {
			mTeamItem = savedInstanceState != null ? (TeamItem) savedInstanceState
					.getSerializable("mTeamItem") : SnapfanUser.getInstance()
					.getFollowedTeam(mTeamId);
		}

		emptyState = (RelativeLayout) v.findViewById(R.id.emptyState);
		emptyState.setVisibility(View.INVISIBLE);

		pastGameListView = (PullToRefreshListView) v
				.findViewById(R.id.listView);
		pastGameListView.setOnRefreshListener(this);
		pastGameProgressBar = (ProgressBar) v
				.findViewById(R.id.progressBarGames);
		Typeface font = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/gothamnarrow-medium.ttf");
		TextView searchTitleTextView = (TextView) v
				.findViewById(R.id.searchTitleTextView);
		searchTitleTextView.setTypeface(font);
		TextView backTextView = (TextView) v.findViewById(R.id.backTextView);
		backTextView.setTypeface(font);
		TextView listTitleTextView = (TextView) v
				.findViewById(R.id.listTitleTextView);
		listTitleTextView.setTypeface(font);

		mAdapter = new GameAdapter(getActivity(),
				R.layout.past_games_cell, mDataSource);
		pastGameListView.setAdapter(mAdapter);
		// Registered before any fetch below is issued, so the response notification for the first
		// load reaches update.
		HttpRequest.getInstance().addObserver(this);

		footerView = ((LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.load_more_cell, null, false);

		final ListView lv = pastGameListView.getRefreshableView();
		pastGameListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// load the next page once the last row is fully visible
				boolean loadMore = firstVisibleItem + visibleItemCount == totalItemCount
						&& lv.getChildAt(visibleItemCount - 1) != null
						&& lv.getChildAt(visibleItemCount - 1).getBottom() <= lv
								.getHeight();

				// canLoadMorePastTeam is asked by the team id as a string, so paging stops once
				// the singleton reports no more pages for that team.
				if (loadMore
						&& !loading
						&& HttpRequest
								.getInstance()
								.canLoadMorePastTeam(""
										+ mTeamItem.getId())) {
					loading = true;
					lv.addFooterView(footerView, null, false);
					// Integer division gives the next page index; for example, with 40 games
					// loaded and a page size of 20 this asks for page 2, while a partial last page
					// repeats the same index.
					int page = mDataSource.size() / HttpRequest.GAMES_PAGE;
					HttpRequest.getInstance().getPastGamesForTeam(mTeamItem, page);
				}
			}
		});

		// The spinner is shown first and hidden at once if a cache hit fills the list; otherwise
		// it stays until update runs.
		showPastGamesLoading(true);

		// The list outlives the view, so a view rebuilt from the back stack starts it again.
		mDataSource.clear();
		// The followed-team cache is checked first, then the search-team cache; without either,
		// the first page is fetched and loading blocks scroll paging until it arrives.
		if (mTeamId != -1 && HttpRequest.getInstance().hasPastGameCacheForTeam("" + mTeamId)) {
			mDataSource.addAll(HttpRequest.getInstance().getPastGameCacheForTeam("" + mTeamId));
			showPastGamesLoading(false);
		} else if (mSearchTeamId != -1 && HttpRequest.getInstance().hasPastGameCacheForTeam("" + mSearchTeamId)) {
            mDataSource.addAll(HttpRequest.getInstance().getPastGameCacheForTeam("" + mSearchTeamId));
            showPastGamesLoading(false);
		} else {
			HttpRequest.getInstance().getPastGamesForTeam(mTeamItem);
			loading = true;
		}

        // Tapping the empty state retries the first-page fetch and shows the spinner until update
        // answers.
        emptyState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emptyState.setVisibility(View.INVISIBLE);
                showPastGamesLoading(true);
                HttpRequest.getInstance().getPastGamesForTeam(mTeamItem);
                loading = true;
            }
        });

		RelativeLayout backButton = (RelativeLayout) v
				.findViewById(R.id.backButton);
		// View.getAlpha exists only from Honeycomb on, so older devices get no pressed-state
		// feedback.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			backButton.setOnTouchListener(new PressedStateOnTouchListener(
					backButton.getAlpha()));
		}
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Helper.hideKeyboard(getActivity());
				FragmentTransaction ft = getActivity()
						.getSupportFragmentManager().beginTransaction();

				ft.setCustomAnimations(R.anim.slide_in_right,
						R.anim.slide_out_right, R.anim.slide_in_left,
						R.anim.slide_out_left);

				// An existing team menu fragment is reused by tag; only a new one needs arguments,
				// carrying teamId for a followed team or searchTeamId otherwise.
				TeamGameMenuFragment f = (TeamGameMenuFragment) getActivity()
						.getSupportFragmentManager().findFragmentByTag(
								"TeamGameMenuFragment");

				if (f == null) {
					f = new TeamGameMenuFragment();
					Bundle b = new Bundle();
					if (mTeamId != -1) {
                        b.putInt("teamId", mTeamId);
					} else {
                        b.putInt("searchTeamId",
                                mSearchTeamId);
					}

					f.setArguments(b);
				}

				ft.replace(R.id.menu_frame, f, f.getTag()).commit();
			}
		});

		pastGameListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int index,
					long arg3) {
				Helper.hideKeyboard(getActivity());
				// the pull-to-refresh header occupies the first position
				ListGameItem selected = mDataSource.get(index - 1);

				// Both ids and the team item are passed along so the detail screen has what it
				// needs to come back to this team's list.
				MatchDetailMenuFragment f = new MatchDetailMenuFragment();
				Bundle b = new Bundle();
				b.putString("source", "past_game_team");
				b.putInt("championshipIndex", -1);
                b.putInt("mTeamId", mTeamId);
                b.putInt("mSearchTeamId", mSearchTeamId);
				b.putSerializable("game", selected);
                b.putSerializable("mTeamItem", mTeamItem);
				f.setArguments(b);

				FragmentTransaction transaction = getActivity()
						.getSupportFragmentManager().beginTransaction();
				transaction.setCustomAnimations(R.anim.slide_in_left,
						R.anim.slide_out_left, R.anim.slide_in_right,
						R.anim.slide_out_right);
				transaction.replace(R.id.menu_frame, f, getTag())
						.addToBackStack("PastGameTeamMenuFragment").commit();
			}

		});

		// The adapter wraps the singleton's currentSearchTeams list itself, so clearing and
		// refilling that list in onPostExecute changes what the dropdown shows.
		final TeamAdapter teamAdapter = new TeamAdapter(getActivity(),
				R.layout.team_cell, HttpRequest.getInstance().currentSearchTeams);
		teamAdapter.setNotifyOnChange(true);
		final AutoCompleteTextView mAutoCompleteTextView = (AutoCompleteTextView) v
				.findViewById(R.id.searchTextView);
		Typeface font2 = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/avenir_medium_oblique.ttf");
		mAutoCompleteTextView.setTypeface(font2);
		// A threshold of 0 lets the dropdown open without typed characters.
		mAutoCompleteTextView.setThreshold(0);
		mAutoCompleteTextView.setAdapter(teamAdapter);
		mAutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Helper.hideKeyboard(getActivity());
				// The position indexes the same shared list the adapter displays.
				TeamItem selectedTeam = HttpRequest.getInstance().currentSearchTeams.get(position);
                SnapfanUser.getInstance().setCurrentSearchTeam(selectedTeam);

                TeamGameMenuFragment f = new TeamGameMenuFragment();
                Bundle b = new Bundle();
                b.putInt("searchTeamId",
                        selectedTeam.getId());
                f.setArguments(b);
				FragmentTransaction transaction = getActivity()
						.getSupportFragmentManager().beginTransaction();
				transaction.setCustomAnimations(R.anim.slide_in_left,
						R.anim.slide_out_left, R.anim.slide_in_right,
						R.anim.slide_out_right);
				transaction.replace(R.id.menu_frame, f, getTag())
						.addToBackStack("PastGameTeamMenuFragment").commit();
			}

		});

		mAutoCompleteTextView.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(final CharSequence s, int start,
                                      int before, int count) {
				// Empty text starts no search and leaves earlier results in place. Every other
				// change starts its own AsyncTask, so results are applied in the order the tasks
				// finish.
				if (s.length() > 0) {
					new AsyncTask<String, Void, List<TeamItem>>() {

						@Override
						protected List<TeamItem> doInBackground(
								String... params) {
							List<TeamItem> teams = null;
							try {
								// A failure is logged and yields null, which onPostExecute turns
								// into an empty suggestion list.
								teams = HttpRequest.getInstance().searchSyncTeams(params[0]);
							} catch (Exception e) {
								Log.e(TAG,
										"error when getCountryData", e);
							}
							return teams;
						}

						@Override
						protected void onPostExecute(List<TeamItem> teams) {
                            HttpRequest.getInstance().currentSearchTeams.clear();
							if (teams != null) {
                                HttpRequest.getInstance().currentSearchTeams.addAll(teams);
							}
							teamAdapter.notifyDataSetChanged();
						}

					}.execute(s.toString());
				}

			}

		});

		return v;
	}

	/**
	 * Toggles between the list and the progress bar; the false branch also notifies the adapter,
	 * which is how new contents of mDataSource become visible.
	 */
	public void showPastGamesLoading(boolean isLoading) {
		if (isLoading) {
			pastGameListView.setVisibility(View.INVISIBLE);
			pastGameProgressBar.setVisibility(View.VISIBLE);
		} else {
			pastGameListView.setVisibility(View.VISIBLE);
			pastGameProgressBar.setVisibility(View.INVISIBLE);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		// The notification data is expected to be a Bundle with a "notif" key; notifications other
		// than past team games are ignored.
		Bundle b = (Bundle) data;

		if (b.getString("notif").equals(
				"kPAST_GAMES_TEAM")) {
			// With no activity the fragment is detached and the notification is dropped, leaving
			// loading set.
			if (getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
                        // Reads the cache under the same id chosen in onCreateView: the followed
                        // team if set, otherwise the searched team.
                        int teamId = mTeamId != -1 ? mTeamId : mSearchTeamId;
						loading = false;
						final ListView lv = pastGameListView
								.getRefreshableView();
						lv.removeFooterView(footerView);
						// With no cache entry the previous list is kept and the empty state is
						// shown over it; otherwise the whole list is replaced by the cached games.
						if(!HttpRequest.getInstance().hasPastGameCacheForTeam("" + teamId)) {
							emptyState.setVisibility(View.VISIBLE);
						} else {
							mDataSource.clear();
							mDataSource.addAll(HttpRequest
									.getInstance().getPastGameCacheForTeam("" + teamId));
                            emptyState.setVisibility(View.INVISIBLE);
						}
						showPastGamesLoading(false);
						// Ends the pull-to-refresh header animation whether or not data arrived.
						pastGameListView.onRefreshComplete();
					}
				});
			}
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A refresh requests the first page again without a page index, and update later replaces
		// the whole list from the cache.
		HttpRequest.getInstance().getPastGamesForTeam(mTeamItem);
		loading = true;
	}
}
