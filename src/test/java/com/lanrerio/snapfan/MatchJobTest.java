/*
 * Drives the side menu through the match screens with Robolectric: from a game row or a team's
 * past games into the match detail, then on to the prediction form and the place chooser. Every
 * test starts from an opened menu and reads menu(main) again after each tap, because each tap
 * commits a new fragment into menu_frame. The outcome is checked on the CurrentGameInfo singleton,
 * which the place chooser fills with the game id, the place or null, the prediction mode and the
 * scores. Follow and unfollow taps are checked against the server by asking for the supported
 * teams again and reading SnapfanUser's list.
 */
package com.lanrerio.snapfan;

import static com.lanrerio.snapfan.AppTestSupport.await;
import static com.lanrerio.snapfan.AppTestSupport.tap;
import static com.lanrerio.snapfan.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanrerio.core.CurrentGameInfo;
import com.lanrerio.core.HttpRequest;
import com.lanrerio.core.SnapfanUser;
import com.lanrerio.fragment.ChoosePlaceMenuFragment;
import com.lanrerio.fragment.MatchDetailMenuFragment;
import com.lanrerio.fragment.MatchGamblingMenuFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs 17 (match detail), 18 (prediction) and 19 (choose a place, follow or unfollow teams).
 */
@RunWith(RobolectricTestRunner.class)
public class MatchJobTest extends MenuTestBase {

	@Test
	public void matchDetailOfAnUpcomingAndOfAPastGame() throws Exception {
		// openMenu signs in and waits until the menu's games are in, so the team's row can be
		// found at once.
		MainActivity main = openMenu();
		// game 107, Manchester United - PSG, kicks off in 16 hours
		tap(find(screen(main), "MUFC", 0));
		Fragment upcoming = menu(main);
		assertTrue(upcoming instanceof MatchDetailMenuFragment);
		assertEquals("MUFC", text(upcoming, R.id.teamAtextView));
		// Only the shape is checked, two digits, "h", two digits (for example "15h59"), because
		// the time left depends on the clock.
		assertTrue(text(upcoming, R.id.hourTextView).matches("\\d\\dh\\d\\d"));
		// A game not yet played shows no score block.
		assertEquals(View.GONE, upcoming.getView().findViewById(R.id.scoreLayout).getVisibility());
		// For an upcoming game this text view offers the prediction; the past game below gets a
		// different label in the same view.
		assertEquals("Predict", text(upcoming, R.id.choosePlaceTextView));
		// Skip goes straight to the place chooser without a prediction.
		tap(upcoming.getView().findViewById(R.id.skipTextView));
		assertTrue(menu(main) instanceof ChoosePlaceMenuFragment);
		// The first back press leaves the place chooser and the second leaves the match detail, so
		// the main menu's list is in menu_frame again for tapMyTeam.
		main.onBackPressed();
		main.onBackPressed();

		// game 105, PSG - Real Madrid 2-3, is PSG's last past game; it has 45 photos
		tapMyTeam(main, "PSG");
		tap(menu(main).getView().findViewById(R.id.allGamesButton));
		Fragment pastGames = menu(main);
		// rows leaves out the header and footer, so this waits for exactly 8 game rows to have
		// loaded.
		waitFor("PSG's past games", () -> rows(pastGames) == 8);
		// tapRow takes an adapter position, which counts header views too.
		tapRow(list(pastGames), 1);
		Fragment past = menu(main);
		assertEquals("RMA", text(past, R.id.teamBtextView));
		assertEquals("2", text(past, R.id.scoreTeamAtextView));
		assertEquals("3", text(past, R.id.scoreTeamBtextView));
		// A past game has no skip, and the action offered becomes taking a picture instead of
		// predicting.
		assertEquals(View.GONE, past.getView().findViewById(R.id.skipTextView).getVisibility());
		assertEquals("Take a picture", text(past, R.id.choosePlaceTextView));
		// the grid: its header, then rows of two photos
		ListView grid = (ListView) past.getView().findViewById(R.id.gridView);
		// Photos sit two to a row under one header: the first page of 40 photos gives 20 rows, so
		// 1 + 20 = 21 entries.
		waitFor("the first 40 photos", () -> grid.getCount() == 1 + 20);
		// Selecting the last entry scrolls to the end of the grid, which makes it ask for the next
		// page.
		grid.setSelection(grid.getCount() - 1);
		// The last 5 photos add 3 rows (2 full, 1 half), since 45 photos round up to 23 rows: 1 +
		// 23 = 24 entries.
		waitFor("the last 5 photos", () -> grid.getCount() == 1 + 23);
	}

