/*
 * Lets the user enter a predicted score for one game, then passes that prediction on to the
 * place-choice screen. onCreateView restores the game and the values describing the screen chain
 * that led here, from the saved state or else from the arguments. It then fills both team rows and
 * wires the validate and back buttons. Validate forwards the chain under the same source_* keys to
 * ChoosePlaceMenuFragment, while back() unpacks it into the plain keys it writes for
 * MatchDetailMenuFragment. onSaveInstanceState writes exactly the seven keys onCreateView reads
 * back, so the two must stay in step.
 */
package com.lanrerio.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.lanrerio.core.Helper;
import com.lanrerio.entity.ListGameItem;
import com.lanrerio.entity.TeamItem;
import com.lanrerio.snapfan.MainActivity;
import com.lanrerio.snapfan.R;
import com.lanrerio.snapfan.SnapfanApplication;
import com.lanrerio.ui.PressedStateOnTouchListener;
import com.squareup.picasso.Picasso;

public class MatchGamblingMenuFragment extends SherlockFragment {

    final public static String TAG = "MatchGamblingMenuFragment";
    /**
     * The game being predicted; validate overwrites its scores on this same instance and sets its
     * pronostic flag.
     */
    private ListGameItem mGameItem;
    /**
     * Defaults to "gambling_menu" when the arguments carry no "source" key.
     */
    private String mSource;

    /**
     * Each source id and index defaults to -1 when the arguments lack it, and is handed on
     * unchanged by both validate and back().
     */
    private int mSourceTeamId;
    private int mSourceSearchTeamId;
    private int mSourceChampionshipIndex;


    /**
     * The source team and source screen name are only carried through; back() uses mSourceSource
     * as the detail screen's "source", which defaults to "main_menu".
     */
    private TeamItem mSourceTeamItem;
    private String mSourceSource;


