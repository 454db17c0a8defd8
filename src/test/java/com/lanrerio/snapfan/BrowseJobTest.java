/*
 * Walks MainActivity's menu screens by taps, long presses, scrolls and key events. It goes from
 * all games to championships to a championship's upcoming and past games, opens a followed or
 * searched team's games, and goes from countries to sports to championships to a championship's
 * teams. MenuTestBase's helpers (openMenu, menu, rows, list, tapRow, back, pull and others) find
 * the fragment shown and count its rows. Each step waits for the server's rows before the next
 * tap. Each return with back checks that a list has not been filled a second time.
 */
package com.lanrerio.snapfan;

import static com.lanrerio.snapfan.AppTestSupport.await;
import static com.lanrerio.snapfan.AppTestSupport.press;
import static com.lanrerio.snapfan.AppTestSupport.tap;
import static com.lanrerio.snapfan.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanrerio.core.HttpRequest;
import com.lanrerio.fragment.ChampionshipMenuFragment;
import com.lanrerio.fragment.CountryMenuFragment;
import com.lanrerio.fragment.GameMenuFragment;
import com.lanrerio.fragment.MainMenuFragment;
import com.lanrerio.fragment.PastGameMenuFragment;
import com.lanrerio.fragment.PastGameTeamMenuFragment;
import com.lanrerio.fragment.SportMenuFragment;
import com.lanrerio.fragment.TeamGameMenuFragment;
import com.lanrerio.fragment.TeamsMenuFragment;