	@Test
	public void predictThenChooseAPlaceNearby() throws Exception {
		MainActivity main = openMenu();
		tap(find(screen(main), "MUFC", 0));
		// On an upcoming game this view opens the prediction form.
		tap(menu(main).getView().findViewById(R.id.choosePlaceTextView));
		Fragment gambling = menu(main);
		assertTrue(gambling instanceof MatchGamblingMenuFragment);
		((EditText) gambling.getView().findViewById(R.id.scoreAeditText)).setText("3");
		((EditText) gambling.getView().findViewById(R.id.scoreBeditText)).setText("1");
		// Validating moves on to the place chooser with the scores entered above, which are
		// checked later on CurrentGameInfo.
		tap(gambling.getView().findViewById(R.id.validateTextView));

		Fragment place = menu(main);
		assertTrue(place instanceof ChoosePlaceMenuFragment);
		// A singleton, read once here and checked after each choice further down.
		CurrentGameInfo info = CurrentGameInfo.getInstance();
		// no location known yet: going on without a place keeps the prediction
		assertEquals(View.VISIBLE, place.getView().findViewById(R.id.emptyLayout).getVisibility());
		tap(place.getView().findViewById(R.id.noPlaceTextView));
		assertEquals(107, info.getGameId());
		assertNull(info.getPlace());
		// The prediction entered above keeps pronostic mode on even with no place.
		assertTrue(info.isPronosticMode());
		// The choice also closes the sliding menu; waitFor polls until it is hidden.
		waitFor("the menu hidden", () -> !main.getSlidingMenu().isMenuShowing());

		// located now, the menu opened again: "tap to search again" finds the places nearby
		LocationManager locations = (LocationManager) SnapfanApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
		Location paris = new Location(LocationManager.GPS_PROVIDER);
		paris.setLatitude(48.8566);
		paris.setLongitude(2.3522);
		// Robolectric's LocationManager shadow now holds a last known GPS fix, which the place
		// chooser gets when asked to search again.
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, paris);
		// Opening the menu again shows the same place fragment, so the place variable still points
		// at what is on screen.
		tap(main.findViewById(R.id.menuButton));
		tap(place.getView().findViewById(R.id.refreshPlaceTextView));
		// The pull-to-refresh wrapper holds the real ListView that carries the place rows.
		ListView places = ((PullToRefreshListView) place.getView().findViewById(R.id.placesListView)).getRefreshableView();
		waitFor("the places", () -> shows(places, "Cafe des Sports"));
		// follow Manchester United, unfollow PSG; the server has both once asked again
		assertEquals("Follow", text(place, R.id.followTeamAtextView));
		// The label flips at once after the tap, before the server has been asked again.
		tap(place.getView().findViewById(R.id.followTeamAtextView));
		assertEquals("Unfollow", text(place, R.id.followTeamAtextView));
		tap(place.getView().findViewById(R.id.followBtextView));
		assertEquals("Follow", text(place, R.id.followBtextView));
		// await sends the supported-teams request and blocks until it answers, so SnapfanUser's
		// teams now come from the server.
		await("kSUPPORTED_TEAMS", () -> HttpRequest.getInstance().getSupportedTeams());
		// The ids are compared in their string form, so the order of the server's answer matters
		// too.
		assertEquals("[21, 17]", ids(SnapfanUser.getInstance().getTeams()));

		// Choosing a place keeps the game, the prediction mode and both scores entered on the
		// form.
		tapRow(places, 2);
		assertEquals(107, info.getGameId());
		assertEquals("Cafe des Sports", info.getPlace().getName());
		assertTrue(info.isPronosticMode());
		assertEquals(3, info.getTeam1Score());
		assertEquals(1, info.getTeam2Score());
		waitFor("the menu hidden", () -> !main.getSlidingMenu().isMenuShowing());
	}

	@Test
	public void theLastTeamStaysFollowedAndNoPlaceIsChosen() throws Exception {
		// Julie follows Lyon only; PSG - Lyon (game 21) is live
		await("kSIGNIN_EMAIL", () -> HttpRequest.getInstance().signInEmail("julie@example.com", "password"));
		await("kSUPPORTED_TEAMS", () -> HttpRequest.getInstance().getSupportedTeams());
		// The session was set up by hand, so the connected flag is set too before launching.
		SnapfanUser.getInstance().setConnected(true);
		MainActivity main = launchAndOpenMenu();
		// The first "LIVE" row is game 21.
		tap(find(screen(main), "LIVE", 0));
		tap(menu(main).getView().findViewById(R.id.choosePlaceTextView));
		Fragment place = menu(main);
		assertEquals("Unfollow", text(place, R.id.followBtextView));
		// Unfollowing the only followed team is refused: an alert shows, the team list keeps its
		// one id and the label stays "Unfollow".
		tap(place.getView().findViewById(R.id.followBtextView));
		waitFor("the alert", () -> shows(screen(main), "You have to follow at least one team"));
		assertEquals("[3]", ids(SnapfanUser.getInstance().getTeams()));
		assertEquals("Unfollow", text(place, R.id.followBtextView));

		// no location known: no place nearby, go on without one
		assertEquals(View.VISIBLE, place.getView().findViewById(R.id.emptyLayout).getVisibility());
		tap(place.getView().findViewById(R.id.noPlaceTextView));
		CurrentGameInfo info = CurrentGameInfo.getInstance();
		assertEquals(21, info.getGameId());
		assertNull(info.getPlace());
		// No prediction was made on this path, so pronostic mode is off although the same place
		// screen was used.
		assertFalse(info.isPronosticMode());
		waitFor("the menu hidden", () -> !main.getSlidingMenu().isMenuShowing());
	}
}
