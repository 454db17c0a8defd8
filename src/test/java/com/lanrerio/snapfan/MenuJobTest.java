package com.lanrerio.snapfan;

import static com.lanrerio.snapfan.AppTestSupport.await;
import static com.lanrerio.snapfan.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lanrerio.core.HttpRequest;
import com.lanrerio.fragment.MainMenuFragment;
import com.lanrerio.fragment.MatchDetailMenuFragment;
import com.lanrerio.fragment.TeamGameMenuFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 14: the side menu's my games and my teams.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuJobTest extends MenuTestBase {

	@Test
	public void myGamesAndTeamsOpenTheirScreens() throws Exception {
		MainActivity main = openMenu();
		View screen = screen(main);
		HttpRequest http = HttpRequest.getInstance();
		// the timer asked for my games; the header shows the refresh button again
		assertFalse(http.refreshingMyGames);
		assertEquals(10, http.getCurrentGames().size());
		View menuView = menu(main).getView();
		assertEquals(View.VISIBLE, menuView.findViewById(R.id.refreshButton).getVisibility());
		// live games (21 and 83), then countdowns: hours under a day (game 107 in 16 h), then days
		assertTrue(shows(screen, "MY GAMES") && shows(screen, "LIVE") && shows(screen, "1-0") && shows(screen, "7-3"));
		assertTrue(shows(screen, "15H5") && shows(screen, "6 days"));
		// an ended game of PSG's from the server (the server lists none among my games) shows ENDED
		await("kPAST_GAMES_TEAM", () -> http.getPastGamesForTeam(http.getCurrentGames().get(0).getTeamA()));
		http.getCurrentGames().add(0, http.getPastGameCacheForTeam("1").get(0));
		http.notifyUpdateUserInfos();
		waitFor("the ended row", () -> shows(screen, "ENDED"));

		tap(find(screen, "LIVE", 0));
		assertTrue(menu(main) instanceof MatchDetailMenuFragment);
		menu(main).getView().findViewById(R.id.backButton).performClick();
		assertTrue(menu(main) instanceof MainMenuFragment);

		tapMyTeam(main, "ST");
		assertTrue(menu(main) instanceof TeamGameMenuFragment);
		assertEquals("ST", text(menu(main), R.id.listTitleTextView));
		menu(main).getView().findViewById(R.id.backButton).performClick();
		assertTrue(menu(main) instanceof MainMenuFragment);
	}
}
