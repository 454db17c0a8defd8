/*
 * Adds per-game data to a team: home flag, rank score, and ordinary-time, half-time and running
 * scores, read from the same JSON object as the team fields.
 */
package com.lanrerio.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TeamGameItem extends TeamItem implements Serializable{
	private static final long serialVersionUID = 2407457606192488321L;
	private boolean isHome;
	private int scoreRank;
	private int scoreOrdinaryTime;
	private int scoreHalftime;
	private int runningScore = 0;
	
	/**
	 * Runs TeamItem's default constructor first, so name, shortName and logoUrl start empty and
	 * every score is zero.
	 */
	public TeamGameItem() {
		this.scoreOrdinaryTime = 0;
		this.runningScore = 0;
	}
	
	public TeamGameItem(JSONObject item) {
		super(item);
		// Keys are read in this order and each is required; a missing one stops the rest, e.g.
		// without score_halftime both scoreHalftime and runningScore stay 0.
		try {
			this.isHome = item.getBoolean("ishome");
			this.scoreRank = item.getInt("score_rank");
			this.scoreOrdinaryTime = item.getInt("score_ordinarytime");
			this.scoreHalftime = item.getInt("score_halftime");
			this.runningScore = item.getInt("score_runningscore");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}	
	
	public boolean isHome() {
		return isHome;
	}

	public void setHome(boolean isHome) {
		this.isHome = isHome;
	}

	public int getScoreRank() {
		return scoreRank;
	}

	public void setScoreRank(int scoreRank) {
		this.scoreRank = scoreRank;
	}

	
	public int getScoreOrdinaryTime() {
		return scoreOrdinaryTime;
	}

	public void setScoreOrdinaryTime(int scoreOrdinaryTime) {
		this.scoreOrdinaryTime = scoreOrdinaryTime;
	}

	public int getScoreHalftime() {
		return scoreHalftime;
	}

	public void setScoreHalftime(int scoreHalftime) {
		this.scoreHalftime = scoreHalftime;
	}

	public int getRunningScore() {
		return runningScore;
	}

	public void setRunningScore(int runningScore) {
		this.runningScore = runningScore;
	}

}