import java.util.Observer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs 15 (all games), 16 (a team's games) and 20 (countries, sports, a championship's teams).
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobTest extends MenuTestBase {

	@Test
	public void allGamesThenAChampionshipsUpcomingAndPastGames() throws Exception {
		MainActivity main = openMenu();
		tap(menu(main).getView().findViewById(R.id.allGamesButton));
		Fragment championships = menu(main);
		assertTrue(championships instanceof ChampionshipMenuFragment);
		// 10 rows are the championships the server returns; waitFor polls as they arrive.
		waitFor("the championships", () -> rows(championships) == 10);
		assertTrue(shows(screen(main), "LIGUE 1") && shows(screen(main), "TOP 14"));
		PullToRefreshListView pullList = (PullToRefreshListView) championships.getView().findViewById(R.id.listView);
		// The pull must send a new kCHAMPIONSHIP_LIST request; the refresh indicator is then
		// waited on until it stops.
		await("kCHAMPIONSHIP_LIST", () -> pull(pullList));
		waitFor("the refresh's end", () -> !pullList.isRefreshing());

		// GameMenuFragment asks for a first page twice when it has none; both replies come in first.
		int[] firstPages = {0};
		// Counts kPLANNED_GAMES notifications; it is added before the row tap so both first-page
		// replies are counted.
		Observer replies = (o, data) -> firstPages[0] += "kPLANNED_GAMES".equals(((Bundle) data).getString("notif")) ? 1 : 0;
		HttpRequest.getInstance().addObserver(replies);
		tapRow(list(championships), 1);
		Fragment games = menu(main);
		assertTrue(games instanceof GameMenuFragment);
		assertEquals("LIGUE 1", text(games, R.id.listTitleTextView));
		// Two replies and still 15 rows: the repeated request must not duplicate rows.
		waitFor("the first page", () -> firstPages[0] == 2 && rows(games) == 15);
		HttpRequest.getInstance().deleteObserver(replies);
		showTheLoadMoreRow(games);
		// Selecting near the end brings the load-more row into view, which asks for the next page
		// and takes the list from 15 to 20 rows.
		list(games).setSelection(list(games).getCount() - 2);
		waitFor("the second page", () -> rows(games) == 20);

		tap(games.getView().findViewById(R.id.allGamesButton));
		Fragment past = menu(main);
		assertTrue(past instanceof PastGameMenuFragment);
		waitFor("the past games", () -> rows(past) == 15);
		showTheLoadMoreRow(past);
		list(past).setSelection(list(past).getCount() - 2);
		waitFor("the past games' second page", () -> rows(past) == 20);
		// Back from a game: each game is listed once.
		list(past).setSelection(1);
		tapRow(list(past), 1);
		back(main);
		assertSame(past, menu(main));
		// Still 20 after back, so the returning fragment did not load its rows again on top of
		// those it had.
		assertEquals(20, rows(past));
	}

	@Test
	public void championshipsEmptyStateRetries() throws Exception {
		MainActivity main = openMenu();
		// The current API base is kept so it can be put back once the failure is shown.
		String api = System.getProperty("snapfan.api");
		// The API is pointed at a local port so the championship request fails and the empty state
		// shows.
		System.setProperty("snapfan.api", "http://127.0.0.1:9");
		tap(menu(main).getView().findViewById(R.id.allGamesButton));
		View emptyState = menu(main).getView().findViewById(R.id.emptyState);
		waitFor("the empty state", () -> emptyState.getVisibility() == View.VISIBLE);
		// Restored before the tap, so the retry started from the empty state reaches the server.
		System.setProperty("snapfan.api", api);
		tap(emptyState);
		waitFor("the championships", () -> rows(menu(main)) == 10);
		// Once rows are loaded the empty state is INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, emptyState.getVisibility());
		tap(menu(main).getView().findViewById(R.id.backButton));
		assertTrue(menu(main) instanceof MainMenuFragment);
	}

	@Test
	public void aFollowedTeamsGames() throws Exception {
		MainActivity main = openMenu();
		tapMyTeam(main, "PSG");
		Fragment team = menu(main);
		assertEquals("PSG", text(team, R.id.listTitleTextView));
		// The child count check makes sure rows are laid out before tapRow uses row 1.
		waitFor("PSG's upcoming games", () -> rows(team) == 8 && list(team).getChildCount() > 1);
		// Back from a game: each game is listed once.
		tapRow(list(team), 1);
		back(main);
		assertEquals(8, rows(team));
		tap(team.getView().findViewById(R.id.allGamesButton));
		Fragment past = menu(main);
		assertTrue(past instanceof PastGameTeamMenuFragment);
		waitFor("PSG's past games", () -> rows(past) == 8 && list(past).getChildCount() > 1);
		tapRow(list(past), 1);
		back(main);
		assertEquals(8, rows(past));
	}

	@Test
	public void aSearchedTeamsGames() throws Exception {
		MainActivity main = openMenu();
		tap(menu(main).getView().findViewById(R.id.allGamesButton));
		AutoCompleteTextView search = (AutoCompleteTextView) menu(main).getView().findViewById(R.id.searchTextView);
		search.setText("marseille");
		waitFor("the search", () -> search.getAdapter().getCount() == 1);
		// the user picks the suggestion (the drop-down itself needs a window focus the host lacks)
		search.getOnItemClickListener().onItemClick(null, null, 0, 0);
		Fragment team = menu(main);
		assertTrue(team instanceof TeamGameMenuFragment);
		assertEquals("OM", text(team, R.id.listTitleTextView));
		waitFor("OM's upcoming games", () -> rows(team) == 5);
		tap(team.getView().findViewById(R.id.allGamesButton));
		assertTrue(menu(main) instanceof PastGameTeamMenuFragment);
		waitFor("OM's past games", () -> rows(menu(main)) == 5);
	}

	@Test
	public void countriesSportsChampionshipsAndTeams() throws Exception {
		MainActivity main = openMenu();
		tap(main.findViewById(R.id.countriesButton));
		Fragment countries = menu(main);
		assertTrue(countries instanceof CountryMenuFragment);
		ListView countryList = (ListView) countries.getView().findViewById(R.id.listView);
		waitFor("the countries", () -> countryList.getCount() == 5 && shows(countryList, "Spain"));
		// Typed with keys, letters reach the search field.
		TextView search = (TextView) countries.getView().findViewById(R.id.searchTextView);
		tap(search);
		// Key events go through the activity and reach the view that has focus, which the tap
		// above gave to the search field.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_S));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_S));
		assertEquals("s", search.getText().toString());
		tapRow(countryList, 1);
		Fragment sports = menu(main);
		assertTrue(sports instanceof SportMenuFragment);
		ListView sportList = (ListView) sports.getView().findViewById(R.id.listView);
		waitFor("the sports", () -> sportList.getCount() == 2 && shows(sportList, "Rugby"));
		tapRow(sportList, 0);
		Fragment championships = menu(main);
		assertTrue(championships instanceof ChampionshipMenuFragment);
		waitFor("the championships", () -> rows(championships) == 10);

		// Held for 1000 ms, a long press: on a championship it opens the teams, whereas a tap
		// opens the games.
		press(list(championships).getChildAt(1), 1000);
		Fragment teams = menu(main);
		assertTrue(teams instanceof TeamsMenuFragment);
		ListView teamList = (ListView) teams.getView().findViewById(R.id.listView);
		waitFor("Ligue 1's teams", () -> teamList.getCount() == 8 && shows(teamList, "AS Monaco"));
		// Countries, then back: the teams are listed once.
		tap(main.findViewById(R.id.countriesButton));
		back(main);
		assertSame(teams, menu(main));
		assertEquals(8, ((ListView) teams.getView().findViewById(R.id.listView)).getCount());
		tap(teams.getView().findViewById(R.id.backButton));
		assertTrue(menu(main) instanceof ChampionshipMenuFragment);
	}
}
