/*
 * Lists the teams of one championship, taken from a per-championship cache in the HttpRequest
 * singleton. The championship comes from setChampionship before the view is built, or from saved
 * state after recreation. onCreateView either copies the cached teams into mTeamList or asks
 * HttpRequest to fetch them while a spinner shows. update copies the cache again when the
 * championship-teams notice arrives, and the back button returns to the championship menu.
 */
package com.lanrerio.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.SherlockFragment;
import com.lanrerio.adapter.TeamAdapter;
import com.lanrerio.core.Helper;
import com.lanrerio.core.HttpRequest;
import com.lanrerio.entity.ChampionshipItem;
import com.lanrerio.entity.TeamItem;
import com.lanrerio.snapfan.R;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class TeamsMenuFragment extends SherlockFragment implements Observer
{
    static final String TAG = "GameMenuFragment";

    ListView teamListView;
    ProgressBar teamProgressBar;
    TeamAdapter mAdapter;
    /**
     * Must be set, by setChampionship or from saved state, before onCreateView; its id, as a
     * string, is the cache key.
     */
    ChampionshipItem mChampionship;

    /**
     * Owned by this fragment and read by mAdapter; it is refilled from the cache rather than bound
     * to it.
     */
    private ArrayList<TeamItem> mTeamList = new ArrayList<TeamItem>();


    /**
     * Call this before the fragment's view is created, because onCreateView reads mChampionship
     * without a null check.
     */
    public void setChampionship(ChampionshipItem championship) {
        mChampionship = championship;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the championship so that a rebuilt fragment finds it without setChampionship being
        // called again.
        outState.putSerializable("mChampionship", mChampionship);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HttpRequest.getInstance().deleteObserver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View inflatedView = inflater.inflate(R.layout.team_menu_fragment, null);

        // Saved state takes precedence over any championship set earlier.
        if (savedInstanceState != null) {
            mChampionship = (ChampionshipItem) savedInstanceState.getSerializable("mChampionship");
        }

        teamListView = (ListView) inflatedView.findViewById(R.id.listView);
        teamProgressBar = (ProgressBar) inflatedView.findViewById(R.id.progressBarGames);
        mAdapter = new TeamAdapter(getActivity(), R.layout.team_cell, mTeamList);
        teamListView.setAdapter(mAdapter);
        HttpRequest.getInstance().addObserver(this);

        // For championship 12 the cache key is "12". A miss shows the spinner and starts a fetch
        // whose notice later fills the list through update.
        if (!HttpRequest.getInstance().hasTeamCacheForChampionship("" + mChampionship.getId())) {
            showTeamsLoading(true);
            HttpRequest.getInstance().getTeamForChampionship(mChampionship.getId());
        } else {
            // The list outlives the view, so a view rebuilt from the back stack starts it again.
            mTeamList.clear();
            mTeamList.addAll(HttpRequest.getInstance().getTeamCacheForChampionship("" + mChampionship.getId()));
            showTeamsLoading(false);
        }

        RelativeLayout backButton = (RelativeLayout) inflatedView.findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                Helper.hideKeyboard(getActivity());
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_in_left, R.anim.slide_out_left);
                // Reuses the championship menu held under that tag, otherwise a new one, and
                // replaces this fragment without a back-stack entry.
                ChampionshipMenuFragment f = (ChampionshipMenuFragment) getActivity().getSupportFragmentManager().findFragmentByTag("ChampionshipMenuFragment");
                if (f == null) {
                    f = new ChampionshipMenuFragment();
                }
                ft.replace(R.id.menu_frame, f, f.getTag()).commit();
            }
        });


        return inflatedView;
    }

    public void showTeamsLoading(boolean showLoading) {
        if (showLoading) {
            teamListView.setVisibility(View.INVISIBLE);
            teamProgressBar.setVisibility(View.VISIBLE);
        } else {
            teamListView.setVisibility(View.VISIBLE);
            teamProgressBar.setVisibility(View.INVISIBLE);
            // When loading ends, the rows are redrawn from mTeamList.
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        if (((Bundle)data).getString("notif").equals("kCHAMPIONSHIP_TEAMS")) {
            // Any "kCHAMPIONSHIP_TEAMS" notice reloads this championship's cached teams into
            // mTeamList. getActivity() is null once detached. The list is changed on the UI thread,
            // where the adapter reads it.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTeamList.clear();
                        mTeamList.addAll(HttpRequest.getInstance().getTeamCacheForChampionship("" + mChampionship.getId()));
                        showTeamsLoading(false);
                    }
                });
            }
        }
    }
}
