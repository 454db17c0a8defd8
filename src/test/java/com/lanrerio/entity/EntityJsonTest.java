/*
 * Unit tests of how the entity classes read JSON: which of two keys wins, which values count as
 * true, dates read at a fixed +02:00 offset, and how a missing key stops parsing and leaves the
 * later fields at their defaults.
 */
package com.lanrerio.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The JSON rules the entity comments state: key alternatives, defaults, the fixed +02:00 offset
 * and where parsing stops.
 */
public class EntityJsonTest {

	private static JSONObject json(String s) throws Exception {
		// Lets the JSON be written with single quotes, so no value in it can hold an apostrophe.
		return new JSONObject(s.replace('\'', '"'));
	}

	@Test
	public void gameItemKeyAlternativesAndOffset() throws Exception {
		GameItem g = new GameItem(json("{'id':5,'competition_id':17,'place_overview':'Stade','isFinished':'1',"
				+ "'date_match':'2014-06-12 20:00:00','game_date':'2014-06-13 21:00:00',"
				+ "'team_A':{'id':1,'name':'A','url_logo':'','short_name':'','url_cover':''},"
				+ "'teamA':{'id':2,'name':'B','url_logo':'','short_name':'','url_cover':''},"
				+ "'teamB':{'id':3,'name':'C','url_logo':'','short_name':'','url_cover':''}}"));
		assertEquals(17, g.getChampioshipId());
		// isFinished is true for '1'; the 'true' in the next game is not.
		assertTrue(g.isFinished());
		// date_match wins for the game date; 20:00 at +02:00 is 18:00 UTC. game_date gives the start.
		assertEquals(1402596000000L, g.getGameDate().getTime());
		// 21:00 on the 13th at +02:00 is 19:00 UTC, 90,000 seconds after the game date.
		assertEquals(1402686000000L, g.getStartDate().getTime());
		assertEquals(1, g.getTeamA().getId());
		// team_A wins over teamA (id 1, not 2); teamB is read when team_B is absent.
		assertEquals(3, g.getTeamB().getId());

		GameItem other = new GameItem(json("{'id':6,'place_overview':'P','isFinished':'true',"
				+ "'game_date':'2014-06-13 21:00:00','gameStarted':'bad'}"));
		// Without competition_id the championship id is -1.
		assertEquals(-1, other.getChampioshipId());
		assertFalse(other.isFinished());
		// Without date_match the game date comes from game_date, and the start date falls back to
		// it.
		assertEquals(other.getGameDate(), other.getStartDate());
		assertNull(other.getTeamA());

		// A bad gameStarted is caught and the teams are still read.
		GameItem started = new GameItem(json("{'id':7,'place_overview':'P','date_match':'2014-06-12 20:00:00',"
				+ "'gameStarted':'bad','teamB':{'id':9,'name':'N','url_logo':'','short_name':'','url_cover':''}}"));
		// There is no game_date here, so there is no start date.
		assertNull(started.getStartDate());
		assertEquals(9, started.getTeamB().getId());

		// A missing place stops parsing: the id is kept, the rest stays at its default.
		GameItem broken = new GameItem(json("{'id':8,'date_match':'2014-06-12 20:00:00'}"));
		assertEquals(8, broken.getId());
		assertNull(broken.getGameDate());
		assertEquals("place", new GameItem().getPlace());
	}

	@Test
	public void listGameItemScoresAndEnd() throws Exception {
		ListGameItem g = new ListGameItem(json("{'id':1,'place_overview':'P','date_match':'2014-06-12 20:00:00',"
				+ "'game_date':'2099-06-12 20:00:00','score_teamA':2,'score_teamB':1,'isfinished':'1','gamestarted':1}"));
		assertEquals(2, g.getScoreTeamA());
		assertEquals(1, g.getScoreTeamB());
		assertTrue(g.isStarted());
		assertFalse(g.isLive());
		// A main menu row with a game is no team row; one with a team is.
		MainMenuItem row = new MainMenuItem();
		row.setGameItem(g);
		assertFalse(row.isTeamItem());
		row = new MainMenuItem();
		row.setTeamItem(new TeamItem());
		assertTrue(row.isTeamItem());

		ListGameItem noScore = new ListGameItem(json("{'id':1,'place_overview':'P','game_date':'2000-01-01 20:00:00',"
				+ "'score_teamA':3,'isfinished':'1','gamestarted':1}"));
		// score_teamB is absent: score_teamA is still read, but isfinished and gamestarted, though
		// present, are not taken up, so the game counts neither as started nor as ended.
		assertEquals(3, noScore.getScoreTeamA());
		assertFalse(noScore.isStarted());
		// Not ended and started in the past: live.
		assertTrue(noScore.isLive());
	}

	@Test
	public void teamNamesAndPartialJson() throws Exception {
		TeamItem t = new TeamItem(json("{'id':4,'name':'Olympique Lyonnais','url_logo':'u','short_name':'OL','url_cover':'c'}"));
		// From JSON, getName gives short_name while toString gives the full name.
		assertEquals("OL", t.getName());
		assertEquals("Olympique Lyonnais", t.toString());
		// Through the four-argument constructor, getName gives the full name with a one-letter or
		// a two-letter short name alike.
		assertEquals("Olympique Lyonnais", new TeamItem(1, "Olympique Lyonnais", "u", "O").getName());
		assertEquals("Lyon", new TeamItem(1, "Lyon", "u", "LY").getName());

		TeamItem partial = new TeamItem(json("{'name':'X'}"));
		// Without id nothing is read, not even the name that is present.
		assertEquals(0, partial.getId());
		assertNull(partial.getName());
		assertEquals("", new TeamItem().getShortName());
	}

	@Test
	public void teamGameItemStopsAtFirstMissingKey() throws Exception {
		String team = "'id':1,'name':'A','url_logo':'','short_name':'','url_cover':'',";
		TeamGameItem full = new TeamGameItem(json("{" + team + "'ishome':'true','score_rank':1,"
				+ "'score_ordinarytime':2,'score_halftime':1,'score_runningscore':3}"));
		assertTrue(full.isHome());
		assertEquals(3, full.getRunningScore());

		TeamGameItem partial = new TeamGameItem(json("{" + team + "'ishome':true,'score_rank':4,'score_halftime':1}"));
		// ishome is accepted both as the string 'true' and as a JSON boolean.
		assertTrue(partial.isHome());
		assertEquals(4, partial.getScoreRank());
		// score_ordinarytime is absent, so score_halftime is not read though present, and it stays
		// 0 like the running score.
		assertEquals(0, partial.getScoreHalftime());
		assertEquals(0, partial.getRunningScore());
	}
}
