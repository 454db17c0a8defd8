/*
 * Shows the first welcome page. Its clickable label closes the hosting activity with RESULT_OK,
 * and gets pressed-state feedback on API 11 and up. Three labels share one oblique font loaded
 * from the assets. Each resume hides the soft keyboard and reports the page to analytics.
 */
package com.lanrerio.fragment;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.lanrerio.core.Helper;
import com.lanrerio.snapfan.R;
import com.lanrerio.snapfan.SnapfanApplication;
import com.lanrerio.ui.PressedStateOnTouchListener;

public class WelcomeFragment extends SherlockFragment {
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{

		View view = inflater.inflate(R.layout.welcome_fragment, null);

		TextView textView = (TextView)view.findViewById(R.id.alreadyRegisterButtontextView);
		// View.getAlpha only exists from Honeycomb on, so older devices get no pressed-state
		// feedback on the label.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// The listener is given the label's current alpha, so it has the resting opacity to
			// work from.
			textView.setOnTouchListener(new PressedStateOnTouchListener(textView.getAlpha()));
		}

		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting the result before finish ensures the activity that started this one for
				// a result receives RESULT_OK.
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
			}
		});
		
		// One Typeface instance is created and shared by all three labels rather than loaded once
		// per label.
		Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/avenir_medium_oblique.ttf");
		textView.setTypeface(font);
		
		TextView t1 = (TextView)view.findViewById(R.id.textView2);
		TextView t2 = (TextView)view.findViewById(R.id.textView3);
		t1.setTypeface(font);
		t2.setTypeface(font);

		return view;
	}

	public void onResume()
	{
		super.onResume();
		Helper.hideKeyboard(getActivity());
		

        // The screen name must be set before the app-view hit is built and sent, or the hit would
        // carry the previous screen name.
        EasyTracker.getInstance(SnapfanApplication.getAppContext()).set(Fields.SCREEN_NAME, "TutoPage01");
        EasyTracker.getInstance(SnapfanApplication.getAppContext()).send(MapBuilder.createAppView().build());
	}
}
