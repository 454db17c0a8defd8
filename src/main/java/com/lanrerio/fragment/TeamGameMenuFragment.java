/*
 * Shows upcoming games for one team and lets the user page through them, refresh, search other
 * teams and open game details. The team is either a followed team (teamId argument) or a searched
 * one (searchTeamId argument, with the team itself held by SnapfanUser). onCreateView restores the
 * team, binds mDataSource to a pull-to-refresh list, and fills it from HttpRequest's per-team
 * cache or requests the first page. Scrolling to the bottom requests further pages, while
 * pull-to-refresh and a tap on the empty state request the first page again. update copies the
 * cache into mDataSource when a planned-games notice arrives, and the shared loading flag keeps
 * scrolling from starting a page request while another request is pending.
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
import com.lanrerio.entity.ListGameItem;
import com.lanrerio.entity.TeamItem;
import com.lanrerio.snapfan.R;
import com.lanrerio.snapfan.SnapfanApplication;
import com.lanrerio.ui.PressedStateOnTouchListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class TeamGameMenuFragment extends SherlockFragment  implements Observer, PullToRefreshBase.OnRefreshListener<ListView>
{
    static final String TAG = "TeamGameMenuFragment";

    PullToRefreshListView gameListView;
    ProgressBar gameProgressBar;
    RelativeLayout emptyState;
    ToComeGameAdapter mAdapter;
    /**
     * Loading row appended under the list while a further page is fetched; update removes it.
     */
    public View footerView;

    /**
     * Holds -1 when the fragment was opened for a searched team rather than a followed one.
     */
    int mTeamId;
    int mSearchTeamId;
    /**
     * The team whose games are shown; its id, as a string, is the key for HttpRequest's caches. It
     * must be non-null after onCreateView, because its name and id are read without checks.
     */
    TeamItem mTeamItem;

    /**
     * Rows shown by mAdapter; they are rebuilt from the cache rather than bound to it.
     */
    List<ListGameItem> mDataSource = new ArrayList<ListGameItem>();
    /**
     * Set when a games request starts and cleared by the planned-games notice; while it is set,
     * scrolling starts no page request.
     */
    boolean loading = false;


    @Override
    public void onResume() {
        super.onResume();
        // Google Analytics
        EasyTracker.getInstance(SnapfanApplication.getAppContext()).set(Fields.SCREEN_NAME, "Team Games upcoming");
        EasyTracker.getInstance(SnapfanApplication.getAppContext()).send(MapBuilder.createAppView().build());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreateView reads these three keys ahead of the arguments, which keeps the fragment's
        // team across recreation.
        outState.putInt("mTeamId", mTeamId);
        outState.putInt("mSearchTeamId", mSearchTeamId);
        outState.putSerializable("mTeamItem", mTeamItem);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HttpRequest.getInstance().deleteObserver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View inflatedView = inflater.inflate(R.layout.team_game_menu_fragment, null);

        // Without saved state, getArguments() must be non-null. A missing teamId gives -1, which
        // selects search mode.
        mTeamId = savedInstanceState != null ? savedInstanceState.getInt("mTeamId") : getArguments().getInt("teamId", -1);

        if (mTeamId == -1) {
            mSearchTeamId = savedInstanceState != null ? savedInstanceState.getInt("mSearchTeamId") : getArguments().getInt("searchTeamId", -1);
            // In search mode the team comes from SnapfanUser's current search team, so whoever
            // opens this fragment must set that team first.
            mTeamItem = savedInstanceState != null ? (TeamItem) savedInstanceState.getSerializable("mTeamItem") : SnapfanUser.getInstance().getCurrentSearchTeam();
        } else {
            // A followed team is looked up by its id in SnapfanUser.
            mTeamItem = savedInstanceState != null ? (TeamItem) savedInstanceState.getSerializable("mTeamItem") : SnapfanUser.getInstance().getFollowedTeam(mTeamId);
        }

        emptyState = (RelativeLayout) inflatedView.findViewById(R.id.emptyState);
        emptyState.setVisibility(View.INVISIBLE);

        gameListView = (PullToRefreshListView)inflatedView.findViewById(R.id.listView);
        gameListView.setOnRefreshListener(this);
        gameProgressBar = (ProgressBar) inflatedView.findViewById(R.id.progressBarGames);

        TextView searchTitleTextView = (TextView) inflatedView.findViewById(R.id.searchTitleTextView);
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/gothamnarrow-medium.ttf");
        searchTitleTextView.setTypeface(font);

        TextView backTextView = (TextView) inflatedView.findViewById(R.id.backTextView);
        backTextView.setTypeface(font);
        TextView listTitleTextView = (TextView) inflatedView.findViewById(R.id.listTitleTextView);
        listTitleTextView.setTypeface(font);
        listTitleTextView.setText(mTeamItem.getName().toUpperCase());
        TextView pastGamesTextView = (TextView) inflatedView.findViewById(R.id.pastGamesTextView);
        pastGamesTextView.setTypeface(font);

        // Re-adding an existing observer has no effect in java.util.Observable, so a view rebuilt
        // from the back stack does not register twice.
        HttpRequest.getInstance().addObserver(this);
        mAdapter = new ToComeGameAdapter(getActivity(), R.layout.to_come_game_cell, mDataSource);
        gameListView.setAdapter(mAdapter);

        LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = li.inflate(R.layout.load_more_cell, null, false);
        // The inner ListView lets the scroll check measure child rows, and it also holds the
        // footer.
        final ListView lv = gameListView.getRefreshableView();

        gameListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //what is the bottom item that is visible
                int lastInScreen = firstVisibleItem + visibleItemCount;
                boolean lastItemVisible = false;
                //is the bottom item visible & not loading more
                if (lastInScreen == totalItemCount) {
                    // Example: first visible 10, 5 visible and 15 in total gives 15 == 15, so the
                    // last row is on screen. Visible child 4 is that row, and it counts only if
                    // its bottom edge fits within the list height, which means it is fully shown.
                    if (lv.getChildAt(visibleItemCount - 1) != null) {
                        if(lv.getChildAt(visibleItemCount - 1).getBottom() <= lv.getHeight()) {
                            lastItemVisible = true;
                        }
                    }
                }

                // HttpRequest decides from its cache whether more pages exist for this team; the
                // loading flag stops a second request while one is pending.
                if (lastItemVisible && !loading && HttpRequest.getInstance().canLoadMoreTeamToCome("" + mTeamItem.getId())) {
                    loading = true;
                    lv.addFooterView(footerView, null, false);
                    // This is integer division: with 40 games loaded and a page size of 20 it asks
                    // for page 2, and 45 games would also give 2.
                    int page = mDataSource.size() / HttpRequest.GAMES_PAGE;
                    HttpRequest.getInstance().getPlannedGamesForTeam(mTeamItem, page);
                }
            }
        });


        // The spinner goes up first and is hidden below only on a cache hit; otherwise update
        // hides it when the fetch completes.
        showGamesLoading(true);

        if (HttpRequest.getInstance().hasToComeGameCacheForTeam("" + mTeamItem.getId())) {
            // The list outlives the view, so a view rebuilt from the back stack starts it again.
            mDataSource.clear();
            mDataSource.addAll(HttpRequest.getInstance().getToComeCacheForTeam("" + mTeamItem.getId()));
            showGamesLoading(false);
        } else {
            // On a cache miss, the first page is fetched and update fills the list.
            HttpRequest.getInstance().getPlannedGamesForTeam(mTeamItem);
            loading = true;
        }

        emptyState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the empty state retries the first page, the same way pull-to-refresh
                // does.
                emptyState.setVisibility(View.INVISIBLE);
                showGamesLoading(true);
                HttpRequest.getInstance().getPlannedGamesForTeam(mTeamItem);
                loading = true;
            }
        });

        RelativeLayout backButton = (RelativeLayout) inflatedView.findViewById(R.id.backButton);
        // View.getAlpha exists only from Honeycomb (API 11), so older systems skip the
        // pressed-state effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            backButton.setOnTouchListener(new PressedStateOnTouchListener(backButton.getAlpha()));
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                Helper.hideKeyboard(getActivity());
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_in_left, R.anim.slide_out_left);
                // Reuses the main menu held under "MAIN_MENU", otherwise a new one; no back-stack
                // entry is added, so pressing back does not return here.
                MainMenuFragment f = (MainMenuFragment) getActivity().getSupportFragmentManager().findFragmentByTag("MAIN_MENU");
                if (f == null) {
                    f = new MainMenuFragment();
                }
                ft.replace(R.id.menu_frame, f, f.getTag()).commit();
            }
        });

        RelativeLayout pastGamesButton = (RelativeLayout) inflatedView.findViewById(R.id.allGamesButton);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            pastGamesButton.setOnTouchListener(new PressedStateOnTouchListener(pastGamesButton.getAlpha()));
        }
        pastGamesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                PastGameTeamMenuFragment f = new PastGameTeamMenuFragment();
                Bundle args = new Bundle();
                // Passes on whichever id this fragment was opened with, so the past-games screen
                // runs in the same followed or search mode.
                if (mTeamId != -1) {
                    args.putInt("teamId", mTeamId);
                } else {
                    args.putInt("searchTeamId", mSearchTeamId);
                }
                f.setArguments(args);

                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
                ft.replace(R.id.menu_frame, f, getTag()).addToBackStack("TeamGameMenuFragment").commit();
            }
        });

        gameListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Helper.hideKeyboard(getActivity());
                // Positions in this list run one ahead of mDataSource, so position 1 reads element
                // 0.
                ListGameItem selected = mDataSource.get(position - 1);

                Fragment f = new MatchDetailMenuFragment();
                Bundle args = new Bundle();
                // The team mode fields go along with the game, so the detail screen has this
                // fragment's context.
                args.putString("source", "team_game_menu");
                args.putSerializable("game", selected);
                args.putSerializable("mTeamId", mTeamId);
                args.putSerializable("mSearchTeamId", mSearchTeamId);
                args.putSerializable("mTeamItem", mTeamItem);
                f.setArguments(args);

                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
                ft.replace(R.id.menu_frame, f, getTag()).addToBackStack("TeamGameMenuFragment").commit();
            }
        });

        // The adapter and the search task both use HttpRequest's shared currentSearchTeams list.
        TeamAdapter teamAdapter = new TeamAdapter(getActivity(), R.layout.team_cell, HttpRequest.getInstance().currentSearchTeams);
        teamAdapter.setNotifyOnChange(true);


        AutoCompleteTextView mAutoCompleteTextView = (AutoCompleteTextView)inflatedView.findViewById(R.id.searchTextView);
        Typeface font2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/avenir_medium_oblique.ttf");
        mAutoCompleteTextView.setTypeface(font2);
        // AutoCompleteTextView treats a threshold below 1 as 1, so suggestions appear from the
        // first character.
        mAutoCompleteTextView.setThreshold(0);
        mAutoCompleteTextView.setAdapter(teamAdapter);

        mAutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Helper.hideKeyboard(getActivity());
                TeamItem selectedTeam = HttpRequest.getInstance().currentSearchTeams.get(position);
                // This must come before the new fragment is built: opened with only searchTeamId,
                // it reads this team from SnapfanUser in onCreateView.
                SnapfanUser.getInstance().setCurrentSearchTeam(selectedTeam);

                TeamGameMenuFragment f = new TeamGameMenuFragment();
                Bundle args = new Bundle();
                args.putInt("searchTeamId", selectedTeam.getId());
                f.setArguments(args);

                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
                // Each chosen search result adds a back-stack entry, so pressing back returns to
                // the previous team's games.
                ft.replace(R.id.menu_frame, f, getTag()).addToBackStack("TeamGameMenuFragment").commit();
            }
        });


        mAutoCompleteTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each non-empty change starts its own background search. Empty text starts none
                // and leaves the current suggestions as they are.
                if (s.length() > 0)
                {
                    new AsyncTask<String, Void, List<TeamItem>>() {
                        @Override
                        protected List<TeamItem> doInBackground(String... params)
                        {
                            List<TeamItem> teams = null;
                            try {
                                // The network search runs off the UI thread; any exception is
                                // logged and leaves teams null.
                                teams = HttpRequest.getInstance().searchSyncTeams(params[0]);
                            } catch (Exception e) {
                                Log.e(TAG, "error when getCountryData", e);
                            }
                            return teams;
                        }

                        @Override
                        protected void onPostExecute(List<TeamItem> teams)
                        {
                            // This runs on the UI thread and replaces the shared list's contents;
                            // a null result from a failed search leaves the list empty.
                            HttpRequest.getInstance().currentSearchTeams.clear();
                            if (teams != null) {
                                HttpRequest.getInstance().currentSearchTeams.addAll(teams);
                            }
                            teamAdapter.notifyDataSetChanged();
                        }
                    }.execute(new String[]{s.toString()});
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        return inflatedView;
    }


    public void showGamesLoading(boolean showLoading) {
        if (showLoading) {
            gameListView.setVisibility(View.INVISIBLE);
            gameProgressBar.setVisibility(View.VISIBLE);
        } else {
            gameListView.setVisibility(View.VISIBLE);
            gameProgressBar.setVisibility(View.INVISIBLE);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Any planned-games notice reloads this fragment's own team from the cache, whichever team
        // the notice concerned. When getActivity() is null the fragment is detached and the notice
        // is ignored.
        if (((Bundle)data).getString("notif").equals("kPLANNED_GAMES_TEAM")) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showGamesLoading(false);
                        loading = false;

                        ListView lv = gameListView.getRefreshableView();
                        // Removes the loading row that the scroll listener added.
                        lv.removeFooterView(footerView);

                        // With no cache for the team after the request, there is nothing to show,
                        // so the empty state appears and the pull-to-refresh indicator is reset.
                        if (!HttpRequest.getInstance().hasToComeGameCacheForTeam("" + mTeamItem.getId())) {
                            emptyState.setVisibility(View.VISIBLE);
                            gameListView.onRefreshComplete();
                        } else {
                            emptyState.setVisibility(View.INVISIBLE);
                            mDataSource.clear();
                            mDataSource.addAll(HttpRequest.getInstance().getToComeCacheForTeam("" + mTeamItem.getId()));
                            showGamesLoading(false);
                            gameListView.onRefreshComplete();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-to-refresh asks for the first page again, and update ends the refresh indicator.
        HttpRequest.getInstance().getPlannedGamesForTeam(mTeamItem);
        loading = true;
    }
}
