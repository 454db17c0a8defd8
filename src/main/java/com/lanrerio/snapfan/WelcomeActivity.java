/*
 * Sets up the onboarding screens as a three-page pager (welcome, tutorial, team choice) with a
 * circle indicator bound to it, and starts loading the team list the last page needs. The order of
 * the fragment list is the page order, so index 2 is always the team page.
 */
package com.lanrerio.snapfan;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.lanrerio.adapter.PagerAdapter;
import com.lanrerio.core.HttpRequest;
import com.lanrerio.fragment.TutoFragment;
import com.lanrerio.fragment.WelcomeFragment;
import com.lanrerio.fragment.WelcomeTeamFragment;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * The welcome pages (welcome, tutorial, team choice) in a pager with a circle indicator.
 * HomeContainerActivity starts it with request code 1; the pages set its result. The "register"
 * extra opens it on the team page.
 */
public class WelcomeActivity extends SherlockFragmentActivity {

	final String TAG = "WelcomeActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		getSupportActionBar().hide();

		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(new WelcomeFragment());
		fragments.add(new TutoFragment());
		fragments.add(new WelcomeTeamFragment());

		ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
		pager.setAdapter(new PagerAdapter(getSupportFragmentManager(), fragments));
		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		// setCurrentItem on the indicator moves the bound pager, here straight to the team page at
		// index 2.
		if (getIntent().getBooleanExtra("register", false)) {
			indicator.setCurrentItem(2);
		}

		// The first page of teams, which WelcomeTeamFragment shows when kWELCOME_TEAMS arrives.
		if (HttpRequest.getInstance().welcomeTeams.isEmpty()) {
			// Skipped when teams are already cached, so coming back to this screen keeps the
			// loaded teams instead of requesting page 0 again.
			HttpRequest.getInstance().getWelcomeTeams(0);
		}
	}
}
