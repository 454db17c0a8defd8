/*
 * Launches MainActivity with Robolectric in the two states its launch handles. Signed out, it
 * starts HomeContainerActivity, which starts WelcomeActivity; each hop is read from the shadow's
 * next started intent, and the next screen is built from that intent. Signed in, it loads the
 * first game into CurrentGameInfo, fills the skin pager, puts MainMenuFragment in menu_frame and
 * clears a place left on the singleton from an earlier prediction.
 */
package com.lanrerio.snapfan;

import static com.lanrerio.snapfan.AppTestSupport.signIn;
import static com.lanrerio.snapfan.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.lanrerio.core.CurrentGameInfo;
import com.lanrerio.core.SnapfanUser;
import com.lanrerio.entity.GeolocPlaceItem;
import com.lanrerio.fragment.MainMenuFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Job 1: the launcher, signed out and signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

	@Test
	public void signedOutLaunchRunsTheWelcomeFlow() throws Exception {
		// No sign-in, so the launch goes to the welcome flow.
		ActivityController<MainActivity> launched = Robolectric.buildActivity(MainActivity.class).setup();
		Intent home = shadowOf(launched.get()).getNextStartedActivity();
		// Paused right away, so the screen is paused even if an assert below fails.
		launched.pause();
		assertEquals(HomeContainerActivity.class.getName(), home.getComponent().getClassName());
		HomeContainerActivity container = Robolectric.buildActivity(HomeContainerActivity.class, home).setup().get();
		assertEquals(WelcomeActivity.class.getName(), shadowOf(container).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void signedInLaunchShowsTheSkinsAndTheMenu() throws Exception {
		signIn();
		// left after a prediction at a place, the launcher started again in the same process
		CurrentGameInfo.getInstance().setPronosticMode(true);
		// A place left over on the singleton, which the launch has to clear.
		CurrentGameInfo.getInstance().setPlace(new GeolocPlaceItem(1, "Le Vieux Port Bar"));
		ActivityController<MainActivity> launched = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = launched.get();
		// A game id of -1 means no game yet, so this waits until the first game has been loaded.
		waitFor("the first game", () -> CurrentGameInfo.getInstance().getGameId() != -1);
		ViewPager skins = (ViewPager) main.findViewById(R.id.viewpagerSkin);
		// The skin pager is filled with eight skins once the game is in.
		waitFor("the skins", () -> skins.getAdapter() != null && skins.getAdapter().getCount() == 8);
		assertNull(CurrentGameInfo.getInstance().getPlace());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.menu_frame) instanceof MainMenuFragment);
		// The signed-in user's two followed teams are loaded.
		assertEquals(2, SnapfanUser.getInstance().getTeams().size());
		// Pausing stops the menu's 15 s timer, so it asks nothing in later tests.
		launched.pause();
	}
}
