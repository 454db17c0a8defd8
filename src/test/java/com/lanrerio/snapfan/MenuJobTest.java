/*
 * Checks the main side menu after sign-in: the my-games list that the menu's timer fills, with
 * ended, live and countdown rows, and the my-teams rows further down. Tapping a game or a team
 * puts a detail fragment into menu_frame, and that fragment's back button brings MainMenuFragment
 * back; menu(main) is read again after each tap because the fragment changes.
 */
package com.lanrerio.snapfan;

import static com.lanrerio.snapfan.AppTestSupport.tap;
import static com.lanrerio.snapfan.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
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
		// Toulon - Toulouse, ended 5 hours ago, with its final score; live games (21 and 83), then
		// countdowns: hours under a day (game 107 in 16 h), then days further down
		assertTrue(shows(screen, "MY GAMES") && shows(screen, "ENDED") && shows(screen, "19-16"));
		// Text is matched as a case-insensitive substring, so "15H5" matches game 107's countdown
		// whatever its last minute digit.
		assertTrue(shows(screen, "LIVE") && shows(screen, "1-0") && shows(screen, "7-3") && shows(screen, "15H5"));

		tap(find(screen, "LIVE", 0));
		assertTrue(menu(main) instanceof MatchDetailMenuFragment);
		tap(menu(main).getView().findViewById(R.id.backButton));
		assertTrue(menu(main) instanceof MainMenuFragment);
		StickyListHeadersListView list = (StickyListHeadersListView) menu(main).getView().findViewById(R.id.listView);
		// findViewsWithText only sees rows that are laid out, so the list is scrolled before the
		// day countdowns can be found.
		list.setSelection(5);
		waitFor("the rows further down", () -> shows(list, "6 days"));

		// tapMyTeam scrolls to the end of the list first, where the my-teams rows are.
		tapMyTeam(main, "ST");
		assertTrue(menu(main) instanceof TeamGameMenuFragment);
		assertEquals("ST", text(menu(main), R.id.listTitleTextView));
		tap(menu(main).getView().findViewById(R.id.backButton));
		assertTrue(menu(main) instanceof MainMenuFragment);
	}
}
