/*
 * Shows one of eight score-card designs for the current game, filling date, place, team names,
 * scores and a comment from the CurrentGameInfo singleton. A factory method stores the skin index
 * and an edit flag in the fragment arguments, and onCreate reads them back. onCreateView inflates
 * the matching layout, caches the score strings, and calls the matching initSkin method with
 * refresh false. It then wires the comment tap to an edit dialog and sets the pronostic image.
 * refreshFragment recomputes the cached scores and runs the same initSkin method again with
 * refresh true on the stored root view, so it depends on onCreateView having run first.
 */
package com.lanrerio.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.lanrerio.core.CurrentGameInfo;
import com.lanrerio.core.HttpRequest;
import com.lanrerio.snapfan.R;
import com.lanrerio.snapfan.SnapfanApplication;
import com.lanrerio.util.Utils;

public class SkinFragment extends SherlockFragment {
	/**
	 * Skin number, expected to be 0 to 7. Any other value still inflates a layout, but no initSkin
	 * method runs, so no game text is filled.
	 */
	private int mSkinIndex;
	private float mDensity;
	/**
	 * Set in onCreate to 3 divided by the screen density: density 2.0 gives 1.5, and density 3.0
	 * gives 1.0. Only initSkin2 reads it.
	 */
	private float mDensityFactor;
	private float mFontScaleFactor;
	private View mInflatedView;
	/**
	 * Score strings shared by every initSkin method and rebuilt by onCreateView and
	 * refreshFragment. They are empty when shouldDisplayScore is false; otherwise they hold the
	 * score as text.
	 */
	private String mTeam1Score;
	private String mTeam2Score;
	public static final String TAG = "SkinFragment";
	/**
	 * Assigned in onCreateView only after the skin init, so hideComment and showComment must not
	 * be called before the view exists. The initSkin methods use a local variable of the same
	 * name, not this field.
	 */
	TextView commentTextView;
	private ImageView pronosticImageView;
	/**
	 * When false, tapping the comment does nothing. It defaults to true when the argument is
	 * absent.
	 */
	private boolean mCanEditText;
	
	/**
     * Create a new instance of SkinFragment
     */
    public static SkinFragment newInstance(int index) {
    	// Leaves canEditText out of the arguments, so onCreate falls back to true and the comment
    	// stays editable.
    	SkinFragment f = new SkinFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        f.setArguments(args);
        return f;
    }
    
    /**
     * Create a new instance of SkinFragment
     */
    public static SkinFragment newInstance(int index, boolean canEditText) {
    	SkinFragment f = new SkinFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        args.putBoolean("canEditText", canEditText);
        f.setArguments(args);
        return f;
    }
    
    /**
     * INVISIBLE keeps the comment's space in the layout, so the other views do not move.
     */
    public void hideComment() {
    	commentTextView.setVisibility(View.INVISIBLE);
    }
    
    public void showComment() {
    	commentTextView.setVisibility(View.VISIBLE);
    }
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments at all, the fragment shows skin 1 and allows editing.
        mSkinIndex = getArguments() != null ? getArguments().getInt("index") : 1;
        mCanEditText = getArguments() != null ? getArguments().getBoolean("canEditText", true) : true;
        mDensity = getResources().getDisplayMetrics().density;
		mDensityFactor = 3/mDensity;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	String s = "skin_fragment_" + mSkinIndex;
    	// The layout id is looked up by the name "skin_fragment_" plus the index. For example,
    	// index 3 asks for "skin_fragment_3" among the R.layout entries.
    	View inflatedView = inflater.inflate(Utils.getResId(s, getActivity(), R.layout.class), container, false);
    	mInflatedView = inflatedView;
    	mInflatedView.setTag("skin_fragment_" + mSkinIndex);
	
