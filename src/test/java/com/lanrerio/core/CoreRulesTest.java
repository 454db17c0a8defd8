/*
 * Drives real screens and the core singletons to check three rules: a user cannot drop the last
 * followed team, a game to come hides its score unless a prediction is shown, and saved pictures
 * keep their order, ids and a frozen copy of their game info after the library is reloaded. Games
 * are built from JSON by game(), and fragments run inside a bare SherlockFragmentActivity through
 * show().
 */
package com.lanrerio.core;

import static com.lanrerio.snapfan.AppTestSupport.await;
import static com.lanrerio.snapfan.AppTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.lanrerio.entity.ListGameItem;
import com.lanrerio.entity.UploadItem;
import com.lanrerio.fragment.ChoosePlaceMenuFragment;
import com.lanrerio.fragment.SkinFragment;
import com.lanrerio.snapfan.R;
import com.lanrerio.snapfan.SnapfanApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The rules of the user's teams, the current game and the picture library, through the screens
 * that rely on them.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

	/**
	 * Single quotes are swapped for double quotes so the JSON can be written inline; both teams
	 * are named Team plus their id, the score is 2-1, and started maps to gamestarted 1 or 0.
	 */
	static ListGameItem game(int id, int teamA, int teamB, boolean started) throws Exception {
		String team = "{'id':%d,'name':'Team %d','url_logo':'','short_name':'','url_cover':''}";
		return new ListGameItem(new JSONObject(("{'id':" + id + ",'place_overview':'Stade','date_match':'2030-06-12 20:00:00',"
				+ "'score_teamA':2,'score_teamB':1,'isfinished':'0','gamestarted':" + (started ? 1 : 0) + ","
				+ "'team_A':" + String.format(team, teamA, teamA) + ",'team_B':" + String.format(team, teamB, teamB) + "}").replace('\'', '"')));
	}

	static SherlockFragmentActivity show(Fragment f) {
		SherlockFragmentActivity host = Robolectric.buildActivity(SherlockFragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		// Runs the commit at once so the fragment's views exist when the caller looks them up.
		host.getSupportFragmentManager().executePendingTransactions();
		return host;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void followAndUnfollowKeepAtLeastOneTeam() throws Exception {
		signIn();
		SnapfanUser user = SnapfanUser.getInstance();
		ListGameItem game = game(21, 1, 21, true);
		Bundle args = new Bundle();
		args.putSerializable("game", game);
		ChoosePlaceMenuFragment f = new ChoosePlaceMenuFragment();
		f.setArguments(args);
		SherlockFragmentActivity host = show(f);
		TextView followA = (TextView) host.findViewById(R.id.followTeamAtextView);
		TextView followB = (TextView) host.findViewById(R.id.followBtextView);
		// After signIn the user follows both teams of game 21, so the button for A starts as
		// Unfollow.
		assertEquals("Unfollow", followA.getText().toString());

		// The click sends the removal; the checks run once await has seen
		// kREMOVE_TEAMS_TO_SUPPORT.
		await("kREMOVE_TEAMS_TO_SUPPORT", followA::performClick);
		assertEquals("Follow", followA.getText().toString());
		assertEquals(1, user.getTeams().size());

		// Team 21 is the last one followed: it stays, and the user is told why.
		followB.performClick();
		// Lets queued main-thread work run before the message is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("You have to follow at least one team", text(host.findViewById(R.id.containerLayout), R.id.textView1));
		// The refused unfollow leaves team 21 among the user's teams.
		assertTrue(user.follow(game.getTeamB()));

		await("kADD_TEAMS_TO_SUPPORT", followA::performClick);
		assertEquals("Unfollow", followA.getText().toString());
		// The server holds the same two teams.
		await("kSUPPORTED_TEAMS", () -> HttpRequest.getInstance().getSupportedTeams());
		assertEquals(2, user.getTeams().size());
		assertTrue(user.follow(game.getTeamA()) && user.follow(game.getTeamB()));
	}

	@Test
	public void aGameToComeShowsNoScoreButItsPredictionDoes() throws Exception {
		CurrentGameInfo info = CurrentGameInfo.getInstance();
		ListGameItem game = game(30, 1, 2, false);
		info.setCurrentGameInfos(game);
		SkinFragment skin = SkinFragment.newInstance(1);
		show(skin);
		View v = skin.getView();
		// game() marks game 30 as not started, so neither score shows despite the 2-1 in its JSON.
		assertEquals("", text(v, R.id.score1TextView));
		assertEquals("", text(v, R.id.score2TextView));
		assertEquals(CurrentGameInfo.DEFAULT_COMMENT, text(v, R.id.searchTitleTextView));

		// As MatchGamblingMenuFragment writes a prediction into the game.
		game.setScoreTeamA(3);
		info.setPronosticMode(true);
		skin.refreshFragment();
		// 3 is the score set above and 1 is the score_teamB that game() wrote.
		assertEquals("3", text(v, R.id.score1TextView));
		assertEquals("1", text(v, R.id.score2TextView));
		assertEquals(View.VISIBLE, v.findViewById(R.id.pronosticImageView).getVisibility());
	}

	@Test
	public void libraryKeepsItsOrderAndEachPicturesGameAcrossRestarts() throws Exception {
		CurrentGameInfo info = CurrentGameInfo.getInstance();
		ListGameItem first = game(40, 1, 2, true);
		info.setCurrentGameInfos(first);
		info.setComment("First");
		// The last two arguments are the skin index and the filter, so a has skin 2 and filter 3.
		UploadItem a = ImageLibrary.getInstance().addToUpload("o1", "c1", info, 2, 3);
		// Later changes to the shared game info and its game don't reach the saved picture.
		first.setScoreTeamA(9);
		info.setCurrentGameInfos(game(41, 3, 4, true));
		info.setComment("Second");
		UploadItem b = ImageLibrary.getInstance().addToUpload("o2", "c2", info, 5, 1);
		assertEquals(40, a.getEventId());
		assertEquals("First", a.getGameInfo().getComment());
		// 2 is game 40's score_teamA as built by game(); the 9 set afterwards does not show.
		assertEquals(2, a.getGameInfo().getTeam1Score());
		ImageLibrary.getInstance().save(SnapfanApplication.getAppContext());

		Field instance = ImageLibrary.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Clearing the private singleton makes getInstance build a new library from what save
		// wrote.
		instance.set(null, null);
		List<UploadItem> images = ImageLibrary.getInstance().images;
		assertEquals(2, images.size());
		assertEquals("c1", images.get(0).getComposedImagePath());
		assertEquals(a.getId(), images.get(0).getId());
		assertEquals(3, images.get(0).getFilter());
		assertEquals("First", images.get(0).getGameInfo().getComment());
		assertEquals(b.getId(), images.get(1).getId());
		assertEquals(5, images.get(1).getSkinIndex());
		assertEquals(41, images.get(1).getGameInfo().getGameId());
		assertEquals("c2", ImageLibrary.getInstance().getItem(b.getId()).getComposedImagePath());
		// Made in the same second, each picture still has its own id.
		assertEquals("c1", ImageLibrary.getInstance().getItem(a.getId()).getComposedImagePath());
	}
}
