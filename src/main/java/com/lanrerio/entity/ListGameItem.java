/*
 * Extends GameItem with both scores and started, ended and pronostic flags, read from the same
 * JSON object after the parent constructor has parsed it.
 */
package com.lanrerio.entity;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ListGameItem extends GameItem implements Serializable {

	private static final long serialVersionUID = -7608822414186234454L;

	private int scoreTeamA;
	private int scoreTeamB;
	private boolean started;
	private boolean ended;
	private boolean pronostic = false;
	
	public ListGameItem(JSONObject item)  {
		super(item);
		// score_teamA, score_teamB and isfinished are required; a missing one skips the reads
		// after it, leaving ended and started false.
		try {
			this.scoreTeamA = item.getInt("score_teamA");
			this.scoreTeamB = item.getInt("score_teamB");
			
			this.ended = item.getString("isfinished").equals("1");
			
			if(item.has("gamestarted"))
				this.started = item.getInt("gamestarted") == 1;
			
		} catch (JSONException e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Live means the start time has passed and ended is false: a start one minute ago gives a
	 * negative difference, so an unended game returns true.
	 */
	public boolean isLive() {
		return getStartDate().getTime() - new Date().getTime() < 0 &&!this.ended;		
	}

	public int getScoreTeamA() {
		return scoreTeamA;
	}

	public void setScoreTeamA(int scoreTeamA) {
		this.scoreTeamA = scoreTeamA;
	}

	public int getScoreTeamB() {
		return scoreTeamB;
	}

	public void setScoreTeamB(int scoreTeamB) {
		this.scoreTeamB = scoreTeamB;
	}

	public boolean isStarted() {
		return started;
	}

	public void setStarted(boolean started) {
		this.started = started;
	}

	public boolean isPronostic() {
		return pronostic;
	}

	public void setPronostic(boolean pronostic) {
		this.pronostic = pronostic;
	}
	
	
	
}
