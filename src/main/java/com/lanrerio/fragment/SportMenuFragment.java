/*
 * Shows the sport list held in the shared HttpRequest singleton, and moves the side menu on to
 * championships or back to countries. onCreateView binds the adapter directly to HttpRequest's
 * sports list and registers as its observer. It requests the list only when that list is empty.
 * update then reveals the list on the UI thread when the sport-list notice arrives. Registration
 * lasts until onDestroy, so notices can arrive while no view exists.
 */
package com.lanrerio.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.SherlockFragment;
import com.lanrerio.adapter.SportAdapter;
import com.lanrerio.core.Helper;
import com.lanrerio.core.HttpRequest;
import com.lanrerio.snapfan.R;

import java.util.Observable;
import java.util.Observer;

public class SportMenuFragment extends SherlockFragment implements Observer {

    static final String TAG = "SportMenuFragment";

    ListView sportsListView;
    ProgressBar sportsProgressBar;
    SportAdapter mAdapter;


    public SportMenuFragment() {
        super();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HttpRequest.getInstance().deleteObserver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View inflatedView = inflater.inflate(R.layout.sport_menu_fragment, null);

        sportsListView = (ListView) inflatedView.findViewById(R.id.listView);
        sportsProgressBar = (ProgressBar) inflatedView.findViewById(R.id.progressBarGames);
        // The adapter reads the singleton's own list rather than a copy, so whatever fills that
        // list shows up after notifyDataSetChanged.
        mAdapter = new SportAdapter(getActivity(), R.layout.team_cell, HttpRequest.getInstance().sports);
        sportsListView.setAdapter(mAdapter);
        // java.util.Observable ignores an observer that is already added, so rebuilding the view
        // from the back stack does not register it twice.
        HttpRequest.getInstance().addObserver(this);

        // An empty list counts as not yet loaded; a filled one is shown at once without a new
        // request.
        if (HttpRequest.getInstance().sports.isEmpty()) {
            showSportsLoading(true);
            HttpRequest.getInstance().getSportList();
        } else {
            showSportsLoading(false);
        }

        RelativeLayout backButton = (RelativeLayout) inflatedView.findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                Helper.hideKeyboard(getActivity());
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_in_left, R.anim.slide_out_left);
                // Reuses the country menu if the fragment manager still holds it under that tag,
                // otherwise builds a new one; this replace adds no back-stack entry.
                CountryMenuFragment f = (CountryMenuFragment) getActivity().getSupportFragmentManager().findFragmentByTag("CountryMenuFragment");
                if (f == null) {
                    f = new CountryMenuFragment();
                }
                ft.replace(R.id.menu_frame, f, f.getTag()).commit();
            }
        });

        sportsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Helper.hideKeyboard(getActivity());

                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
                ChampionshipMenuFragment f = new ChampionshipMenuFragment();
                // The back-stack entry named "SportMenuFragment" means pressing back returns to
                // this sport list; the animations run the opposite way from the back button's.
                ft.replace(R.id.menu_frame, f, f.getTag()).addToBackStack("SportMenuFragment").commit();
            }
        });


        return inflatedView;
    }

    public void showSportsLoading(boolean showLoading) {
        if (showLoading) {
            sportsListView.setVisibility(View.INVISIBLE);
            sportsProgressBar.setVisibility(View.VISIBLE);
        } else {
            sportsListView.setVisibility(View.VISIBLE);
            sportsProgressBar.setVisibility(View.INVISIBLE);
            // When loading ends, the rows are redrawn from the shared sports list.
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Matches any notice whose name ends with "kSPORT_LIST". getActivity() is null once the
        // fragment is detached, and then the notice is dropped; otherwise the view change is
        // posted to the UI thread.
        if (((Bundle) data).getString("notif").endsWith("kSPORT_LIST")) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showSportsLoading(false);
                    }
                });
            }
        }
    }
}
