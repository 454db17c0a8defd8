/*
 * Shows the shared `HttpRequest.getInstance().countries` list, fetching it when empty and showing
 * a progress bar until a "kGET_COUNTRIES" notification arrives. The fragment observes the
 * `HttpRequest` singleton from view creation until `onDestroy`. Back clears the shared list and
 * returns to the main menu; tapping a country opens `SportMenuFragment` on the back stack.
 */
package com.lanrerio.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.lanrerio.adapter.CountryAdapter;
import com.lanrerio.core.Helper;
import com.lanrerio.core.HttpRequest;
import com.lanrerio.snapfan.R;

import java.util.Observable;
import java.util.Observer;

public class CountryMenuFragment extends SherlockFragment implements Observer {

	CountryAdapter mAdapter;
	private ProgressBar countriesProgressBar;
	private ListView countriesListView;
	final String PREVIOUS_TAG = "COUNTRY_MENU";
	private TextView searchTextView;
	static final String TAG = "CountryMenuFragment";


	public void onDestroy() 
	{
		super.onDestroy();
		HttpRequest.getInstance().deleteObserver(this);
	};

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View inflatedView = inflater.inflate(R.layout.country_menu_fragment, null);

		HttpRequest.getInstance().addObserver(this);

		countriesProgressBar = (ProgressBar) inflatedView.findViewById(R.id.progressBarRegister);
		countriesListView = (ListView) inflatedView.findViewById(R.id.listView);

		mAdapter = new CountryAdapter(getActivity(),R.layout.team_cell, HttpRequest.getInstance().countries);
		countriesListView.setAdapter(mAdapter);

		// The fetch runs only when the list is empty; otherwise the cached countries are shown at
		// once.
		if (HttpRequest.getInstance().countries.isEmpty())
		{
			showCountriesLoading(true);
			HttpRequest.getInstance().getCountries();
		}
		else
		{
			showCountriesLoading(false);
		}



		searchTextView = (TextView) inflatedView.findViewById(R.id.searchTextView);
		searchTextView.setInputType(InputType.TYPE_CLASS_TEXT);
		searchTextView.setOnKeyListener(new View.OnKeyListener() {

			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Every key is passed on to the field. Enter also hides the keyboard.
				boolean stop = false;
				if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
				{
					Helper.hideKeyboard(getActivity());
					stop = false;
				}
				return stop;
			}
		});

		RelativeLayout backButton = (RelativeLayout)inflatedView.findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				// Clearing the shared list makes the next visit fetch it again, because a fetch
				// only starts on an empty list.
				HttpRequest.getInstance().countries.clear();
				Helper.hideKeyboard(getActivity());
				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_in_left, R.anim.slide_out_left);

				// An existing `MainMenuFragment` in `R.id.main_menu` is reused when found;
				// otherwise a new one is made.
				MainMenuFragment mainMenu = (MainMenuFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.main_menu);
				if (mainMenu == null)
					mainMenu = new MainMenuFragment();
				ft.replace(R.id.menu_frame, mainMenu, mainMenu.getTag()).commit();		
			}
		});


		LinearLayout linearLayout = (LinearLayout) inflatedView.findViewById(R.id.linearLayout11);
		linearLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Helper.hideKeyboard(getActivity());
			}

		});

		countriesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
			{
				Helper.hideKeyboard(getActivity());

				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				// These slide animations run the opposite way to the back button's, so going
				// forward and going back look mirrored.
				ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
				SportMenuFragment sportMenu = new SportMenuFragment();
				// The named back stack entry lets a back press return to this list.
				ft.replace(R.id.menu_frame, sportMenu, sportMenu.getTag()).addToBackStack("CountryMenuFragment").commit();

			}
		});
		return inflatedView;
	}

	/**
	 * Hiding the spinner also refreshes the adapter, so newly fetched countries appear.
	 */
	public void showCountriesLoading(boolean show)
	{
		if (show)
		{
			countriesListView.setVisibility(View.INVISIBLE);
			countriesProgressBar.setVisibility(View.VISIBLE);
		}
		else
		{
			countriesListView.setVisibility(View.VISIBLE);
			countriesProgressBar.setVisibility(View.INVISIBLE);
			mAdapter.notifyDataSetChanged();
		}
	}

	public void update(Observable arg0, Object arg1) 
	{
		Bundle bData = (Bundle)arg1;
		// `endsWith` matches any notification name ending in "kGET_COUNTRIES"; the null check
		// skips the update once the fragment has no activity.
		if (bData.getString("notif").endsWith("kGET_COUNTRIES") && getActivity() != null)
		{
			getActivity().runOnUiThread(new Runnable()
			{
				public void run() 
				{
					showCountriesLoading(false);
				}

			});
		}
	}
}
