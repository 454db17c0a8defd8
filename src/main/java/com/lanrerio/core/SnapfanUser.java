/*
 * Holds the signed-in user's state as one process-wide object and owns the serialization helpers
 * that ImageLibrary also uses. getInstance() reads the saved file at most once. Setters, team
 * follows and cleanUser() change memory only, and save(Context) writes the whole object back over
 * the file. Teams are matched by id, never by object identity. MainActivity's onResume reads
 * isConnected() to choose between the sign-in flow and the main screen.
 */
package com.lanrerio.core;

import android.content.Context;

import com.lanrerio.entity.TeamItem;
import com.lanrerio.snapfan.SnapfanApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user: account fields, Facebook ids, the session with the app's server and the
 * followed teams. One shared instance, saved with save(Context) to the app's files directory and
 * reloaded from there the first time getInstance() is called.
 */
public class SnapfanUser implements Serializable {
	/**
	 * Kept fixed so saved files stay readable; changing it makes load return null and the user
	 * come back signed out.
	 */
	private static final long serialVersionUID = -3169854412508631792L;
	private static final String FILE_NAME = "snapfan_user.ser";

	private static SnapfanUser instance;

	private boolean connected;
	private String email;
	private String firstName;
	private String lastName;
	private String fbToken;
	private String fbUserId;
	private String sessionToken;
	private List<TeamItem> teams = new ArrayList<TeamItem>();
	private TeamItem currentSearchTeam;

	public static synchronized SnapfanUser getInstance() {
		if (instance == null) {
			// If this yields null (no file, a bad file, or no app context yet), a fresh signed-out
			// user is made and kept until the process ends.
			instance = (SnapfanUser) load(FILE_NAME);
			if (instance == null)
				instance = new SnapfanUser();
		}
		return instance;
	}

	/**
	 * Reads an object saved by save(Context, String, Object), or null when there is none or no
	 * application context yet.
	 */
	static Object load(String fileName) {
		Context context = SnapfanApplication.getAppContext();
		if (context == null)
			return null;
		File file = new File(context.getFilesDir(), fileName);
		if (!file.exists())
			return null;
		try {
			// Any failure, such as a truncated file or a changed class, is logged and reported as
			// null rather than thrown.
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	static void save(Context context, String fileName, Object object) {
		try {
			// Opening the stream empties the old file first, so a write that fails partway leaves
			// a file that load later reads as null.
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), fileName)));
			try {
				out.writeObject(object);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void save(Context context) {
		save(context, FILE_NAME, this);
	}

	/**
	 * Resets every field (signed out, no account, no session, no teams). The saved file is left
	 * as it is until the next save.
	 */
	public void cleanUser() {
		connected = false;
		email = null;
		firstName = null;
		lastName = null;
		fbToken = null;
		fbUserId = null;
		sessionToken = null;
		// Clears the same list that getTeams() hands out, so callers holding it see it empty.
		teams.clear();
		currentSearchTeam = null;
	}

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getFbToken() {
		return fbToken;
	}

	public void setFbToken(String fbToken) {
		this.fbToken = fbToken;
	}

	public String getFbUserId() {
		return fbUserId;
	}

	public void setFbUserId(String fbUserId) {
		this.fbUserId = fbUserId;
	}

	/**
	 * A user who signed in with Facebook has a Facebook user id.
	 */
	public boolean isFacebookConnected() {
		return fbUserId != null && fbUserId.length() > 0;
	}

	/**
	 * The user's session with the app's server; null when signed out.
	 */
	public String getSessionToken() {
		return sessionToken;
	}

	public void setSessionToken(String sessionToken) {
		this.sessionToken = sessionToken;
	}

	/**
	 * The followed teams: the live list, changed in place.
	 */
	public List<TeamItem> getTeams() {
		return teams;
	}

	/**
	 * Whether a team with this id is followed.
	 */
	public boolean follow(TeamItem team) {
		// Compares ids, so a different object for the same team counts as followed.
		return getFollowedTeam(team.getId()) != null;
	}

	public void addTeamFollow(TeamItem team) {
		// A second add with the same id is ignored, which keeps ids unique in the list.
		if (!follow(team))
			teams.add(team);
	}

	public void removeTeamFollow(TeamItem team) {
		// Removes the stored object found by id, which need not be the one passed in.
		TeamItem followed = getFollowedTeam(team.getId());
		if (followed != null)
			teams.remove(followed);
	}

	/**
	 * The user must keep at least one team, so only one of several can be unfollowed.
	 */
	public boolean canUnfollowTeam() {
		// One team gives false, so the last team can't be dropped; zero teams also gives false.
		return teams.size() > 1;
	}

	/**
	 * The followed team with this id, or null.
	 */
	public TeamItem getFollowedTeam(int id) {
		// Linear scan that returns the first match.
		for (TeamItem t : teams) {
			if (t.getId() == id)
				return t;
		}
		return null;
	}

	public TeamItem getCurrentSearchTeam() {
		return currentSearchTeam;
	}

	public void setCurrentSearchTeam(TeamItem currentSearchTeam) {
		this.currentSearchTeam = currentSearchTeam;
	}
}
