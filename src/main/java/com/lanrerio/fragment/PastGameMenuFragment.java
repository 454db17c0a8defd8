/*
 * Shows the past games of one championship in a pull-to-refresh list that loads further pages on
 * scroll, plus a team search box. Game data lives in the HttpRequest singleton: the fragment
 * registers as its observer, triggers getPastGames, and on a "kPAST_GAMES" notification copies
 * that championship's cache into mDataSource on the UI thread. The loading flag is set whenever a
 * request starts and cleared in update, so scrolling cannot start a second page request while one
 * is in flight. Typed search text runs a background team search whose results replace the
 * singleton's shared currentSearchTeams list.
 */
package com.lanrerio.fragment;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.AsyncTask;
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

public class PastGameMenuFragment extends SherlockFragment implements Observer, PullToRefreshBase.OnRefreshListener<ListView> {

    final static String TAG = "PastGameMenuFragment";

    /**
     * Inflated once per view and attached below the list only while a further page is loading;
     * update removes it.
     */
    public View footerView;
    boolean loading = false;
    /**
     * Backs mAdapter directly, so every clear/addAll here must be followed by
     * notifyDataSetChanged, which showPastGamesLoading(false) does.
     */
    List<ListGameItem> mDataSource = new ArrayList<ListGameItem>();
    RelativeLayout emptyState;
    GameAdapter mAdapter;

    PullToRefreshListView pastGameListView;
    ProgressBar pastGameProgressBar;

    ChampionshipItem mChampionship;
    int mChampionshipIndex;


    /**
     * onCreateView reassigns mChampionship from saved state or from the championships list, so a
     * value set here before the view is created is replaced.
     */
    public void setChampionship(ChampionshipItem championship) {
        this.mChampionship = championship;
    }


