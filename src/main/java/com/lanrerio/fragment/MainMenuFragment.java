/*
 * Menu listing the user's games and teams, rebuilt from HttpRequest data and polled every 15
 * seconds while the fragment is resumed. It observes HttpRequest notifications. Data-change
 * notifications rebuild the adapter on the UI thread. Touch notifications replace the menu frame
 * with a detail fragment, and the all-games row opens ChampionshipMenuFragment the same way. Each
 * replacement is added to the back stack, so going back returns to this menu.
 */
package com.lanrerio.fragment;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.lanrerio.adapter.MainMenuAdapter;
import com.lanrerio.core.HttpRequest;
import com.lanrerio.entity.ListGameItem;
import com.lanrerio.snapfan.R;
import com.lanrerio.snapfan.SnapfanApplication;
import com.lanrerio.ui.PressedStateOnTouchListener;

import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

public class MainMenuFragment extends SherlockFragment implements Observer {
	
	public static final String TAG = "MAIN_MENU";
	private MainMenuAdapter mAdapter;
	private ProgressBar mProgressBar;
	/**
	 * Created fresh in each onResume and cancelled in onPause, so at most one polling timer runs
	 * per resume.
	 */
	Timer mTimer ;
	
	@Override
    public void onDestroy() {
    	super.onDestroy();
    	// Matches the addObserver call in onCreateView.
    	HttpRequest.getInstance().deleteObserver(this); 
    	
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View inflatedView = inflater.inflate(R.layout.main_menu, null);

        StickyListHeadersListView listview = (StickyListHeadersListView)inflatedView.findViewById(R.id.listView);
        HttpRequest.getInstance().addObserver(this);
        
		mAdapter = new MainMenuAdapter(getActivity());
		// Filled before setAdapter so the list is populated on first layout.
		mAdapter.buildDataSource();
		listview.setAdapter(mAdapter);
		
		mProgressBar = (ProgressBar) inflatedView.findViewById(R.id.progressBar1);
		
        TextView allGamesTextView = (TextView) inflatedView.findViewById(R.id.backTextView);
		Typeface font = Typeface.createFromAsset(getActivity().getAssets(),"fonts/gothamnarrow-medium.ttf");
		allGamesTextView.setTypeface(font);
		
		showLoading(false);
		
		RelativeLayout allGamesButton = (RelativeLayout)inflatedView.findViewById(R.id.allGamesButton);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	allGamesButton.setOnTouchListener(new PressedStateOnTouchListener(allGamesButton.getAlpha()));
        }
        allGamesButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ChampionshipMenuFragment sf = new ChampionshipMenuFragment();
				
				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right,R.anim.slide_out_right);
				// Custom animations slide in from one side and reverse on pop. The back-stack
				// entry named "MAIN_MENU" lets back restore this menu.
				ft.replace(R.id.menu_frame, sf, getTag()).addToBackStack("MAIN_MENU").commit();
			}
		});
       
		return inflatedView ;
    
	}
	
    public void showLoading(boolean b){
    	if(b){
    		mProgressBar.setVisibility(View.VISIBLE);
    	} else {
    		mProgressBar.setVisibility(View.INVISIBLE);
    	}
    }
	
    @Override
    public void onResume() {
    	super.onResume();
    	// Rebuilt here so changes made while paused show up before the first poll answers.
    	mAdapter.buildDataSource();
		mAdapter.notifyDataSetChanged();
		
		mTimer = new Timer();
		// First run is immediate (delay 0), then every 15000 ms on the timer thread.
		// refreshingMyGames is set before each request, and update clears it on a failed
		// kMY_GAMES.
		mTimer.scheduleAtFixedRate(new TimerTask() {
			
			@Override
			public void run() {
				 HttpRequest.getInstance().refreshingMyGames=true;
				 HttpRequest.getInstance().getMyGames();				
			}
		}, 0, 15000);		
		
		EasyTracker.getInstance(SnapfanApplication.getAppContext()).set(Fields.SCREEN_NAME,"My Teams and Games");
		EasyTracker.getInstance(SnapfanApplication.getAppContext()).send(MapBuilder.createAppView().build());
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	if(mTimer != null){
	    	mTimer.cancel();
    	}
    }
    
	@Override
	public void update(Observable observable, Object data) {
		// May run off the UI thread, which is why each branch posts its work and checks
		// getActivity() first: the fragment may no longer be attached.
		final Bundle bData = (Bundle) data;
    	final String notif = bData.getString("notif");
    	
    	if(notif.equals("kUPDATE_USER_INFOS_UI") || notif.equals("kADD_TEAMS_TO_SUPPORT") || notif.equals("kADD_TEAMS_TO_SUPPORT_REGISTER") || notif.equals("kREMOVE_TEAMS_TO_SUPPORT") || notif.equals("kMY_GAMES") || notif.equals("kSUPPORTED_TEAMS")){
    		if(getActivity() != null) {
    			getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// A missing "success" key counts as success and rebuilds the data; an
						// explicit failure only redraws the existing rows.
						if(bData.containsKey("success") && !bData.getBoolean("success")){
							if(notif.equals("kMY_GAMES")){
								HttpRequest.getInstance().refreshingMyGames = false;
							}
							mAdapter.notifyDataSetChanged();
						}else{
							mAdapter.buildDataSource();
							mAdapter.notifyDataSetChanged();
						}
					}
				});
    			
    		}
    	}else if(notif.equals("kMYGAMETOUCHED")) {
    		if (getActivity() != null) {
	    		final int index = bData.getInt("index");
	    		getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// index is the touched position and is read from getCurrentGames; the game
						// goes into the arguments as a Serializable, with its source.
						ListGameItem game = HttpRequest.getInstance().getCurrentGames().get(index);
						Fragment f = new MatchDetailMenuFragment();
 						Bundle args = new Bundle();
 						args.putString("source", "main_menu");
						args.putSerializable("game", game);	
 						f.setArguments(args);
 						
						FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
						ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right,R.anim.slide_out_right);
						ft.replace(R.id.menu_frame, f, getTag()).addToBackStack("MAIN_MENU").commit();
					}
				});
				
    		}
    	}else if(notif.equals("kMYTEAMTOUCHED")) {
    		if (getActivity() != null) {
	    		final int id = bData.getInt("teamId");
	    		getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						TeamGameMenuFragment f = new TeamGameMenuFragment();
 						Bundle args = new Bundle();
						args.putInt("teamId", id);	
 						f.setArguments(args);
						FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
						ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right,R.anim.slide_out_right);
						ft.replace(R.id.menu_frame, f, getTag()).addToBackStack("MAIN_MENU").commit();
					}
				});
				
    		}
    	}
		
	}
}
