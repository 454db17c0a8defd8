/*
 * Holds one match: venue, match date, start date, finished flag and two TeamItem sides, filled
 * with placeholders or from a JSON object. The JSON constructor accepts alternative key spellings
 * for the dates and both teams, so different payloads map onto the same fields. A missing required
 * key or an unparsable date is printed and ends parsing, so the fields read so far are kept and
 * the rest keep their defaults.
 */
package com.lanrerio.entity;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class GameItem implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * -1 for either id means no value was given; championshipId keeps it when the JSON has no
	 * competition_id.
	 */
	private int id = -1;
	private int championshipId = -1;
	private Date gameDate;
	private String place;
	private TeamItem teamA;
	private TeamItem teamB;
	private Date startDate;
	private boolean finished;

	public GameItem() {
		this.id = -1;
		this.place = "place";
		teamA = new TeamItem();
		teamB = new TeamItem();
	}

	public GameItem(JSONObject item) {
		try {
			// getInt and getString throw on a missing key, so without id or place_overview nothing
			// after them is read.
			this.id = item.getInt("id");
			if(item.has("competition_id"))
				this.championshipId = item.getInt("competition_id");
			this.place = item.getString("place_overview");

			if(item.has("isFinished"))
				this.finished = item.getString("isFinished").equals("1");
			
			String dateString = "";
			// date_match wins for gameDate; when only game_date exists, that one string sets both
			// gameDate and startDate.
			if(item.has("date_match"))
				dateString = item.getString("date_match");
			else
				dateString = item.getString("game_date"); 
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Times are read at a fixed +02:00 offset, e.g. "2014-06-12 20:00:00" becomes 18:00
			// UTC.
			formatter.setTimeZone(TimeZone.getTimeZone("GMT+02:00"));
			this.gameDate = formatter.parse(dateString);
			
			if(item.has("game_date")) {
				dateString = item.getString("game_date"); 			
				this.startDate = formatter.parse(dateString);
			} else if(item.has("gameStarted")) {
				// A bad gameStarted is only logged here so the teams are still parsed, leaving
				// startDate null.
				try {
					dateString = item.getString("gameStarted"); 			
					this.startDate = formatter.parse(dateString);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			
			
			// With neither key the side stays null, because this constructor creates no
			// placeholder team.
			if(item.has("team_A"))
				teamA = new TeamItem(item.getJSONObject("team_A"));
			else if(item.has("teamA"))
				teamA = new TeamItem(item.getJSONObject("teamA"));
						
			if(item.has("team_B"))				
				teamB = new TeamItem(item.getJSONObject("team_B"));
			else if(item.has("teamB"))
				teamB = new TeamItem(item.getJSONObject("teamB"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getChampioshipId() {
		return championshipId;
	}

	public void setChampioshipId(int champioshipId) {
		this.championshipId = champioshipId;
	}

	public Date getGameDate() {
		return gameDate;
	}

	public void setGameDate(Date gameDate) {
		this.gameDate = gameDate;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
	
	public boolean isFinished() {
		return finished;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public TeamItem getTeamA() {
		return teamA;
	}

	public void setTeamA(TeamItem teamA) {
		this.teamA = teamA;
	}

	public TeamItem getTeamB() {
		return teamB;
	}

	public void setTeamB(TeamItem teamB) {
		this.teamB = teamB;
	}

}
