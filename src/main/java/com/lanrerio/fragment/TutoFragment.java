/*
 * Shows a tutorial page: inflates its layout, uses the French image when the device language is
 * French, sets an oblique asset font on one label, and on each resume hides the keyboard and logs
 * a screen view.
 */
package com.lanrerio.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.lanrerio.core.Helper;
import com.lanrerio.snapfan.R;
import com.lanrerio.snapfan.SnapfanApplication;

import java.util.Locale;

public class TutoFragment extends SherlockFragment {
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{	
		View view = inflater.inflate(R.layout.tuto_fragment, null);
		
		// french version of the tutorial image
		if(Locale.getDefault().getLanguage().equals("fr"))
		{
			ImageView image = (ImageView)view.findViewById(R.id.tutoImageView);	
			image.setImageResource(R.drawable.tuto_2_step_fr);
	
		}
		
		// The font is loaded from the app assets again every time the view is created, so the path
		// must match a file under assets/fonts.
		Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/avenir_medium_oblique.ttf");
		TextView t = (TextView)view.findViewById(R.id.textView3);
		t.setTypeface(font);
		
		return view;
	}	
	
	public void onResume()
	{
		super.onResume();
		Helper.hideKeyboard(getActivity());

        // The screen name is set on the tracker before the app-view hit is sent, so that hit is
        // tagged with this page.
        EasyTracker.getInstance(SnapfanApplication.getAppContext()).set(Fields.SCREEN_NAME, "TutoPage02");
        EasyTracker.getInstance(SnapfanApplication.getAppContext()).send(MapBuilder.createAppView().build());
	}

}