    /**
     * Shared by both score fields: any editor action hides the keyboard and returns true, so the
     * field's default handling of that action does not run.
     */
    TextView.OnEditorActionListener enterListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId,
                                      KeyEvent event) {
            Helper.hideKeyboard(getActivity());
            return true; // consume.
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Key names here must match the reads in onCreateView; the saved-state path of
        // onCreateView takes priority over the arguments.
        outState.putString("mSource",mSource);
        outState.putSerializable("mGameItem",mGameItem);
        outState.putInt("mSourceTeamId", mSourceTeamId);
        outState.putInt("mSourceSearchTeamId",mSourceSearchTeamId);
        outState.putInt("mSourceChampionshipIndex", mSourceChampionshipIndex);
        outState.putSerializable("mSourceTeamItem",mSourceTeamItem);
        outState.putString("mSourceSource",mSourceSource);

    }

    @Override
    public void onResume() {
        super.onResume();

        // The screen name is set on the tracker before the app-view hit is sent, so that hit is
        // recorded as "Match gambling".
        EasyTracker.getInstance(SnapfanApplication.getAppContext()).set(
                Fields.SCREEN_NAME, "Match gambling");

        EasyTracker.getInstance(SnapfanApplication.getAppContext()).send(MapBuilder.createAppView().build());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View inflatedView = inflater.inflate(R.layout.match_gambling_fragment, null);
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/gothamnarrow-medium.ttf");

        TextView backTextView = (TextView) inflatedView.findViewById(R.id.backTextView);
        backTextView.setTypeface(font);

        TextView listTitleTextView = (TextView) inflatedView.findViewById(R.id.listTitleTextView);
        listTitleTextView.setTypeface(font);

        // Saved state wins when present; otherwise getArguments() must be non-null on first
        // creation or these reads throw.
        mSource = savedInstanceState != null ? savedInstanceState.getString("mSource") : getArguments().getString("source", "gambling_menu");
        // If neither source holds a game, mGameItem is null and the score setup below throws.
        mGameItem = (ListGameItem) (savedInstanceState != null ? savedInstanceState.getSerializable("mGameItem") : getArguments().getSerializable("game"));


        mSourceTeamId = savedInstanceState != null ? savedInstanceState.getInt("mSourceTeamId") : getArguments().getInt("source_mTeamId", -1);
        mSourceSearchTeamId = savedInstanceState != null ? savedInstanceState.getInt("mSourceSearchTeamId") : getArguments().getInt("source_mSearchTeamId", -1);
        // Read under "msource_ChampionshipIndex", the same key validate writes, so the forwarded
        // value round-trips through this key.
        mSourceChampionshipIndex =  savedInstanceState != null ? savedInstanceState.getInt("mSourceChampionshipIndex") : getArguments().getInt("msource_ChampionshipIndex", -1);
        mSourceTeamItem = (TeamItem) (savedInstanceState != null ? savedInstanceState.getSerializable("mSourceTeamItem") : getArguments().getSerializable("source_mTeamItem"));
        mSourceSource = savedInstanceState != null ? savedInstanceState.getString("mSourceSource") : getArguments().getString("source_mSource","main_menu");


        // The cast ties this fragment to MainActivity; hosting it elsewhere throws
        // ClassCastException here.
        MainActivity act = (MainActivity) getActivity();

        act.getSlidingMenu().setOnCloseListener(new SlidingMenu.OnCloseListener() {
            @Override
            public void onClose() {
                Helper.hideKeyboard(getActivity());
            }
        });


        RelativeLayout backButton = (RelativeLayout) inflatedView.findViewById(R.id.backButton);
        // View.getAlpha exists only from Honeycomb on, so older devices get no pressed-state
        // listener.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
            backButton.setOnTouchListener(new PressedStateOnTouchListener(backButton.getAlpha()));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                back();
            }
        });

        //init gambling data

        final TextView teamATextView = (TextView) inflatedView.findViewById(R.id.teamAtextView);
        final TextView teamBTextView = (TextView) inflatedView.findViewById(R.id.teamBtextView);
        final ImageView teamAImageView = (ImageView) inflatedView.findViewById(R.id.teamAimageView);
        final ImageView teamBImageView = (ImageView) inflatedView.findViewById(R.id.teamBimageView);
        final EditText teamAEditText = (EditText) inflatedView.findViewById(R.id.scoreAeditText);
        final EditText teamBEditText = (EditText) inflatedView.findViewById(R.id.scoreBeditText);

        // String concatenation turns the stored int into field text, e.g. 2 becomes "2".
        teamAEditText.setText(""+mGameItem.getScoreTeamA());
        teamBEditText.setText(""+mGameItem.getScoreTeamB());
        teamAEditText.setOnEditorActionListener(enterListener);
        teamBEditText.setOnEditorActionListener(enterListener);

        teamATextView.setText(mGameItem.getTeamA().getShortName());
        teamBTextView.setText(mGameItem.getTeamB().getShortName());

        Picasso.with(SnapfanApplication.getAppContext()).load(mGameItem.getTeamA().getLogoUrl()).into(teamAImageView);
        Picasso.with(SnapfanApplication.getAppContext()).load(mGameItem.getTeamB().getLogoUrl()).into(teamBImageView);



        TextView validateTextView = (TextView) inflatedView.findViewById(R.id.validateTextView);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
            validateTextView.setOnTouchListener(new PressedStateOnTouchListener(validateTextView.getAlpha()));
        validateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Helper.hideKeyboard(getActivity());
                // An empty, non-numeric or out-of-int-range field falls back to 0: "" throws
                // NumberFormatException, which is caught, leaving scoreA at 0.
                int scoreA = 0;
                try {
                    scoreA = Integer.parseInt(teamAEditText.getText().toString());
                } catch(NumberFormatException nfe) {
                    System.out.println("Could not parse " + nfe);
                }

                int scoreB = 0;
                try {
                    scoreB = Integer.parseInt(teamBEditText.getText().toString());
                } catch(NumberFormatException nfe) {
                    System.out.println("Could not parse " + nfe);
                }

                // Mutating mGameItem itself means a later state save or back() also carries the
                // entered prediction.
                mGameItem.setScoreTeamA(scoreA);
                mGameItem.setScoreTeamB(scoreB);
                mGameItem.setPronostic(true);

                Bundle args = new Bundle();
                args.putSerializable("game", mGameItem);
                // The next screen is told it came from this gambling screen, which turns its
                // pronostic mode on. The original chain travels separately in the source_* keys.
                args.putString("source", "gambling_menu");

                // These reuse the source_* key names that onCreateView reads, so a screen reading
                // them the same way receives the chain unchanged.
                args.putInt("source_mTeamId", mSourceTeamId);
                args.putInt("source_mSearchTeamId", mSourceSearchTeamId);
                args.putInt("msource_ChampionshipIndex", mSourceChampionshipIndex);
                args.putSerializable("source_mTeamItem", mSourceTeamItem);
                args.putString("source_mSource",mSourceSource);

                ChoosePlaceMenuFragment f = new ChoosePlaceMenuFragment();
                f.setArguments(args);
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left,R.anim.slide_in_right,R.anim.slide_out_right);
                // Added to the back stack, so system back returns to this screen; the new fragment
                // takes this fragment's tag.
                ft.replace(R.id.menu_frame, f,getTag()).addToBackStack("MatchGamblingMenuFragment").commit();



            }
        });

        return inflatedView;
    }

    /**
     * Navigates by building a fresh MatchDetailMenuFragment rather than popping the back stack,
     * and does not add this step to the stack. The source_* values are renamed to mTeamId,
     * mSearchTeamId, mTeamItem and championshipIndex, and "source" becomes the original
     * mSourceSource.
     */
    private void back() {

        Helper.hideKeyboard(getActivity());
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right,R.anim.slide_in_left, R.anim.slide_out_left);
        Bundle args = new Bundle();
        args.putString("source", mSourceSource);
        args.putSerializable("game", mGameItem);
        args.putInt("mTeamId", mSourceTeamId);
        args.putInt("mSearchTeamId", mSourceSearchTeamId);
        args.putSerializable("mTeamItem", mSourceTeamItem);
        args.putInt("championshipIndex", mSourceChampionshipIndex);

        MatchDetailMenuFragment f = new MatchDetailMenuFragment();
        f.setArguments(args);
        ft.replace(R.id.menu_frame, f,f.getTag()).commit();


    }


}
