/*
 * One menu entry, holding a game, a team, or only an empty-state text.
 */
package com.lanrerio.entity;

import java.io.Serializable;

public class MainMenuItem implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private ListGameItem gameItem = null;
	private TeamItem teamItem = null;
	private String emptyText;
	
	public MainMenuItem() {		
	}

	public String getEmptyText() {
		return emptyText;
	}

	public void setEmptyText(String emptyText) {
		this.emptyText = emptyText;
	}

	/**
	 * Only teamItem decides this; a set gameItem does not change the answer.
	 */
	public boolean isTeamItem() {
		return teamItem != null;
	}
	
	public ListGameItem getGameItem() {
		return gameItem;
	}

	public void setGameItem(ListGameItem gameItem) {
		this.gameItem = gameItem;
	}

	public TeamItem getTeamItem() {
		return teamItem;
	}

	public void setTeamItem(TeamItem teamItem) {
		this.teamItem = teamItem;
	}
	
	
}
