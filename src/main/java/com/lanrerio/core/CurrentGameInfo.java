/*
 * Shared holder of what the picture skins draw: the chosen game, the place, the prediction flag
 * and the comment. Screens set its fields on the single instance and read them back through
 * getters that never fail without a game, falling back to -1, empty teams, 0 or empty text. It is
 * Serializable so that copy can take a detached snapshot for each saved picture.
 */
package com.lanrerio.core;

import com.lanrerio.entity.GeolocPlaceItem;
import com.lanrerio.entity.ListGameItem;
import com.lanrerio.entity.TeamItem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The game the skins draw: its teams and scores, the place the user chose, the prediction mode
 * and the user's comment. One shared instance; UploadItem keeps a copy of it with each picture.
 */
public class CurrentGameInfo implements Serializable {
	/**
	 * Fixed, so serialized copies stay readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 4390173256807324751L;

	/**
	 * Shown until the user writes a comment. PhotoResultActivity hides it while capturing.
	 */
	public static final String DEFAULT_COMMENT = "Tap to add a comment";

	/**
	 * Created lazily by getInstance under the class lock; objects made by copy are separate and
	 * never become this one.
	 */
	private static CurrentGameInfo instance;

	private ListGameItem game;
	private GeolocPlaceItem place;
	private boolean pronosticMode;
	private String comment = DEFAULT_COMMENT;
	/**
	 * Tracked apart from comment, so user text that happens to match the default wording still
	 * counts as written.
	 */
	private boolean defaultComment = true;

	public static synchronized CurrentGameInfo getInstance() {
		if (instance == null)
			instance = new CurrentGameInfo();
		return instance;
	}

	public void setCurrentGameInfos(ListGameItem game) {
		this.game = game;
	}

	public ListGameItem getGame() {
		return game;
	}

	/**
	 * -1 while no game is set.
	 */
	public int getGameId() {
		return game != null ? game.getId() : -1;
	}

	/**
	 * An empty team while no game (or no team A) is set, so the skins can draw its name.
	 */
	public TeamItem getTeam1() {
		// A fresh empty TeamItem is made on each call, so changes made to it are not kept
		// anywhere.
		return game != null && game.getTeamA() != null ? game.getTeamA() : new TeamItem();
	}

	public TeamItem getTeam2() {
		return game != null && game.getTeamB() != null ? game.getTeamB() : new TeamItem();
	}

	/**
	 * In pronostic mode these are the scores the user predicted (MatchGamblingMenuFragment writes
	 * them into the game).
	 */
	public int getTeam1Score() {
		// 0 without a game; shouldDisplayScore is false in that case too.
		return game != null ? game.getScoreTeamA() : 0;
	}

	public int getTeam2Score() {
		return game != null ? game.getScoreTeamB() : 0;
	}

	/**
	 * A prediction shows its predicted score, and a game that has started or finished shows its
	 * score. A game still to come shows none.
	 */
	public boolean shouldDisplayScore() {
		if (game == null)
			return false;
		// For example, a game still to come gives false with pronostic mode off, and true for the
		// same game with it on.
		return pronosticMode || game.isStarted() || game.isFinished();
	}

	public boolean isPronosticMode() {
		return pronosticMode;
	}

	public void setPronosticMode(boolean pronosticMode) {
		this.pronosticMode = pronosticMode;
	}

	/**
	 * Null when the user chose no place.
	 */
	public GeolocPlaceItem getPlace() {
		return place;
	}

	public void setPlace(GeolocPlaceItem place) {
		this.place = place;
	}

	public String getComment() {
		return comment;
	}

	/**
	 * An empty text brings the default comment back, so there is still something to tap.
	 */
	public void setComment(String comment) {
		// Whitespace-only text such as "   " counts as empty; any other text is kept untrimmed.
		if (comment == null || comment.trim().length() == 0) {
			this.comment = DEFAULT_COMMENT;
			this.defaultComment = true;
		} else {
			this.comment = comment;
			this.defaultComment = false;
		}
	}

	public boolean isDefaultComment() {
		return defaultComment;
	}

	/**
	 * The game's date in the given SimpleDateFormat pattern, e.g. "dd/MM/yy"; "" with no game.
	 */
	public String getFormattedDate(String pattern) {
		if (game == null)
			return "";
		// Here the game date comes before the start date, the reverse of the upcoming-games rows.
		Date date = game.getGameDate() != null ? game.getGameDate() : game.getStartDate();
		if (date == null)
			return "";
		// A new formatter on each call, using the default locale; with neither date set the result
		// is "".
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * A deep copy, detached from this instance and its game, so later changes to the shared
	 * instance do not reach the copy.
	 */
	public CurrentGameInfo copy() {
		// Round-trips through Java serialization, so the game, its teams and the place must all be
		// Serializable; a field that isn't makes writeObject throw.
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(this);
			out.close();
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
			return (CurrentGameInfo) in.readObject();
		} catch (Exception e) {
			// Wrapped unchecked, so a failed copy reaches callers as an IllegalStateException.
			throw new IllegalStateException(e);
		}
	}
}
