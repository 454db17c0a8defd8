/*
 * Checks that paged requests load more while the last page was full, that page 0 starts the list
 * over while later pages append, and that failed sign-ins pass the server's message through
 * without signing the user in.
 */
package com.lanrerio.core;

import static com.lanrerio.snapfan.AppTestSupport.EMAIL;
import static com.lanrerio.snapfan.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Paging and sign-in failures of the server client, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestRulesTest {

	@Test
	public void pagesLoadWhileTheLastWasFullAndAppend() throws Exception {
		HttpRequest http = HttpRequest.getInstance();
		// Championship 17 has 20 games to come: a full page of 15, then 5.
		await("kPLANNED_GAMES", () -> http.getPlannedGames(17, 0));
		assertEquals(15, http.getToComeCacheForChampionship("17").size());
		assertTrue(http.canLoadMoreToCome("17"));
		await("kPLANNED_GAMES", () -> http.getPlannedGames(17, 1));
		assertEquals(20, http.getToComeCacheForChampionship("17").size());
		// The second page held 5, fewer than 15, so no further page is offered.
		assertFalse(http.canLoadMoreToCome("17"));
		await("kPLANNED_GAMES", () -> http.getPlannedGames(17, 0));
		// Page 0 replaces the cache rather than appending to it, so the count is back to 15.
		assertEquals(15, http.getToComeCacheForChampionship("17").size());

		await("kWELCOME_TEAMS", () -> http.getWelcomeTeams(0));
		assertEquals(20, http.welcomeTeams.size());
		int first = http.welcomeTeams.get(0).getId();
		await("kWELCOME_TEAMS", () -> http.getWelcomeTeams(1));
		assertEquals(37, http.welcomeTeams.size());
		// Page 1 adds 17 teams after the first 20 and leaves their order as it was.
		assertEquals(first, http.welcomeTeams.get(0).getId());
	}

	@Test
	public void signInFailuresCarryTheServersMessage() throws Exception {
		Bundle b = await("kSIGNIN_EMAIL", () -> HttpRequest.getInstance().signInEmail(EMAIL, "wrong"));
		assertFalse(b.getBoolean("success"));
		assertEquals("Wrong email or password", b.getString("error_message"));
		// A failed email sign-in stores no session token.
		assertNull(SnapfanUser.getInstance().getSessionToken());

		b = await("kSIGNIN_FB", () -> HttpRequest.getInstance().signInFb("token", "999999"));
		assertFalse(b.getBoolean("success"));
		assertEquals("No account for this Facebook user, please register", b.getString("error_message"));
		// A failed Facebook sign-in does not mark the user as connected.
		assertFalse(SnapfanUser.getInstance().isFacebookConnected());
	}
}
