/*
 * Shows one match's detail screen: a header with both teams' logos and short names, either the
 * score (match started) or the kick-off hour and date (not started), and a two-column grid of the
 * game's images fetched in pages. onCreateView restores its fields from the saved Bundle or else
 * from the arguments, builds the views, wires the back, validate and skip buttons, and ends by
 * calling doInitailRequest. The grid's delegate callbacks drive the rest: bottomReached calls
 * loadNextPage and onScroll moves the validate button layout. mCurrentRequest, mCurrentOffset and
 * mTotal are shared between the first request and every later page. The source string read at
 * creation decides which context fields are filled and which screen the back button returns to.
 */
package com.lanrerio.fragment;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.android.volley.VolleyError;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.lanrerio.adapter.MatchDetailAdapter;
import com.lanrerio.core.Helper;
import com.lanrerio.entity.ListGameItem;
import com.lanrerio.entity.TeamItem;
import com.lanrerio.request.GameImagesRequest;
import com.lanrerio.response.GameImagesResponse;
import com.lanrerio.response.ResponseInterface;
import com.lanrerio.snapfan.R;
import com.lanrerio.snapfan.SnapfanApplication;
import com.lanrerio.ui.GridView;
import com.lanrerio.ui.PressedStateOnTouchListener;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Arrays;

/**
 * Acts as the grid's delegate so that scrolling reports come back to this fragment.
 */
public class MatchDetailMenuFragment extends SherlockFragment implements GridView.GridViewDelegate {


    GridView mGridView;
	MatchDetailAdapter mAdapter;

	private ListGameItem mGame;

    /**
     * The value -1 means "not given". These two and mTeamItem are read only when the source is
     * team_game_menu or past_game_team, and mChampionshipIndex only for game_menu or past_game.
     * All of them are passed on to the next screen under source_ keys.
     */
    private int mTeamId = -1;
    private int mSearchTeamId = -1;
    private int mChampionshipIndex = -1;
    private TeamItem mTeamItem;

    /**
     * Names the screen that opened this one; it defaults to "main_menu" when the arguments carry
     * no "source".
     */
    private String mSource;

    public static final String TAG = "MatchDetailMenuFragment";

    /**
     * Count of images received so far, used as the offset of the next page; mTotal is the server's
     * total. Paging stops once the offset reaches the total.
     */
    private int mCurrentOffset = 0;
    private int mTotal;

	/**
	 * Stays null until doInitailRequest runs, so loadNextPage returns early before then.
	 * Afterwards it also serves as the guard against starting a second page while one is still
	 * loading.
	 */
	private GameImagesRequest mCurrentRequest;
	
	private ProgressBar mProgress;
	
