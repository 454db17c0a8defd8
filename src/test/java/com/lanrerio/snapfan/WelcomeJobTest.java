/*
 * Drives HomeContainerActivity, WelcomeActivity and WelcomeTeamFragment under Robolectric against
 * the API server started for each test. Routing is checked by feeding results back to
 * HomeContainerActivity with receiveResult and then reading the next intent it started. The team
 * tests read HttpRequest's welcomeTeams list, which the server fills in pages of 20 teams sorted
 * by name.
 */
package com.lanrerio.snapfan;

import static com.lanrerio.snapfan.AppTestSupport.await;
import static com.lanrerio.snapfan.AppTestSupport.tap;
import static com.lanrerio.snapfan.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrerio.core.HttpRequest;
import com.lanrerio.fragment.TutoFragment;
import com.lanrerio.fragment.WelcomeFragment;
import com.lanrerio.fragment.WelcomeTeamFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Jobs 2 and 3: the welcome pages and the choice of a favourite team, and the routing of
 * HomeContainerActivity around them.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeJobTest {

	static String className(Intent intent) {
		return intent.getComponent().getClassName();
	}

	/** The text of the alert Crouton put in the screen's container, or null. */
	static String alert(Activity a, int container) {
		// Idles the main looper first, so an alert posted to the UI thread has been added before
		// the container is read.
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup box = (ViewGroup) a.findViewById(container);
		if (box.getChildCount() == 0)
			return null;
		return ((TextView) box.getChildAt(box.getChildCount() - 1).findViewById(R.id.textView1)).getText().toString();
	}

	static WelcomeTeamFragment teamPage(WelcomeActivity a) {
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (f instanceof WelcomeTeamFragment)
				return (WelcomeTeamFragment) f;
		throw new AssertionError("no team page");
	}

	@Test
	public void welcomePagesAndAlreadyRegistered() throws Exception {
		HomeContainerActivity home = Robolectric.buildActivity(HomeContainerActivity.class).setup().get();
		// The welcome pages are what HomeContainerActivity starts on launch; that same intent
		// builds the WelcomeActivity checked here and later carries the results back.
		Intent first = shadowOf(home).getNextStartedActivity();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, first).setup().get();
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.viewpager);
		assertEquals(0, pager.getCurrentItem());
		FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
		assertEquals(3, pages.getCount());
		assertTrue(pages.getItem(0) instanceof WelcomeFragment);
		assertTrue(pages.getItem(1) instanceof TutoFragment);
		assertTrue(pages.getItem(2) instanceof WelcomeTeamFragment);

		// A cancelled result (the back key, RegisterFragment's back button) reopens them on the team page.
		shadowOf(home).receiveResult(first, Activity.RESULT_CANCELED, null);
		Intent again = shadowOf(home).getNextStartedActivity();
		assertTrue(again.getBooleanExtra("register", false));
		WelcomeActivity teams = Robolectric.buildActivity(WelcomeActivity.class, again).setup().get();
		assertEquals(2, ((ViewPager) teams.findViewById(R.id.viewpager)).getCurrentItem());

		tap(welcome.findViewById(R.id.alreadyRegisterButtontextView));
		assertTrue(welcome.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(welcome).getResultCode());
		shadowOf(home).receiveResult(first, Activity.RESULT_OK, null);
		assertEquals(LoginActivity.class.getName(), className(shadowOf(home).getNextStartedActivity()));
	}

	@Test
	public void chooseAFavouriteTeam() throws Exception {
		HttpRequest http = HttpRequest.getInstance();
		// Held once: every size check below reads this same list object after each reload.
		List<?> teams = http.welcomeTeams;
		WelcomeActivity a = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		((ViewPager) a.findViewById(R.id.viewpager)).setCurrentItem(2, false);
		// The pager was moved to item 2 first because a ViewPager only creates the pages beside
		// the current one, so from item 0 the team fragment would not exist.
		WelcomeTeamFragment page = teamPage(a);
		ListView list = page.mTeamListView.getRefreshableView();
		// 20 is the server's default page size; child 0 of the pull-to-refresh list is its header,
		// so more than one child means team rows are laid out.
		waitFor("the first page", () -> teams.size() == 20 && list.getChildCount() > 1);
		assertEquals("AJ Auxerre", ((TextView) list.getChildAt(1).findViewById(R.id.label)).getText().toString());

		// Scrolling to the end loads the next page.
		await("kWELCOME_TEAMS", () -> {
			// Selecting past the last row scrolls to the end, which makes the page ask for the
			// next page of teams.
			list.setSelection(teams.size());
			shadowOf(Looper.getMainLooper()).idle();
		});
		// The second page held the other 17 teams: 20 + 17 = 37.
		assertEquals(37, teams.size());

		// Pull to refresh starts again from the first page.
		await("kWELCOME_TEAMS", () -> page.onRefresh(page.mTeamListView));
		// Back to 20, so the refresh replaced the 37 rows with page 0 instead of adding to them.
		assertEquals(20, teams.size());

		// The search is sent once the typing has paused.
		page.mAutoCompleteTextView.setText("Real");
		shadowOf(Looper.getMainLooper()).idle();
		// idle runs only tasks already due, so the delayed search has not gone out and the list
		// still holds 20 teams.
		assertEquals(20, teams.size());
		// Nothing to do inside the wait, because the search scheduled by the text change produces
		// the reply; the server matches name and short name, ignoring case.
		await("kWELCOME_SEARCH_TEAMS", () -> { });
		assertEquals("Real Madrid", http.welcomeTeams.get(0).getName());
		assertEquals(1, teams.size());

		// No match shows the empty state; tapping it loads the teams again.
		View empty = a.findViewById(R.id.emptyState);
		// "zzz" matches no team, so the reply is empty and the empty state shows.
		await("kWELCOME_SEARCH_TEAMS", () -> page.mAutoCompleteTextView.setText("zzz"));
		assertEquals(View.VISIBLE, empty.getVisibility());
		await("kWELCOME_TEAMS", () -> tap(empty));
		assertEquals(20, teams.size());
		assertEquals(View.INVISIBLE, empty.getVisibility());

		// A tap on a team chooses it and asks for the register form.
		tap(list.getChildAt(3 - list.getFirstVisiblePosition()));
		assertEquals(http.welcomeTeams.get(2), http.welcomeChoiceTeam);
		assertTrue(a.isFinishing());
		// 222 is the result WelcomeActivity ends with once a team is chosen; HomeContainerActivity
		// answers it with RegisterActivity.
		assertEquals(222, shadowOf(a).getResultCode());
		HomeContainerActivity home = Robolectric.buildActivity(HomeContainerActivity.class).setup().get();
		shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), 222, null);
		assertEquals(RegisterActivity.class.getName(), className(shadowOf(home).getNextStartedActivity()));
	}

	@Test
	public void teamsThatCannotLoadShowTheErrorAndTheRetry() throws Exception {
		// The register extra opens the pager on the team page, as the first test checks, so the
		// team fragment exists without moving the pager.
		WelcomeActivity a = Robolectric.buildActivity(WelcomeActivity.class, new Intent().putExtra("register", true)).setup().get();
		WelcomeTeamFragment page = teamPage(a);
		waitFor("the first page", () -> HttpRequest.getInstance().welcomeTeams.size() == 20);
		TestApplication.server.stop();
		await("kWELCOME_TEAMS", () -> page.onRefresh(page.mTeamListView));
		// Stopping the server makes the refresh fail on the network; the alert goes to
		// croutonContainer6 and the empty state stays on for a retry.
		assertEquals("Check your internet connection", alert(a, R.id.croutonContainer6));
		assertEquals(View.VISIBLE, a.findViewById(R.id.emptyState).getVisibility());
	}

	@Test
	public void homeContainerRoutesTheResultsOfSignInAndRegister() throws Exception {
		HomeContainerActivity home = Robolectric.buildActivity(HomeContainerActivity.class).setup().get();
		Intent welcome = shadowOf(home).getNextStartedActivity();
		shadowOf(home).receiveResult(welcome, Activity.RESULT_OK, null);
		Intent login = shadowOf(home).getNextStartedActivity();

		// LoginFragment's register button: back to the welcome pages, on the first page.
		shadowOf(home).receiveResult(login, Activity.RESULT_FIRST_USER, null);
		Intent back = shadowOf(home).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), className(back));
		// The default of true makes this check fail when the extra is missing, so the extra must
		// be present and false.
		assertFalse(back.getBooleanExtra("register", true));

		// Signed in: HomeContainerActivity ends with RESULT_FIRST_USER, which MainActivity waits for.
		await("kPLAY_MENU_ANIM", () -> shadowOf(home).receiveResult(login, Activity.RESULT_OK, null));
		assertTrue(home.isFinishing());
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(home).getResultCode());

		// RegisterActivity reports under request code 1: signed up ends the same way.
		HomeContainerActivity other = Robolectric.buildActivity(HomeContainerActivity.class).setup().get();
		shadowOf(other).receiveResult(shadowOf(other).getNextStartedActivity(), Activity.RESULT_FIRST_USER, null);
		assertTrue(other.isFinishing());
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(other).getResultCode());
	}
}
