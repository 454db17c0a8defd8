/*
 * Lets the user pick a team from a paged, searchable list during registration. Team data lives in
 * the shared HttpRequest singleton's welcomeTeams list, which the adapter displays directly.
 * Requests are fired from scrolling, pulling, the retry view or typing. Results come back through
 * update as Bundle notifications, and the UI is changed on the UI thread. Typing is debounced by a
 * Timer before a search is sent; clearing the text reloads page 0. Choosing a row stores it as
 * welcomeChoiceTeam and finishes the activity.
 */
package com.lanrerio.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanrerio.adapter.TeamAdapter;
import com.lanrerio.core.Helper;
import com.lanrerio.core.HttpRequest;
import com.lanrerio.snapfan.R;
import com.lanrerio.snapfan.SnapfanApplication;
import com.lanrerio.ui.CroutonBuilder;
import com.lanrerio.ui.PressedStateOnTouchListener;

import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

public class WelcomeTeamFragment extends SherlockFragment implements Observer, TextWatcher, PullToRefreshBase.OnRefreshListener<ListView> {

	private static String TAG = "WelcomeTeamFragment";

	/**
	 * True while a team page request is in flight; it blocks further paging and pull-to-refresh.
	 * It is cleared only when a kWELCOME_TEAMS notification arrives.
	 */
	boolean loading = false;
	/**
	 * Loading row added to the list while the next page loads, and removed when the page arrives.
	 */
	public  View footerView;
	TeamAdapter mAdapter;
	private ProgressBar mProgressBar;
	ProgressBar mAutocompleteProgressBar;
	public PullToRefreshListView mTeamListView;
	public AutoCompleteTextView mAutoCompleteTextView;
	/**
	 * While true, scrolling to the end does not request more pages, because the list holds search
	 * results.
	 */
	boolean searchMode = false;
	/**
	 * Latest text from the search box; AutocompleteTask reads it on the timer thread when the
	 * delay expires.
	 */
	private String currentSearch;
	/**
	 * Replaced on every keystroke, because a cancelled Timer cannot schedule new tasks.
	 */
	private Timer autoCompleteTimer = new Timer();
	private RelativeLayout mEmptyState;

	

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so a destroyed fragment stops receiving request
		// notifications.
		HttpRequest.getInstance().deleteObserver(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering in onCreate rather than onCreateView keeps the fragment subscribed even
		// while its view is torn down and rebuilt.
		HttpRequest.getInstance().addObserver(this);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.welcome_team_fragment, null);

		mProgressBar = (ProgressBar)view.findViewById(R.id.progressBar);	

		mTeamListView = (PullToRefreshListView) view.findViewById(R.id.teamListView);
		// The adapter is backed by the singleton's own list, so clearing or filling welcomeTeams
		// only shows up after notifyDataSetChanged.
		mAdapter = new TeamAdapter(getActivity(), R.layout.welcome_team_cell, HttpRequest.getInstance().welcomeTeams);
		mTeamListView.setAdapter(mAdapter);
		
		mEmptyState = (RelativeLayout) view.findViewById(R.id.emptyState);
		mEmptyState.setVisibility(View.INVISIBLE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mEmptyState.setOnTouchListener(new PressedStateOnTouchListener(mEmptyState.getAlpha()));
		}