	/**
	 * Moved vertically by onScroll to follow the header as the grid scrolls.
	 */
	LinearLayout validateButtonLayout;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("mTeamId", mTeamId);
        outState.putInt("mSearchTeamId", mSearchTeamId);
        outState.putInt("mChampionshipIndex", mChampionshipIndex);
        outState.putSerializable("mTeamItem", mTeamItem);
        outState.putString("mSource", mSource);
        outState.putSerializable("mGame", mGame);

    }
    @Override
    public void onResume() {
        super.onResume();
        EasyTracker.getInstance(SnapfanApplication.getAppContext()).set(Fields.SCREEN_NAME, "Match detail");
        EasyTracker.getInstance(SnapfanApplication.getAppContext()).send(MapBuilder.createAppView().build());
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{


        View inflatedView = inflater.inflate(R.layout.match_detail_menu_fragment, null);

        // A saved Bundle takes priority over the arguments, so after a restore the arguments are
        // no longer consulted for any field.
        mSource = savedInstanceState != null ? savedInstanceState.getString("mSource") : getArguments().getString("source", "main_menu");

        mGame = (ListGameItem) (savedInstanceState != null ? savedInstanceState.getSerializable("mGame") : getArguments().get("game"));
        // mGame must be non-null by this point, because the log line and the whole header
        // dereference it.
        Log.v(TAG, "Game id : " + mGame.getId());

        // For main_menu, neither branch runs, so the team and championship fields keep their
        // -1/null defaults.
        if(mSource.equals("team_game_menu") || mSource.equals("past_game_team")) {
            mTeamId = savedInstanceState != null ? savedInstanceState.getInt("mTeamId") : getArguments().getInt("mTeamId", -1);
            mSearchTeamId = savedInstanceState != null ? savedInstanceState.getInt("mSearchTeamId") : getArguments().getInt("mSearchTeamId", -1);
            mTeamItem = (TeamItem)(savedInstanceState != null ? savedInstanceState.getSerializable("mTeamItem") : getArguments().get("mTeamItem"));
        }
        else if(mSource.equals("game_menu") || mSource.equals("past_game")) {
            mChampionshipIndex = savedInstanceState != null ? savedInstanceState.getInt("mChampionshipIndex") : getArguments().getInt("championshipIndex", -1);
        }


        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/gothamnarrow-medium.ttf");
        TextView backTextView = (TextView) inflatedView.findViewById(R.id.backTextView);
        backTextView.setTypeface(font);
        mProgress = (ProgressBar) inflatedView.findViewById(R.id.progressBar1);

        View headerView = View.inflate(SnapfanApplication.getAppContext(), R.layout.header_grid_view, null);

		mGridView = (GridView) inflatedView.findViewById(R.id.gridView);
		mGridView.addHeaderView(headerView);
        mGridView.setFixedHeader(true);
    	mGridView.setNumColumns(2);
        // Setting the delegate routes bottomReached and onScroll from the grid into this fragment.
        mGridView.setDelegate(this);
		// Tapping an image only logs its position; no navigation happens.
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Log.v(TAG, "touch : " + arg2);
			}

		});

		// The adapter starts empty; doInitailRequest fills it.
		mAdapter = new MatchDetailAdapter(getActivity(), R.layout.cell_game_image);

        mGridView.setAdapter(mAdapter);


        TextView teamATextView = (TextView) headerView.findViewById(R.id.teamAtextView);
        TextView teamBTextView = (TextView) headerView.findViewById(R.id.teamBtextView);

        teamATextView.setTypeface(font);
        teamBTextView.setTypeface(font);

        ImageView teamAImageView = (ImageView) headerView.findViewById(R.id.teamAimageView);
        ImageView teamBImageView = (ImageView) headerView.findViewById(R.id.teamBimageView);


        Picasso.with(SnapfanApplication.getAppContext()).load(mGame.getTeamA().getLogoUrl()).into(teamAImageView);
        Picasso.with(SnapfanApplication.getAppContext()).load(mGame.getTeamB().getLogoUrl()).into(teamBImageView);

        teamATextView.setText(mGame.getTeamA().getShortName());
        teamBTextView.setText(mGame.getTeamB().getShortName());

		validateButtonLayout = (LinearLayout) inflatedView.findViewById(R.id.qq);
		
		TextView validateTextView = (TextView) inflatedView.findViewById(R.id.choosePlaceTextView);
        Typeface font3 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/GothamNarrow-Book.ttf");
        validateTextView.setTypeface(font3);

        TextView skipTextView = (TextView) inflatedView.findViewById(R.id.skipTextView);
        skipTextView.setTypeface(font3);




        final LinearLayout dateLayout = (LinearLayout) headerView.findViewById(R.id.dateLayout);
        LinearLayout scoreLayout = (LinearLayout) headerView.findViewById(R.id.scoreLayout);

        // A started match hides the skip button and the date block, shows the score and labels the
        // validate button take_picture. Otherwise the score block is hidden, skip is shown and the
        // button reads gamble.
        if(mGame.isStarted()) {
            skipTextView.setVisibility(View.GONE);


            TextView scoreTeamATextView = (TextView) headerView.findViewById(R.id.scoreTeamAtextView);
            TextView scoreTeamBTextView = (TextView) headerView.findViewById(R.id.scoreTeamBtextView);

            scoreTeamATextView.setTypeface(font);
            scoreTeamBTextView.setTypeface(font);
            dateLayout.setVisibility(View.GONE);


            // Prefixing with "" turns the numeric scores into strings, so setText is not handed a
            // number.
            scoreTeamATextView.setText("" + mGame.getScoreTeamA());
            scoreTeamBTextView.setText("" + mGame.getScoreTeamB());

            validateTextView.setText(SnapfanApplication.getAppContext().getResources().getString(R.string.take_picture));


        }
        else {
            skipTextView.setVisibility(View.VISIBLE);

            TextView hourTextView = (TextView) headerView.findViewById(R.id.hourTextView);
            TextView dateTextView = (TextView) headerView.findViewById(R.id.dateTextView);

            // The quoted 'h' is literal text, so a 20:45 start is shown as "20h45".
            SimpleDateFormat sdf1 = new SimpleDateFormat("HH'h'mm");
            hourTextView.setText(sdf1.format(mGame.getStartDate()));
            Typeface font2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/GothamNarrow-Bold.ttf");
            hourTextView.setTypeface(font2);

            // Uses the full weekday, the two-digit day and the short month name in the default
            // locale, for example "Saturday 05 Oct".
            SimpleDateFormat sdf = new SimpleDateFormat("EEEE dd MMM");
            dateTextView.setText(sdf.format(mGame.getStartDate()));
            dateTextView.setTypeface(font);


            scoreLayout.setVisibility(View.GONE);


            validateTextView.setText(SnapfanApplication.getAppContext().getResources().getString(R.string.gamble));

        }


        RelativeLayout backButton = (RelativeLayout) inflatedView.findViewById(R.id.backButton);

        // hover effect
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // View.getAlpha exists only from Honeycomb on, which is why the pressed-state listener
            // is attached only behind the SDK check.
            backButton.setOnTouchListener(new PressedStateOnTouchListener(backButton.getAlpha()));
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Goes back to the screen named by mSource. An existing fragment is reused if the
                // manager still holds one under the expected tag. Otherwise a new one is built,
                // and its arguments are rebuilt from this fragment's fields under that screen's
                // own keys ("teamId", "searchTeamId", "championshipIndex").
                Helper.hideKeyboard(getActivity());

                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

                // The slide animations run to the right, the mirror of the left slide used when
                // moving forward from this screen.
                ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_in_left, R.anim.slide_out_left);

                Fragment f = null;

                if(mSource.equals("main_menu")) {
                    f = (MainMenuFragment)getActivity().getSupportFragmentManager().findFragmentByTag("MAIN_MENU");
                    if(f == null) {
                        f = new MainMenuFragment();
                    }
                }
                else if(mSource.equals("team_game_menu")) {
                    f = (TeamGameMenuFragment)getActivity().getSupportFragmentManager().findFragmentByTag("TeamGameMenuFragment");
                    if(f == null) {
                        f = new TeamGameMenuFragment();
                        Bundle args = new Bundle();
                        args.putInt("teamId", mTeamId);
                        args.putInt("searchTeamId", mSearchTeamId);
                        args.putSerializable("mTeamItem", mTeamItem);
                        f.setArguments(args);

                    }
                }

                else if(mSource.equals("game_menu")) {
                    f = (GameMenuFragment)getActivity().getSupportFragmentManager().findFragmentByTag("GameMenuFragment");
                    if(f == null) {
                        f = new GameMenuFragment();
                        Bundle args = new Bundle();
                        args.putInt("championshipIndex", mChampionshipIndex);
                        f.setArguments(args);

                    }
                }
                else if(mSource.equals("past_game_team")) {
                        f = (PastGameTeamMenuFragment)getActivity().getSupportFragmentManager().findFragmentByTag("PastGameTeamMenuFragment");
                        if(f == null) {
                            f = new PastGameTeamMenuFragment();
                            Bundle args = new Bundle();
                            args.putInt("teamId", mTeamId);
                            args.putInt("searchTeamId", mSearchTeamId);
                            args.putSerializable("mTeamItem", mTeamItem);
                            f.setArguments(args);

                    }
                }
                else if(mSource.equals("past_game")) {
                    f = (PastGameMenuFragment)getActivity().getSupportFragmentManager().findFragmentByTag("PastGameMenuFragment");
                    if(f == null) {
                        f = new PastGameMenuFragment();
                        Bundle args = new Bundle();
                        args.putInt("championshipIndex", mChampionshipIndex);
                        f.setArguments(args);
                    }
                }


                // No back stack entry is added here, so this is a plain swap of the menu frame's
                // content.
                ft.replace(R.id.menu_frame, f, f.getTag()).commit();

            }
        });


        // hover effect
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            validateTextView.setOnTouchListener(new PressedStateOnTouchListener(validateTextView.getAlpha()));
        }
        validateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Helper.hideKeyboard(getActivity());

                // si le match n'a pas commencé -> saisie du prono
                // si ça commencé -> prise de la photo
                Fragment f;
                // A match that has not started leads to entering a prediction; a started one leads
                // straight to choosing a place, with the pronostic flag cleared on the shared game
                // object.
                if(!mGame.isStarted()) {
                    f = new MatchGamblingMenuFragment();
                }
                else {
                    f = new ChoosePlaceMenuFragment();
                    mGame.setPronostic(false);
                }


                Bundle args = new Bundle();
                args.putSerializable("game", mGame);

                // "source" tells the next screen it came from here. The source_ prefixed values
                // copy this screen's own context so that it can be rebuilt later. The championship
                // key is spelled "msource_ChampionshipIndex", and any reader must use that exact
                // spelling.
                args.putString("source", "match_detail_menu");

                args.putInt("source_mTeamId", mTeamId);
                args.putInt("source_mSearchTeamId", mSearchTeamId);
                args.putInt("msource_ChampionshipIndex", mChampionshipIndex);
                args.putSerializable("source_mTeamItem", mTeamItem);
                args.putString("source_mSource", mSource);

                f.setArguments(args);

                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

                ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);

                // Adding to the back stack lets the system back action return to this detail
                // screen.
                ft.replace(R.id.menu_frame, f, getTag()).addToBackStack("MatchDetailMenuFragment").commit();
            }
        });


        // hover effect
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Uses validateTextView's alpha as the resting value for the skip button's pressed
            // state.
            skipTextView.setOnTouchListener(new PressedStateOnTouchListener(validateTextView.getAlpha()));
        }
        skipTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Helper.hideKeyboard(getActivity());

                // Skip always goes to choosing a place without a prediction. It clears the
                // pronostic flag and passes the same arguments as the validate button.
                Fragment f = new ChoosePlaceMenuFragment();

                Bundle args = new Bundle();
                mGame.setPronostic(false);
                args.putSerializable("game", mGame);

                args.putString("source", "match_detail_menu");

                args.putInt("source_mTeamId", mTeamId);
                args.putInt("source_mSearchTeamId", mSearchTeamId);
                args.putInt("msource_ChampionshipIndex", mChampionshipIndex);
                args.putSerializable("source_mTeamItem", mTeamItem);
                args.putString("source_mSource", mSource);

                f.setArguments(args);

                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

                ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);

                ft.replace(R.id.menu_frame, f, getTag()).addToBackStack("MatchDetailMenuFragment").commit();
            }
        });

		// Called last, after mAdapter and mProgress are assigned, because both response callbacks
		// use them.
		doInitailRequest();

		return inflatedView;

	}
	
	/**
	 * Fetches the first page, with no offset, while the progress bar is visible. On success, the
	 * adapter contents are replaced with the received items, and mCurrentOffset is set to their
	 * count.
	 */
	public void doInitailRequest() 
    {
		
		mProgress.setVisibility(View.VISIBLE);

        mCurrentRequest = new GameImagesRequest(mGame.getId(), new ResponseInterface.Listener<GameImagesResponse>() {

            @Override
            public void onResponse(GameImagesResponse response, boolean fromCache) {

                // Example: 20 items of a total of 45 give mCurrentOffset 20 and mTotal 45, so
                // later pages are still allowed.
                mCurrentOffset = response.getData().getItems().length;
                mTotal = response.getData().getTotal();

                // Clearing first means running this again after the view is rebuilt does not
                // duplicate images.
                mAdapter.clear();
                mAdapter.addAll(Arrays.asList(response.getData().getItems()));
                mAdapter.notifyDataSetChanged();
				mProgress.setVisibility(View.GONE);

            }
        }, new ResponseInterface.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				
				Log.v(TAG, "error : " + error.toString());
				// On failure mTotal stays 0 and mCurrentOffset stays 0, so loadNextPage stops at
				// its offset check and no paging follows.
				mProgress.setVisibility(View.GONE);
				
			}
		});

        mCurrentRequest.execute();
		
	}

    /**
     * Requests the page that starts at mCurrentOffset, but only after a first request exists, when
     * none is processing, and while fewer than mTotal items have arrived.
     */
    public void loadNextPage() {

        if(mCurrentRequest == null)
            return;

         if(mCurrentRequest.isProcessing()) {
            return;
        }

        Log.v(TAG, "mCurrentOffset : " + mCurrentOffset);
        Log.v(TAG, "mTotal : " + mTotal);

        // si le nb de posts récupéré est inférieur au nb total -> on charge la page suivante
        if(mCurrentOffset >= mTotal) {
            return;
        }

        // Replaces mCurrentRequest, so the in-flight check above now tracks this page.
        mCurrentRequest = new GameImagesRequest(mCurrentOffset, mGame.getId(), new ResponseInterface.Listener<GameImagesResponse>() {

            @Override
            public void onResponse(GameImagesResponse response, boolean fromCache) {

                // Items are appended, not cleared. Continuing the example, pages of 20 and then 5
                // move the offset from 20 to 40 and then to 45. At 45, later calls return.
                mCurrentOffset += response.getData().getItems().length;
                mTotal = response.getData().getTotal();

                mAdapter.addAll(Arrays.asList(response.getData().getItems()));
                mAdapter.notifyDataSetChanged();

            }
        }, new ResponseInterface.ErrorListener() {

            // Errors are ignored and the offset is unchanged, so a later bottomReached asks for
            // the same page again once the failed request no longer reports processing.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        mCurrentRequest.execute();

    }

    @Override
    public void bottomReached() {
        loadNextPage();
    }

    @Override
    public void onScroll(int offset) {
        Log.v(TAG, "onScroll : " + offset);
        validateButtonLayout.setY(265 - offset);
    }
}