		mFontScaleFactor = 1f; 
		
		
		// Example: if shouldDisplayScore is true and team 1 has scored 3, mTeam1Score becomes "3".
		// If it is false, the string is empty and no number appears in any skin.
		mTeam1Score = CurrentGameInfo.getInstance().shouldDisplayScore() ? "" + CurrentGameInfo.getInstance().getTeam1Score() : "";
		mTeam2Score = CurrentGameInfo.getInstance().shouldDisplayScore() ? "" + CurrentGameInfo.getInstance().getTeam2Score() : "";
		
    	// There is no default case, so an unknown index leaves every text view with its layout
    	// content.
    	switch (mSkinIndex) {
    		case 0:
    			initSkin0(inflatedView, false);
    			break;
    		case 1:
    			initSkin1(inflatedView, false);
    			break;
    		case 2:
    			initSkin2(inflatedView, false);
    			break;
    		case 3:
    			initSkin3(inflatedView, false);
    			break;
    		case 4:
    			initSkin4(inflatedView, false);
    			break;
    		case 5:
    			initSkin5(inflatedView, false);
    			break;
    		case 6:
    			initSkin6(inflatedView, false);
    			break;
    		case 7:
    			initSkin7(inflatedView, false);
    			break;
    	}
    	
    	// Every skin layout must define searchTitleTextView and pronosticImageView, because both
    	// results are dereferenced directly.
    	commentTextView = (TextView) inflatedView.findViewById(R.id.searchTitleTextView);
    	commentTextView.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				if (mCanEditText) {
					AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
					 
					// The title and the cancel label come from resources through the application
					// context, while the OK label is a literal string.
					alert.setTitle(SnapfanApplication.getAppContext().getResources().getString(R.string.enter_message));

					// Set an EditText view to get user input 
					final EditText input = new EditText(getActivity());
					
					// A default comment is not copied into the field, so the user starts with an
					// empty box instead of having to delete placeholder text.
					if (!CurrentGameInfo.getInstance().isDefaultComment()) {
						input.setText(CurrentGameInfo.getInstance().getComment());
					}
					alert.setView(input);

					alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					  public void onClick(DialogInterface dialog, int whichButton) {
					  	  // Saving stores the comment in the singleton, calls
					  	  // notifyUpdateCurrentGameInfos with false, and sends a
					  	  // "picture"/"comment" analytics event. The text on screen is not changed
					  	  // here; it only changes when an initSkin method runs again.
					  	  Editable value = input.getText();
						  CurrentGameInfo.getInstance().setComment(value.toString());
						  HttpRequest.getInstance().notifyUpdateCurrentGameInfos(false);
						  EasyTracker.getInstance(SnapfanApplication.getAppContext()).send(MapBuilder.createEvent("picture", "comment", null, null).build());
					  }
					});

					alert.setNegativeButton(SnapfanApplication.getAppContext().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					  public void onClick(DialogInterface dialog, int whichButton) {
					    // Canceled.
					  }
					});

					alert.show();
				}
			}
		});
    	
    	pronosticImageView = (ImageView) inflatedView.findViewById(R.id.pronosticImageView);
    	
    	// The pronostic image is collapsed with GONE when the game is not in pronostic mode, so it
    	// takes no space.
    	if (CurrentGameInfo.getInstance().isPronosticMode()) {
    		pronosticImageView.setVisibility(View.VISIBLE);
    	}
    	else {
    		pronosticImageView.setVisibility(View.GONE);
    	}
    	
        return inflatedView;
    }
    
    /**
     * Must run after onCreateView, since it uses mInflatedView and pronosticImageView, which are
     * set there. Scores and visibility are recomputed first, so the skin methods see fresh values.
     */
    public void refreshFragment() {
    	mTeam1Score = CurrentGameInfo.getInstance().shouldDisplayScore() ? "" + CurrentGameInfo.getInstance().getTeam1Score() : "";
		mTeam2Score = CurrentGameInfo.getInstance().shouldDisplayScore() ? "" + CurrentGameInfo.getInstance().getTeam2Score() : "";
		
		if (CurrentGameInfo.getInstance().isPronosticMode()) {
    		pronosticImageView.setVisibility(View.VISIBLE);
    	}
    	else {
    		pronosticImageView.setVisibility(View.GONE);
    	}
		
		Log.v(TAG, "refreshFragment " + mSkinIndex);
		
    	// Passing refresh true makes skins 1 to 7 skip font loading and keep their first-pass
    	// typefaces and sizes. For skin 2 this matters, because scaling again would multiply the
    	// text size a second time on every refresh.
    	switch (mSkinIndex) {
			case 0:
				initSkin0(mInflatedView, true);
				break;
			case 1:
				initSkin1(mInflatedView, true);
				break;
			case 2:
				initSkin2(mInflatedView, true);
				break;
			case 3:
				initSkin3(mInflatedView, true);
				break;
			case 4:
				initSkin4(mInflatedView, true);
				break;
			case 5:
				initSkin5(mInflatedView, true);
				break;
			case 6:
				initSkin6(mInflatedView, true);
				break;
			case 7:
				initSkin7(mInflatedView, true);
				break;
		}
		 // Requests a redraw of the whole card after the texts have been replaced.
		 mInflatedView.invalidate(); 
    }
    
    /*
     * Skin 0 : Josefin Sans
     * */
    private void initSkin0(View inflatedView, boolean refresh) {
    	// This skin ignores refresh and reloads its two fonts from assets on every call. It
    	// applies them only when an activity is attached, so a refresh without an activity updates
    	// the texts but not the fonts.
    	TextView dateTextView = (TextView) inflatedView.findViewById(R.id.dateTextView);
    	TextView placeTextView = (TextView) inflatedView.findViewById(R.id.placeTextView);
    	TextView teamATextView = (TextView) inflatedView.findViewById(R.id.team1TextView);
    	TextView teamBTextView = (TextView) inflatedView.findViewById(R.id.team2TextView);
    	TextView commentTextView = (TextView) inflatedView.findViewById(R.id.searchTitleTextView);
    	
    	if (getActivity() != null) {
	    	Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/JosefinSans-Bold.ttf");
	    	Typeface font2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/JosefinSans-Regular.ttf");
	    	dateTextView.setTypeface(font);
	    	placeTextView.setTypeface(font);
	    	teamATextView.setTypeface(font2);
	    	teamBTextView.setTypeface(font2);
	    	commentTextView.setTypeface(font2);
    	}

    	
    	// The date uses slashes here, while skins 2 to 7 use dots.
    	dateTextView.setText(CurrentGameInfo.getInstance().getFormattedDate("dd/MM/yy"));

    	// The name and score share one view. With hidden scores the text ends in a trailing space:
    	// team "alpha" gives "ALPHA ", and with score 2 it gives "ALPHA 2".
    	teamATextView.setText(CurrentGameInfo.getInstance().getTeam1().getName().toUpperCase() + " " + mTeam1Score);
    	
    	teamBTextView.setText(CurrentGameInfo.getInstance().getTeam2().getName().toUpperCase() + " " + mTeam2Score);

    	// Without a place, this view is neither hidden nor cleared, so it keeps its previous text,
    	// which is the layout text on the first pass.
    	if (CurrentGameInfo.getInstance().getPlace() != null) {
    		placeTextView.setText(CurrentGameInfo.getInstance().getPlace().getName());
    	}
    	commentTextView.setText(CurrentGameInfo.getInstance().getComment());
    }
    
    
    /*
     * Skin 1 : Source Sans Pro, Raleway
     * */
    private void initSkin1(View inflatedView, boolean refresh) {
    	TextView dateTextView = (TextView) inflatedView.findViewById(R.id.dateTextView);
    	TextView placeTextView = (TextView) inflatedView.findViewById(R.id.placeTextView);
    	// The team 1 id here is team1textView with a lower-case t, unlike skin 0 and skin 2, so
    	// each layout must use the id spelling its skin expects.
    	TextView team1TextView = (TextView) inflatedView.findViewById(R.id.team1textView);
    	TextView team1ScoreTextView = (TextView) inflatedView.findViewById(R.id.score1TextView);
    	TextView team2TextView = (TextView) inflatedView.findViewById(R.id.team2TextView);
    	TextView team2ScoreTextView = (TextView) inflatedView.findViewById(R.id.score2TextView);
    	TextView commentTextView = (TextView) inflatedView.findViewById(R.id.searchTitleTextView);
    	
    	// Fonts are applied only on the first pass from onCreateView. getActivity() is used
    	// unchecked here, so this path expects an attached activity.
    	if (!refresh) {
    		Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/SourceSansPro-Regular.ttf");
    		dateTextView.setTypeface(font);
    		placeTextView.setTypeface(font);
    		commentTextView.setTypeface(font);
         	
    		
    		Typeface font2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Raleway-Regular.ttf");
         	team1TextView.setTypeface(font2);
         	team1ScoreTextView.setTypeface(font2);
         	
         	team2TextView.setTypeface(font2);
         	team2ScoreTextView.setTypeface(font2);
    	}
    	
    	dateTextView.setText(CurrentGameInfo.getInstance().getFormattedDate("dd/MM/yy"));
    	
    	// The place name is upper-cased. Without a place the view becomes INVISIBLE, keeping its
    	// space, and it is shown again on a later refresh if a place appears.
    	if (CurrentGameInfo.getInstance().getPlace() != null) {
    		String placeText = "";

        	placeText += CurrentGameInfo.getInstance().getPlace().getName();
        	placeTextView.setText(placeText.toUpperCase());
        	placeTextView.setVisibility(View.VISIBLE);
        }
        else {
        	placeTextView.setVisibility(View.INVISIBLE);
        }
    	
    	// Team names keep their original case in this skin, and the scores go into separate views,
    	// so no trailing space appears when scores are hidden.
    	team1TextView.setText(CurrentGameInfo.getInstance().getTeam1().getName());
    	team1ScoreTextView.setText(mTeam1Score);
    	team2TextView.setText(CurrentGameInfo.getInstance().getTeam2().getName());
    	team2ScoreTextView.setText(mTeam2Score);
    	commentTextView.setText(CurrentGameInfo.getInstance().getComment());
     
    }
    
    /**
     * Skin 2 : levibrush, text sizes scaled by the density factor
     */
    private void initSkin2(View inflatedView, boolean refresh) {
    	TextView dateTextView = (TextView) inflatedView.findViewById(R.id.dateTextView);
    	TextView placeTextView = (TextView) inflatedView.findViewById(R.id.placeTextView);
    	TextView team1TextView = (TextView) inflatedView.findViewById(R.id.team1TextView);
    	TextView team1ScoreTextView = (TextView) inflatedView.findViewById(R.id.team1ScoreTextView);
    	TextView team2TextView = (TextView) inflatedView.findViewById(R.id.team2TextView);
    	TextView team2ScoreTextView = (TextView) inflatedView.findViewById(R.id.team2ScoreTextView);
    	TextView commentTextView = (TextView) inflatedView.findViewById(R.id.searchTitleTextView);
    	
    	// Each view's current size is scaled once by mDensityFactor on the first pass only.
    	if (!refresh) {
	    	Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/levibrush.ttf");
	
	    	dateTextView.setTypeface(font);
	    	// getTextSize returns pixels, while setTextSize(float) reads its argument as sp. For
	    	// example, at density 2.0 a view reporting 24 px gets setTextSize(24 × 1.5 = 36).
	    	dateTextView.setTextSize(dateTextView.getTextSize() * mDensityFactor);
	    	
	    	placeTextView.setTypeface(font);
	    	placeTextView.setTextSize(placeTextView.getTextSize() * mDensityFactor);
	    	
	    	team1TextView.setTypeface(font);
	    	team1TextView.setTextSize(team1TextView.getTextSize() * mDensityFactor);
	
	    	team1ScoreTextView.setTypeface(font);
	    	team1ScoreTextView.setTextSize(team1ScoreTextView.getTextSize() * mDensityFactor);
	    	
	    	team2TextView.setTypeface(font);
	    	team2TextView.setTextSize(team2TextView.getTextSize() * mDensityFactor);
	
	    	team2ScoreTextView.setTypeface(font);
	    	team2ScoreTextView.setTextSize(team2ScoreTextView.getTextSize() * mDensityFactor);
	    	
	    	commentTextView.setTypeface(font);
	    	commentTextView.setTextSize(commentTextView.getTextSize() * mDensityFactor);
    	}
    	
    	dateTextView.setText(CurrentGameInfo.getInstance().getFormattedDate("dd.MM.yy"));
    	
    	String placeText = "";
    	
    	
		// Same place rule as skin 1: the name is upper-cased when present, and the view is
		// INVISIBLE when there is no place.
		if (CurrentGameInfo.getInstance().getPlace() != null) {
			placeText += CurrentGameInfo.getInstance().getPlace().getName().toUpperCase();
			placeTextView.setText(placeText);   	
			placeTextView.setVisibility(View.VISIBLE);
    	}
    	else {
    		placeTextView.setVisibility(View.INVISIBLE);
    	}
		
		team1TextView.setText(CurrentGameInfo.getInstance().getTeam1().getName().toUpperCase());	
    	team1ScoreTextView.setText(mTeam1Score);
    	team2TextView.setText(CurrentGameInfo.getInstance().getTeam2().getName().toUpperCase());
    	team2ScoreTextView.setText(mTeam2Score);
    	 
    	commentTextView.setText(CurrentGameInfo.getInstance().getComment());
    }
    
    
    /*
     * Skin 3 : Graduate, Changa One
     * */
    private void initSkin3(View inflatedView, boolean refresh) {
    	// Skins 3 to 7 have no separate place view; the place is folded into the date text below.
    	TextView dateTextView = (TextView) inflatedView.findViewById(R.id.dateTextView);
    	TextView team1TextView = (TextView) inflatedView.findViewById(R.id.team1textView);
    	TextView team2TextView = (TextView) inflatedView.findViewById(R.id.team2TextView);
    	TextView commentTextView = (TextView) inflatedView.findViewById(R.id.searchTitleTextView);
    	
    	if (!refresh) {
	    	Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Graduate-Regular.ttf");
	
	    	dateTextView.setTypeface(font);
	    	commentTextView.setTypeface(font);
	    	
	    	Typeface font2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/ChangaOne-Regular.ttf");
	    	team1TextView.setTypeface(font2);
	    	team2TextView.setTypeface(font2);
    	}
    	
    	// With a place named "Arena", the text becomes "Arena // " followed by the dotted date.
    	// Without a place, only the date is shown. The place name keeps its case here.
    	String dateTxt = "";
    	
    	if (CurrentGameInfo.getInstance().getPlace() != null) {
    		dateTxt += CurrentGameInfo.getInstance().getPlace().getName() + " // ";
		}
    	
    	dateTxt += CurrentGameInfo.getInstance().getFormattedDate("dd.MM.yy");
    	dateTextView.setText(dateTxt);
			
		
		// Names are upper-cased, and each score follows after one space, so hidden scores leave a
		// trailing space.
		team1TextView.setText(CurrentGameInfo.getInstance().getTeam1().getName().toUpperCase() + " " + mTeam1Score);
		team2TextView.setText(CurrentGameInfo.getInstance().getTeam2().getName().toUpperCase() + " " + mTeam2Score);
		
		commentTextView.setText(CurrentGameInfo.getInstance().getComment());
    }
    
    /*
     * Skin 4 : Graduate
     * */
    private void initSkin4(View inflatedView, boolean refresh) {
    	TextView dateTextView = (TextView) inflatedView.findViewById(R.id.dateTextView);
    	TextView team1TextView = (TextView) inflatedView.findViewById(R.id.team1textView);
    	TextView team2TextView = (TextView) inflatedView.findViewById(R.id.team2TextView);
    	TextView commentTextView = (TextView) inflatedView.findViewById(R.id.searchTitleTextView);
    	
    	if (!refresh) {
	    	// A single Graduate typeface is used for every view in this skin, including the team
	    	// names.
	    	Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Graduate-Regular.ttf");
	
	    	dateTextView.setTypeface(font);
	    	
	    	team1TextView.setTypeface(font);
	  	
	    	team2TextView.setTypeface(font);
	    	
	    	commentTextView.setTypeface(font);
    	}
    	
    	// Builds the place-and-date line with the same rule as skin 3.
    	String dateTxt = "";
    	
    	if (CurrentGameInfo.getInstance().getPlace() != null) {
    		dateTxt += CurrentGameInfo.getInstance().getPlace().getName() + " // ";
		}
    	
    	dateTxt += CurrentGameInfo.getInstance().getFormattedDate("dd.MM.yy");
    	dateTextView.setText(dateTxt);
			
		team1TextView.setText(CurrentGameInfo.getInstance().getTeam1().getName().toUpperCase() + " " + mTeam1Score);
		team2TextView.setText(CurrentGameInfo.getInstance().getTeam2().getName().toUpperCase() + " " + mTeam2Score);
		
		commentTextView.setText(CurrentGameInfo.getInstance().getComment());
    }
    
    /*
     * Skin 5 : Changa One
     * */
    private void initSkin5(View inflatedView, boolean refresh) {
    	TextView dateTextView = (TextView) inflatedView.findViewById(R.id.dateTextView);
    	TextView team1TextView = (TextView) inflatedView.findViewById(R.id.team1textView);
    	TextView team2TextView = (TextView) inflatedView.findViewById(R.id.team2TextView);
    	TextView commentTextView = (TextView) inflatedView.findViewById(R.id.searchTitleTextView);
    	
    	if (!refresh) {
	    	// Changa One is used for every view in this skin.
	    	Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/ChangaOne-Regular.ttf");
	
	    	dateTextView.setTypeface(font);
	    	
	    	team1TextView.setTypeface(font);
	  	
	    	team2TextView.setTypeface(font);
	    	
	    	commentTextView.setTypeface(font);
    	}
    	
    	String dateTxt = "";
    	
    	if (CurrentGameInfo.getInstance().getPlace() != null) {
    		dateTxt += CurrentGameInfo.getInstance().getPlace().getName() + " // ";
		}
    	
    	dateTxt += CurrentGameInfo.getInstance().getFormattedDate("dd.MM.yy");
    	dateTextView.setText(dateTxt);	
		
		// Unlike skins 3, 4 and 6, team names are not upper-cased here.
		team1TextView.setText(CurrentGameInfo.getInstance().getTeam1().getName() + " " + mTeam1Score);
		team2TextView.setText(CurrentGameInfo.getInstance().getTeam2().getName() + " " + mTeam2Score);
		
		commentTextView.setText(CurrentGameInfo.getInstance().getComment());
    }
    
    /*
     * Skin 6 : Graduate, Changa One
     * */
    private void initSkin6(View inflatedView, boolean refresh) {
    	TextView dateTextView = (TextView) inflatedView.findViewById(R.id.dateTextView);
    	TextView team1TextView = (TextView) inflatedView.findViewById(R.id.team1textView);
    	TextView team2TextView = (TextView) inflatedView.findViewById(R.id.team2TextView);
    	TextView commentTextView = (TextView) inflatedView.findViewById(R.id.searchTitleTextView);
    	
    	if (!refresh) {
	    	// The date gets Graduate, while the team names and the comment get Changa One.
	    	Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Graduate-Regular.ttf");
	
	    	dateTextView.setTypeface(font);
	    	
	    	Typeface font2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/ChangaOne-Regular.ttf");
	    	team1TextView.setTypeface(font2);
	  	
	    	team2TextView.setTypeface(font2);
	    	
	    	commentTextView.setTypeface(font2);
    	}
    	
    	// Builds the place-and-date line with the same rule as skin 3.
    	String dateTxt = "";
    	
    	if (CurrentGameInfo.getInstance().getPlace() != null) {
    		dateTxt += CurrentGameInfo.getInstance().getPlace().getName() + " // ";
		}
    	
    	dateTxt += CurrentGameInfo.getInstance().getFormattedDate("dd.MM.yy");
    	dateTextView.setText(dateTxt);	
		
		team1TextView.setText(CurrentGameInfo.getInstance().getTeam1().getName().toUpperCase() + " " + mTeam1Score);
		team2TextView.setText(CurrentGameInfo.getInstance().getTeam2().getName().toUpperCase() + " " + mTeam2Score);
		
		commentTextView.setText(CurrentGameInfo.getInstance().getComment());
    }
    
    /*
     * Skin 7 : Changa One, team names written vertically
     * */
    private void initSkin7(View inflatedView, boolean refresh) {
    	// Team names and scores are in separate views here, and the score ids use the
    	// score1textView spelling for team 1.
    	TextView dateTextView = (TextView) inflatedView.findViewById(R.id.dateTextView);
    	TextView team1TextView = (TextView) inflatedView.findViewById(R.id.team1textView);
    	TextView team2TextView = (TextView) inflatedView.findViewById(R.id.team2TextView);
    	TextView team1ScoreTextView = (TextView) inflatedView.findViewById(R.id.score1textView);
    	TextView team2ScoreTextView = (TextView) inflatedView.findViewById(R.id.score2TextView);
    	TextView commentTextView = (TextView) inflatedView.findViewById(R.id.searchTitleTextView);
    	
    	if (!refresh) {
	    	Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/ChangaOne-Regular.ttf");
	
	    	dateTextView.setTypeface(font);
	    	team1TextView.setTypeface(font);
	  	
	    	team2TextView.setTypeface(font);
	    	
	    	team1ScoreTextView.setTypeface(font);
	    	team2ScoreTextView.setTypeface(font);
	    	
	    	commentTextView.setTypeface(font);
    	}
    	
    	// Builds the place-and-date line with the same rule as skin 3.
    	String dateTxt = "";
    	
    	if (CurrentGameInfo.getInstance().getPlace() != null) {
    		dateTxt += CurrentGameInfo.getInstance().getPlace().getName() + " // ";
		}
    	
    	dateTxt += CurrentGameInfo.getInstance().getFormattedDate("dd.MM.yy");
    	
    	dateTextView.setText(dateTxt);	
    	
    	// One character per line
    	team1TextView.setText(CurrentGameInfo.getInstance().getTeam1().getName().toUpperCase().replace("", "\n"));
    	// String.replace with an empty target inserts the newline at every boundary: "ABC" becomes
    	// "\nA\nB\nC\n", so each letter sits on its own line with one empty line before and after.
    	team2TextView.setText(CurrentGameInfo.getInstance().getTeam2().getName().toUpperCase().replace("", "\n"));
		
    	// Scores get a leading space: a score of 2 shows as " 2", and a hidden score shows as a
    	// single space.
    	team1ScoreTextView.setText(" " + mTeam1Score);
		team2ScoreTextView.setText(" " + mTeam2Score);
		
		commentTextView.setText(CurrentGameInfo.getInstance().getComment());
    }
}