		//retry loading the teams
		mEmptyState.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				mEmptyState.setVisibility(View.INVISIBLE);
				// Retry reuses the pull-to-refresh path, so it does nothing while a request is
				// still loading.
				onRefresh(mTeamListView);
			}
		});
		
		mAutocompleteProgressBar = (ProgressBar)view.findViewById(R.id.progressBar1);
		mAutocompleteProgressBar.setVisibility(View.GONE);
		mAutoCompleteTextView = (AutoCompleteTextView) view.findViewById(R.id.autoCompleteTextView);	
		mAutoCompleteTextView.addTextChangedListener(this);
		mAutoCompleteTextView.setInputType(InputType.TYPE_CLASS_TEXT);
		
		// When teams are already cached from an earlier visit, the loader is hidden at once
		// instead of waiting for a notification.
		if (HttpRequest.getInstance().welcomeTeams.size() > 0)
		{
			showTeams();
		}
		
		//hide soft keyboard when touching outside the input
		RelativeLayout layout = (RelativeLayout)view.findViewById(R.id.RelativeLayout1);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				Helper.hideKeyboard(getActivity());			
			}
		});

        // The footer is inflated with no parent, so it can be attached to and detached from the
        // list repeatedly.
        footerView = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.load_more_cell, null, false);

		mTeamListView.setOnRefreshListener(this);
		mTeamListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The refreshable list puts its header row at position 0, so position-1 maps a
				// tapped row onto welcomeTeams.
				HttpRequest.getInstance().welcomeChoiceTeam = HttpRequest.getInstance().welcomeTeams.get(position-1);

                EasyTracker.getInstance(SnapfanApplication.getAppContext()).send(MapBuilder.createEvent("register", "select_team", HttpRequest.getInstance().welcomeChoiceTeam.getName(), null).build());

                Helper.hideKeyboard(getActivity());			
				// The register form is announced before the activity finishes with result code
				// 222, which differs from the RESULT_OK used on the welcome page.
				HttpRequest.getInstance().notifyShowRegisterForm();
				getActivity().setResult(222);
				getActivity().finish();
			}
		});

		// Footers must be added to the inner ListView, not to the pull-to-refresh wrapper.
		final ListView lv = mTeamListView.getRefreshableView();
		mTeamListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
						
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				//do not load new content when searching
				if (searchMode)
				{
					return;
				}
				
				//dont load new content on first load
				if (mProgressBar.getVisibility() == View.VISIBLE)
				{
					return;
				}
				
				// True only when the last item is shown and fully inside the list. Example: with
				// first 15, visible 5 and total 20, 15+5 equals 20, so the bottom edge of the last
				// child is then checked against the list height.
				boolean loadMore = firstVisibleItem + visibleItemCount == totalItemCount && view.getChildAt(visibleItemCount - 1) != null && view.getChildAt(visibleItemCount - 1).getBottom() <= view.getHeight();

				if(loadMore && !loading) {
					loading = true;
					// Add footer loading view
					lv.addFooterView(footerView, null, false);
					// Integer division gives the next page index. Example: with a page size of 20
					// and 40 teams loaded, page 2 is requested. A partial page of 45 teams also
					// gives 2, so that page is fetched again.
					int page = HttpRequest.getInstance().welcomeTeams.size() / HttpRequest.TEAMS_PAGE;
					loading = true;
					HttpRequest.getInstance().getWelcomeTeams(page);
				}
			}
		}); 
		

		return view;
	}
	
	public void onResume()
	{
		super.onResume();
		Helper.hideKeyboard(getActivity());


        EasyTracker.getInstance(SnapfanApplication.getAppContext()).set(Fields.SCREEN_NAME, "TutoPage03");
        EasyTracker.getInstance(SnapfanApplication.getAppContext()).send(MapBuilder.createAppView().build());
    }

	/**
	 * Hides the first-load spinner, which also unlocks scroll paging, and redraws the list from
	 * welcomeTeams.
	 */
	public void showTeams()
	{		
		//hide loader
		mProgressBar.setVisibility(View.GONE);
		//refresh list
		mAdapter.notifyDataSetChanged();
	}


	@Override
	public void update(Observable observable, Object data) {

		// Notifications are Bundles carrying a "notif" key and, on failure, an "error_message".
		final Bundle bData = (Bundle)data;

		String notif = bData.getString("notif");

		// Any notification name ending in kWELCOME_TEAMS counts as a page result; the search
		// result is matched exactly below.
		if(notif.endsWith("kWELCOME_TEAMS"))
		{				
			loading = false;

			// The fragment may be detached when a notification arrives, and then there is no
			// activity to post UI work to.
			if (getActivity() != null)
			{
				// Notifications can come from a background thread, so all view changes are posted
				// to the UI thread.
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						
						//remove footer loading view
						final ListView lv = mTeamListView.getRefreshableView();
						lv.removeFooterView(footerView);
						
						showTeams();
						
						//reset pull to refresh
						mTeamListView.onRefreshComplete();

						//do we have an error ?
						if (bData.containsKey("error_message"))
						{
							CroutonBuilder.showAlert1(getActivity(), bData.getString("error_message"), R.id.croutonContainer6);
						}
						
						// The retry view is shown only when the page result leaves the list empty,
						// error or not.
						if (HttpRequest.getInstance().welcomeTeams.size() == 0)
						{
							mEmptyState.setVisibility(View.VISIBLE);
						}
						else
						{
							mEmptyState.setVisibility(View.INVISIBLE);
						}
						
						

					}
				});
			}
		}
		else if (notif.equals("kWELCOME_SEARCH_TEAMS"))
		{
			if (getActivity() != null)
			{
				getActivity().runOnUiThread(new Runnable() {
					public void run() {

						mAutocompleteProgressBar.setVisibility(View.GONE);
						
						//do we have an error ?
						if (bData.containsKey("error_message"))
						{
							CroutonBuilder.showAlert1(getActivity(), bData.getString("error_message"), R.id.croutonContainer6);
						}
						
						// An empty search result shows the retry view. Tapping it clears the list
						// and reloads page 0 but leaves the search text in place.
						if (HttpRequest.getInstance().welcomeTeams.size() > 0)
						{
							showTeams();
							mEmptyState.setVisibility(View.INVISIBLE);
						}
						else
						{
							mEmptyState.setVisibility(View.VISIBLE);
						}

						//refresh list
						mAdapter.notifyDataSetChanged();
					}
				});
			}
		} 
	}

	/**
	 * Runs on the Timer's background thread once typing pauses, so the spinner is switched on
	 * through the UI thread while the search request is sent directly.
	 */
	private class AutocompleteTask extends TimerTask
	{		
		@Override
		public void run() {
			
			if (getActivity() != null)
			{
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						
						mAutocompleteProgressBar.setVisibility(View.VISIBLE);
					}
				});
			}
			// Set before the request, so paging stays off from the moment the search starts.
			searchMode = true;
			HttpRequest.getInstance().searchTeam(currentSearch);
		}		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
		// Any previous search spinner is hidden on every keystroke, because a pending search is
		// about to be cancelled.
		if (getActivity() != null)
		{
			getActivity().runOnUiThread(new Runnable() {
				public void run() {

					mAutocompleteProgressBar.setVisibility(View.GONE);
				}
			});
		}
		currentSearch = s.toString(); 

		if (autoCompleteTimer != null)
		{
			// Cancelling drops the search scheduled by the previous keystroke, so only text left
			// unchanged for 500 ms is searched.
			autoCompleteTimer.cancel();
			autoCompleteTimer = new Timer();
		}

		if (currentSearch.length() > 0)
		{
			autoCompleteTimer.schedule(new AutocompleteTask(), 500);
		}
		else
		{
			// Clearing the box leaves search mode and reloads the full list from page 0,
			// discarding the search results.
			searchMode = false;
			HttpRequest.getInstance().welcomeTeams.clear();
			mAdapter.notifyDataSetChanged();
			HttpRequest.getInstance().getWelcomeTeams(0);
			// Set after the request is sent, so paging and pull-to-refresh stay blocked until that
			// page's notification arrives.
			loading = true;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// While a page is loading, a pull or retry is ignored; the pull indicator is only reset
		// when the pending page notification arrives.
		if (!loading)
		{
			loading = true;
			HttpRequest.getInstance().welcomeTeams.clear();
			mAdapter.notifyDataSetChanged();
			HttpRequest.getInstance().getWelcomeTeams(0);
		}
	}
}