    @Override
    public void onResume() {
        super.onResume();

        EasyTracker.getInstance(SnapfanApplication.getAppContext()).set(
                Fields.SCREEN_NAME, "All Games past");

        EasyTracker.getInstance(SnapfanApplication.getAppContext()).send(MapBuilder.createAppView().build());
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // mChampionshipIndex is saved as well as the championship so back navigation and item
        // clicks can still pass the index after a restore.
        outState.putInt("mChampionshipIndex", mChampionshipIndex);
        outState.putSerializable("mChampionship", mChampionship);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Registration happens on every onCreateView; java.util.Observable ignores a duplicate
        // addObserver, and this removal stops update calls once the fragment is destroyed.
        HttpRequest.getInstance().deleteObserver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View inflatedView = inflater.inflate(R.layout.past_game_menu_fragment, null);

        // Without saved state the index defaults to 0 and is looked up in the singleton's
        // championships list, which must already hold that index.
        mChampionshipIndex = savedInstanceState != null ? savedInstanceState.getInt("mChampionshipIndex") : getArguments().getInt("championshipIndex", 0);
        mChampionship = savedInstanceState != null ? (ChampionshipItem) savedInstanceState.getSerializable("mChampionship") : HttpRequest.getInstance().championships.get(mChampionshipIndex);

        emptyState = (RelativeLayout) inflatedView.findViewById(R.id.emptyState);
        emptyState.setVisibility(View.INVISIBLE);

        pastGameListView = (PullToRefreshListView) inflatedView.findViewById(R.id.listView);
        pastGameListView.setOnRefreshListener(this);

        pastGameProgressBar = (ProgressBar) inflatedView.findViewById(R.id.progressBarGames);

        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/gothamnarrow-medium.ttf");

        TextView searchTitleTextView = (TextView) inflatedView.findViewById(R.id.searchTitleTextView);
        searchTitleTextView.setTypeface(font);

        TextView backTextView = (TextView) inflatedView.findViewById(R.id.backTextView);
        backTextView.setTypeface(font);

        TextView listTitleTextView = (TextView) inflatedView.findViewById(R.id.listTitleTextView);
        listTitleTextView.setTypeface(font);

        // The adapter wraps mDataSource itself rather than a copy, so list changes show after a
        // notify.
        mAdapter = new GameAdapter(getActivity(), R.layout.past_games_cell, mDataSource);


        pastGameListView.setAdapter(mAdapter);

        footerView = ((LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.load_more_cell, null, false);
        final ListView lv = pastGameListView.getRefreshableView();
        pastGameListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pages only when the last item is reached and the last visible child's bottom
                // lies within the list's height, i.e. the final row is fully on screen.
                if (firstVisibleItem + visibleItemCount == totalItemCount && lv.getChildAt(visibleItemCount - 1) != null
                        && lv.getChildAt(visibleItemCount - 1).getBottom() <= lv.getHeight()) {
                    // Loads more only if no request is running and HttpRequest reports more past
                    // games for this championship id.
                    if (!loading && HttpRequest.getInstance().canLoadMorePast("" + mChampionship.getId())) {
                        loading = true;
                        lv.addFooterView(footerView, null, false);
                        // Integer division gives the next page index: with 40 games loaded and a
                        // page size of 20, page is 2; a partial last page yields the same index
                        // again.
                        int page = mDataSource.size() / HttpRequest.GAMES_PAGE;
                        HttpRequest.getInstance().getPastGames(mChampionship.getId(), page);
                    }
                }
            }
        });

        HttpRequest.getInstance().addObserver(PastGameMenuFragment.this);

        // The spinner is shown first; the cache branch hides it at once, the request branch leaves
        // it until update runs.
        showPastGamesLoading(true);
        if (HttpRequest.getInstance().hasPastGameCacheForChampionship("" + mChampionship.getId())) {

            // The list outlives the view, so a view rebuilt from the back stack starts it again.
            mDataSource.clear();
            mDataSource.addAll(HttpRequest.getInstance().getPastGameCacheForChampionship("" + mChampionship.getId()));

            showPastGamesLoading(false);

        } else {

            HttpRequest.getInstance().getPastGames(mChampionship.getId());
            // Marked loading so the scroll listener does not request a page while this first load
            // is pending.
            loading = true;
        }

        // Tapping the empty state retries the first-page request with the spinner shown again.
        emptyState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                emptyState.setVisibility(View.INVISIBLE);
                showPastGamesLoading(true);
                HttpRequest.getInstance().getPastGames(mChampionship.getId());
                loading = true;

            }
        });

        RelativeLayout backButton = (RelativeLayout) inflatedView.findViewById(R.id.backButton);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
            backButton.setOnTouchListener(new PressedStateOnTouchListener(backButton.getAlpha()));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clearing this championship's cache makes the next visit fetch fresh data. An
                // existing GameMenuFragment found by tag is reused as is; only a new one receives
                // championshipIndex.
                HttpRequest.getInstance().clearPastGameForCHampionship("" + mChampionship.getId());
                Helper.hideKeyboard(getActivity());
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right,R.anim.slide_in_left, R.anim.slide_out_left);
                GameMenuFragment f = (GameMenuFragment) getActivity().getSupportFragmentManager().findFragmentByTag("GameMenuFragment");
                if (f == null) {
                    f = new GameMenuFragment();
                    Bundle args = new Bundle();
                    args.putInt("championshipIndex", mChampionshipIndex);
                    f.setArguments(args);
                }
                ft.replace(R.id.menu_frame, f, f.getTag()).commit();
            }
        });

        pastGameListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Helper.hideKeyboard(getActivity());

                // Position is offset by one because the list reserves its first row ahead of the
                // data, so the first game is at position 1.
                ListGameItem selected = mDataSource.get(position - 1);
                // start the match detail menu fragment
                MatchDetailMenuFragment f = new MatchDetailMenuFragment();
                Bundle args = new Bundle();
                args.putString("source", "past_game");
                args.putInt("championshipIndex", mChampionshipIndex);
                args.putSerializable("game", selected);
                f.setArguments(args);
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left,R.anim.slide_in_right,R.anim.slide_out_right);
                ft.replace(R.id.menu_frame, f,getTag()).addToBackStack("PastGameMenuFragment").commit();


            }
        });

        // The suggestions adapter is backed by the singleton's currentSearchTeams list, the same
        // list the search task clears and refills.
        final TeamAdapter teamAdapter = new TeamAdapter(getActivity(), R.layout.team_cell, HttpRequest.getInstance().currentSearchTeams);
        teamAdapter.setNotifyOnChange(true);


        final AutoCompleteTextView mAutoCompleteTextView = (AutoCompleteTextView) inflatedView.findViewById(R.id.searchTextView);
        Typeface font2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/avenir_medium_oblique.ttf");
        mAutoCompleteTextView.setTypeface(font2);
        // Threshold 0 lets suggestions drop down without a minimum number of typed characters.
        mAutoCompleteTextView.setThreshold(0);
        mAutoCompleteTextView.setAdapter(teamAdapter);

        mAutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Helper.hideKeyboard(getActivity());

                // The click position indexes currentSearchTeams directly, matching the adapter's
                // backing list.
                TeamItem selectedTeam = HttpRequest.getInstance().currentSearchTeams.get(position);
                SnapfanUser.getInstance().setCurrentSearchTeam(selectedTeam);
                TeamGameMenuFragment f = new TeamGameMenuFragment();
                Bundle args = new Bundle();
                args.putInt("searchTeamId", selectedTeam.getId());
                f.setArguments(args);


                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left,R.anim.slide_in_right,R.anim.slide_out_right);
                ft.replace(R.id.menu_frame, f,getTag()).addToBackStack("PastGameMenuFragment").commit();

            }
        });

        mAutoCompleteTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Each non-empty change starts its own search task; clearing the text starts none
                // and leaves the previous suggestions in place.
                if (s.length() > 0) {
                    // start the request to search teams
                    new AsyncTask<String, Void, List<TeamItem>>() {
                        @Override
                        protected List<TeamItem> doInBackground(String... params) {

                            List<TeamItem> teams = null;
                            try {
                                // Any failure is logged and yields null, which onPostExecute turns
                                // into an empty suggestion list.
                                teams = HttpRequest.getInstance().searchSyncTeams(params[0]);
                            } catch (Exception e) {
                                Log.e(TAG, "error when getCountryData", e);
                            }
                            return teams;
                        }

                        @Override
                        protected void onPostExecute(List<TeamItem> teams) {
                            // Runs on the UI thread; the list is cleared before the new results
                            // are added, so the adapter never shows old and new teams together.
                            HttpRequest.getInstance().currentSearchTeams.clear();
                            if (teams != null) {
                                HttpRequest.getInstance().currentSearchTeams.addAll(teams);
                            }
                            teamAdapter.notifyDataSetChanged();
                        }
                    }.execute(s.toString());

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


    /**
     * Swaps the list and the progress bar; the false branch also notifies the adapter, which is
     * how callers publish a refilled mDataSource.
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
        // Expects every notification payload to be a Bundle with a non-null "notif" string;
        // otherwise the cast or equals throws.
        String notif = ((Bundle) data).getString("notif");

        if (notif.equals("kPAST_GAMES")) { // after past games are loaded

            // Skipped when the fragment is detached; the work is posted to the UI thread because
            // it touches views and the adapter's list.
            if (getActivity() != null)
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        loading = false;
                        // No cache after the load means nothing arrived, so the empty state is
                        // shown instead of the list. Otherwise the cache replaces mDataSource
                        // wholesale, covering both first loads and further pages.
                        if (!HttpRequest.getInstance().hasPastGameCacheForChampionship("" + mChampionship.getId())) {
                            emptyState.setVisibility(View.VISIBLE);
                        } else {

                            mDataSource.clear();
                            mDataSource.addAll(HttpRequest.getInstance().getPastGameCacheForChampionship("" + mChampionship.getId()));
                            emptyState.setVisibility(View.INVISIBLE);

                        }

                        showPastGamesLoading(false);
                        // Ends a pull-to-refresh if one is showing, and detaches the paging
                        // footer; removeFooterView returns false without effect when the footer
                        // was never added.
                        pastGameListView.onRefreshComplete();
                        final ListView lv = pastGameListView.getRefreshableView();
                        lv.removeFooterView(footerView);

                    }
                });
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // A pull reloads from the first-page request rather than the next page, and sets loading
        // so paging waits for it.
        HttpRequest.getInstance().getPastGames(mChampionship.getId());
        loading = true;
    }
}
