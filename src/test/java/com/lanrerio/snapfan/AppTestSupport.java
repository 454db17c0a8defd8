/*
 * Holds the helpers the Robolectric tests share. tap and press send real touch events at a view's
 * centre through its root view; waitFor idles the main looper until a condition holds; await
 * observes HttpRequest for one named notification around an action. signIn chains three awaited
 * requests in the login screen's order. Every helper runs the main looper itself, so callers don't
 * idle it; await is built on waitFor, and signIn on await.
 */
package com.lanrerio.snapfan;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lanrerio.core.HttpRequest;
import com.lanrerio.core.SnapfanUser;

import java.time.Duration;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Callable;

/**
 * What the tests share: a finger's touches, waiting for the app's background work, and signing in
 * as the stand-in server's seeded fan through the app's own calls.
 */
public final class AppTestSupport {
	/**
	 * signIn uses this account, and other tests compare shown texts against it, so both values
	 * must match an account the server knows.
	 */
	public static final String EMAIL = "fan@example.com";
	public static final String PASSWORD = "secret";

	private AppTestSupport() {
	}

	/**
	 * A finger taps the middle of v where v is laid out on its window: whatever is drawn on top
	 * there takes the touch, as on a device.
	 */
	public static void tap(View v) {
		press(v, 0);
	}

	/**
	 * The finger stays down for millis first (from 500 ms on, a long press).
	 */
	public static void press(View v, long millis) {
		// Pending layout and posts run first, so the location and size read below are current; a
		// view not yet laid out would be 0x0 and be touched at its top-left corner.
		shadowOf(Looper.getMainLooper()).idle();
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// Centre in window coordinates: a view at (100, 40) sized 200x60 is touched at (200, 70).
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		// Dispatched to the root rather than to v, so hit-testing picks whichever view is on top
		// at that point.
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// The looper's clock advances between down and up, so long-press timers run: millis 0
		// gives a tap, 1000 a long press.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		// The 300 ms after the up lets the click runnable and anything it posts run before the
		// caller checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	/**
	 * Runs what the main looper has been posted (server replies, Volley deliveries) until done
	 * holds, for up to 10 s.
	 */
	public static void waitFor(String what, Callable<Boolean> done) throws Exception {
		// The deadline uses the wall clock because replies come from other threads in real time,
		// not from the looper's simulated clock.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			// The short sleep lets background threads post their results without a busy spin.
			Thread.sleep(10);
		}
	}

	/**
	 * Runs action, then waits until HttpRequest tells its observers notif; returns that Bundle.
	 */
	public static Bundle await(final String notif, Runnable action) throws Exception {
		final Bundle[] got = new Bundle[1];
		// Keeps only the Bundle whose notif key matches, and a later match replaces an earlier
		// one; the cast means every notification HttpRequest sends must carry a Bundle.
		Observer observer = new Observer() {
			@Override
			public void update(Observable o, Object data) {
				if (notif.equals(((Bundle) data).getString("notif")))
					got[0] = (Bundle) data;
			}
		};
		// Registered before the action so a reply delivered during it is not missed; removed in
		// finally so a timeout leaves no observer behind.
		HttpRequest.getInstance().addObserver(observer);
		try {
			action.run();
			waitFor(notif, () -> got[0] != null);
		} finally {
			HttpRequest.getInstance().deleteObserver(observer);
		}
		return got[0];
	}

	/**
	 * Signs the seeded fan in as LoginFragment does: sign-in, user infos, followed teams, then the
	 * user saved as connected.
	 */
	public static void signIn() throws Exception {
		// Runs in this order because each request builds on the one before; the user is then
		// flagged connected and saved.
		await("kSIGNIN_EMAIL", () -> HttpRequest.getInstance().signInEmail(EMAIL, PASSWORD));
		await("kUSER_INFOS", () -> HttpRequest.getInstance().getUserInfos());
		await("kSUPPORTED_TEAMS", () -> HttpRequest.getInstance().getSupportedTeams());
		SnapfanUser.getInstance().setConnected(true);
		SnapfanUser.getInstance().save(SnapfanApplication.getAppContext());
	}
}
