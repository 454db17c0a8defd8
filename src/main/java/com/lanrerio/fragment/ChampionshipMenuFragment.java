/*
 * Shows the championship list in the menu frame, with pull-to-refresh, a retry empty state and a
 * team search box. Both adapters are built on lists owned by the HttpRequest singleton; the
 * fragment registers as its observer in onCreateView and removes itself in onDestroy. A fetch
 * starts when the shared list is empty, on a pull, and on a tap of the empty state. update reacts
 * to kCHAMPIONSHIP_LIST by stopping the spinners on the UI thread. Taps, long presses, search
 * picks and the back button each replace menu_frame with another menu fragment.
 */
package com.lanrerio.fragment;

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
import com.lanrerio.adapter.ChampionshipAdapter;
import com.lanrerio.adapter.TeamAdapter;
import com.lanrerio.core.Helper;
import com.lanrerio.core.HttpRequest;
import com.lanrerio.core.SnapfanUser;
import com.lanrerio.entity.TeamItem;
import com.lanrerio.snapfan.R;
import com.lanrerio.snapfan.SnapfanApplication;
import com.lanrerio.ui.PressedStateOnTouchListener;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ChampionshipMenuFragment extends SherlockFragment implements Observer, PullToRefreshBase.OnRefreshListener<ListView> {
	
	final static String TAG = "ChampionshipMenuFragment";
	
	/**
	 * Filled from HttpRequest's championships list and notified by showChampionshipLoading(false)
	 * once data has arrived.
	 */
	ChampionshipAdapter mAdapter;
	PullToRefreshListView championshipListView;
	ProgressBar championshipProgressBar;
	RelativeLayout emptyState;
	AutoCompleteTextView mAutoCompleteTextView;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Once removed, update no longer reaches this fragment's views. Observable ignores a
        // second addObserver of the same observer, so rebuilding the view does not register twice.
        HttpRequest.getInstance().deleteObserver(this);
    }

    @Override
	public void onResume() {
		super.onResume();
		// Reports a screen view to Google Analytics under a fixed screen name on every resume.
		EasyTracker.getInstance(SnapfanApplication.getAppContext()).set(Fields.SCREEN_NAME, "All Games select Championship");
		EasyTracker.getInstance(SnapfanApplication.getAppContext()).send(MapBuilder.createAppView().build());		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.champioship_menu_fragment, null);		
		// find views
		emptyState = (RelativeLayout) mView.findViewById(R.id.emptyState);
		// Starts hidden; only update shows it, when a finished fetch leaves the list empty.
		this.emptyState.setVisibility(View.INVISIBLE);
		
		this.championshipListView = (PullToRefreshListView) mView.findViewById(R.id.listView);
		championshipListView.setOnRefreshListener(this);
		this.championshipProgressBar = (ProgressBar) mView.findViewById(R.id.progressBarGames);
		// build adapter
		this.mAdapter = new ChampionshipAdapter(this.getActivity(), R.layout.championship_cell,
				HttpRequest.getInstance().championships);
		this.championshipListView.setAdapter(mAdapter);		
		// Registered before any fetch starts, so a fast kCHAMPIONSHIP_LIST notification is not
		// missed.
		HttpRequest.getInstance().addObserver(this);
		// A list kept from an earlier visit is shown at once; only an empty one shows the spinner
		// and starts a fetch.
		if (HttpRequest.getInstance().championships.isEmpty()) {
			this.showChampionshipLoading(true);
			HttpRequest.getInstance().getChampionshipList();
		} else {
			this.showChampionshipLoading(false);
		}
		
		emptyState.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry: show the spinner, fetch again, and hide the empty view until update finds
				// the list empty once more.
				showChampionshipLoading(true);
				HttpRequest.getInstance().getChampionshipList();
				emptyState.setVisibility(View.INVISIBLE);				
			}
		});
		
		// Typeface
		TextView searchTitleTextView = (TextView) mView.findViewById(R.id.searchTitleTextView);
		Typeface font = Typeface.createFromAsset(this.getActivity().getAssets(), "fonts/gothamnarrow-medium.ttf");
		searchTitleTextView.setTypeface(font);
		TextView backTextView = (TextView) mView.findViewById(R.id.backTextView);
		backTextView.setTypeface(font);
		TextView listTitleTextView = (TextView) mView.findViewById(R.id.listTitleTextView);
		listTitleTextView.setTypeface(font);

		RelativeLayout backButton = (RelativeLayout) mView.findViewById(R.id.backButton);
		// getAlpha exists only from Honeycomb on, so older devices get no pressed-state listener
		// on the back button.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			backButton.setOnTouchListener(new PressedStateOnTouchListener(backButton.getAlpha()));
		}

		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Helper.hideKeyboard(getActivity());
				// Emptying the shared list makes the next onCreateView of this fragment fetch
				// again.
				HttpRequest.getInstance().championships.clear();

				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_in_left, R.anim.slide_out_left);
				// Reuses the fragment tagged MAIN_MENU when the manager still has it, otherwise
				// creates a new one.
				MainMenuFragment newFragment = (MainMenuFragment) getActivity().getSupportFragmentManager().findFragmentByTag("MAIN_MENU");
				if (newFragment == null) {
					newFragment = new MainMenuFragment();
				}
				// Not added to the back stack, unlike the forward transitions below.
				ft.replace(R.id.menu_frame, newFragment, newFragment.getTag()).commit();
			}
		});

		championshipListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override			
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Helper.hideKeyboard(getActivity());
				// the pull-to-refresh header occupies the first row
				position--;
				// After the shift, index 0 is the first championship; GameMenuFragment receives
				// this index into the shared list, not the id that is logged.
				Log.v(TAG, "championship index : " + HttpRequest.getInstance().championships.get(position).getId());

				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
				GameMenuFragment newFragment = new GameMenuFragment();
				Bundle args = new Bundle();
				args.putInt("championshipIndex", position);
				newFragment.setArguments(args);
				// Added to the back stack under "ChampionshipMenuFragment", so Back returns to
				// this list.
				ft.replace(R.id.menu_frame, newFragment, newFragment.getTag()).addToBackStack("ChampionshipMenuFragment").commit();
			}
		});

		// A long press opens the championship's teams, with the same header offset as a tap.
		championshipListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				Helper.hideKeyboard(getActivity());
				// Unlike a tap, the championship object itself is handed over instead of an index.
				TeamsMenuFragment newFragment = new TeamsMenuFragment();
				newFragment.setChampionship(HttpRequest.getInstance().championships.get(position - 1));
				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
				ft.replace(R.id.menu_frame, newFragment, newFragment.getTag()).addToBackStack("ChampionshipMenuFragment").commit();
				// Returning true consumes the long press, so the normal item click does not fire
				// as well.
				return true;
			}
		});
		
		// autocomplete text view
		TeamAdapter autoCompleteAdapter = new TeamAdapter(this.getActivity(), R.layout.team_cell, HttpRequest.getInstance().currentSearchTeams);
		autoCompleteAdapter.setNotifyOnChange(true);

		mAutoCompleteTextView = (AutoCompleteTextView) mView.findViewById(R.id.searchTextView);
		Typeface fontBig = Typeface.createFromAsset(this.getActivity().getAssets(), "fonts/avenir_medium_oblique.ttf");
		mAutoCompleteTextView.setTypeface(fontBig);
		// AutoCompleteTextView treats a threshold below 1 as 1, so suggestions filter from the
		// first typed character.
		mAutoCompleteTextView.setThreshold(0);
		mAutoCompleteTextView.setAdapter(autoCompleteAdapter);
		mAutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Helper.hideKeyboard(getActivity());
				// No header offset here: position is used as an index into currentSearchTeams.
				TeamItem selectedTeam = HttpRequest.getInstance().currentSearchTeams.get(position);
				// The chosen team is kept on the user singleton, and its id is passed to the next
				// fragment as searchTeamId.
				SnapfanUser.getInstance().setCurrentSearchTeam(selectedTeam);

				TeamGameMenuFragment newFragment = new TeamGameMenuFragment();
				Bundle args = new Bundle();
				args.putInt("searchTeamId", selectedTeam.getId());
				newFragment.setArguments(args);

				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
				ft.replace(R.id.menu_frame, newFragment, getTag()).addToBackStack("ChampionshipMenuFragment").commit();
			}
		});
	
		mAutoCompleteTextView.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each non-empty edit starts its own search; clearing the text starts none and
				// leaves the last suggestions in place.
				if (s.length() > 0) {

					new AsyncTask<String, Void, List<TeamItem>>() {

						@Override
						protected List<TeamItem> doInBackground(String... params) {
							List<TeamItem> teams = null;
							try {
								// Runs the blocking search off the UI thread; any exception is
								// logged and yields null.
								teams = HttpRequest.getInstance().searchSyncTeams(params[0]);
							} catch (Exception e) {
								Log.e(TAG, "error when getCountryData", e);
							}
							return teams;
						}

						protected void onPostExecute(List<TeamItem> teams) {
							// The shared list is cleared before results are checked, so a failed
							// search (null) empties the suggestions.
							HttpRequest.getInstance().currentSearchTeams.clear();
							if (teams != null) {
								HttpRequest.getInstance().currentSearchTeams.addAll(teams);
							}
							// currentSearchTeams is changed directly rather than through the
							// adapter, so the adapter is told here.
							autoCompleteAdapter.notifyDataSetChanged();
						}
					}.execute(s.toString());
				}
			}
		});
	
		return mView;
	}
	
	/**
	 * Hiding the spinner also notifies the adapter, so every path that ends loading redraws the
	 * list; showing it leaves the list untouched.
	 */
	public void showChampionshipLoading(boolean show) {
		if(show) {
			this.championshipProgressBar.setVisibility(View.VISIBLE);
		} else {
			this.championshipProgressBar.setVisibility(View.INVISIBLE);
			this.mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		Bundle b = (Bundle) data;
		// Other notification names are ignored, and so is this one once the fragment has no
		// activity.
		if (b.getString("notif").equals("kCHAMPIONSHIP_LIST") && this.getActivity() != null) {
			// Observable calls update on whichever thread notified, so view changes are posted to
			// the UI thread.
			this.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					// Ends both the pull-to-refresh animation and the spinner, whichever one
					// started the fetch.
					championshipListView.onRefreshComplete();
					showChampionshipLoading(false);
					
					// An empty result shows the empty state, whose tap retries the fetch.
					if(HttpRequest.getInstance().championships.size() == 0) {
						emptyState.setVisibility(View.VISIBLE);
					}
					
				}
			});
		}
	}
	
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // A pull only starts the fetch; the refresh indicator stops in update when
        // kCHAMPIONSHIP_LIST arrives.
        HttpRequest.getInstance().getChampionshipList();
	}
	
	

}
