/*
 * Helpers shared by the side-menu tests: launching MainActivity with the menu open, reading the
 * fragment in menu_frame, finding and tapping views by text, and making the API hang so that
 * loading rows can be seen. Everything runs on Robolectric's main looper, so helpers idle it
 * before reading views that a fragment transaction or a layout pass would change. The launched
 * controller is kept so that the @After method can pause whatever screen the test opened. Tests
 * call openMenu or launchAndOpenMenu first, and the other helpers then work on the activity these
 * return.
 */
package com.lanrerio.snapfan;

import static com.lanrerio.snapfan.AppTestSupport.signIn;
import static com.lanrerio.snapfan.AppTestSupport.tap;
import static com.lanrerio.snapfan.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanrerio.entity.TeamItem;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * What the side-menu job tests share: the camera screen with its menu open, and reading and
 * tapping what the menu shows.
 */
abstract class MenuTestBase {
	/**
	 * Set by launchAndOpenMenu; it stays null when a test never launches the screen, and
	 * pauseTheScreen then does nothing.
	 */
	private ActivityController<MainActivity> launched;

	/** Pausing the screen stops the main menu's 15 s timer, so it asks nothing in later tests. */
	@After
	public void pauseTheScreen() {
		if (launched != null)
			launched.pause();
	}

	/**
	 * The signed-in fan's camera screen with the menu opened and its games in.
	 */
	MainActivity openMenu() throws Exception {
		signIn();
		return launchAndOpenMenu();
	}

	/** The camera screen of whoever is signed in, with the menu opened and its games in. */
	MainActivity launchAndOpenMenu() throws Exception {
		// Robolectric's setup runs the activity through create, start and resume, and makes it
		// visible.
		launched = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = launched.get();
		tap(main.findViewById(R.id.menuButton));
		// The "KICK-OFF" text is the sign waited for that the games list has loaded.
		waitFor("my games", () -> shows(screen(main), "KICK-OFF"));
		return main;
	}

	/** The fragment now in menu_frame, once committed transactions have run. */
	static Fragment menu(MainActivity main) {
		// Running pending main-looper tasks applies committed fragment transactions, so
		// findFragmentById returns the newest fragment and not the one from before the tap.
		shadowOf(Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
	}

	static View screen(MainActivity main) {
		return main.getWindow().getDecorView();
	}

	/** The first shown view in root holding text (ignoring case) and, unless 0, with that id; else null. */
	static View find(View root, String text, int id) {
		ArrayList<View> found = new ArrayList<View>();
		// findViewsWithText matches a case-insensitive substring of each view's text, so a short
		// text such as "ST" can also match longer labels; the first match in view order wins.
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found)
			if (id == 0 || v.getId() == id)
				return v;
		return null;
	}

	static boolean shows(View root, String text) {
		return find(root, text, 0) != null;
	}

	/** Scrolls the main menu down to my teams and taps the team's row. */
	static void tapMyTeam(MainActivity main, String name) throws Exception {
		StickyListHeadersListView list = (StickyListHeadersListView) menu(main).getView().findViewById(R.id.listView);
		// Selecting the last adapter entry scrolls the list to its end, where the my-teams rows
		// are.
		list.setSelection(list.getAdapter().getCount() - 1);
		// Requiring the label id skips other views that hold the same text, such as a game row
		// that names that team.
		waitFor(name, () -> shows(list, "MY TEAMS") && find(list, name, R.id.label) != null);
		tap(find(list, name, R.id.label));
	}

	/** Taps a list row by its adapter position, once the list is laid out. */
	static void tapRow(ListView list, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		// getChildAt takes an index among laid-out children, so the adapter position is shifted by
		// the first visible position; for example, position 3 with position 2 visible first taps
		// child 1.
		tap(list.getChildAt(position - list.getFirstVisiblePosition()));
	}

	/** The device's back key, pressed and let go. */
	static void back(MainActivity main) {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Idling lets whatever the key press started, such as a fragment being popped, finish
		// before the test reads the screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs action while the API is a server that takes a request and doesn't answer; then it
	 * closes the connection, and the request fails.
	 */
	static void whileTheServerHangs(Runnable action) throws Exception {
		// The old API address is kept so the finally block can restore it even when action throws.
		String api = System.getProperty("snapfan.api");
		// Port 0 picks a free port; the socket accepts a connection but never reads or answers.
		try (ServerSocket silent = new ServerSocket(0)) {
			System.setProperty("snapfan.api", "http://127.0.0.1:" + silent.getLocalPort());
			action.run();
			// accept waits at most 10 s for the request that action started; on timeout it throws
			// and the test fails.
			silent.setSoTimeout(10000);
			// The connection is closed without an answer, so the pending request fails.
			silent.accept().close();
		} finally {
			System.setProperty("snapfan.api", api);
		}
	}

	/**
	 * Scrolls to the end of the list while the server hangs, so the load-more row shows below the
	 * last game: the list takes no tap there, as it opens no game. Once the page has failed, the
	 * list is back at its top.
	 */
	static void showTheLoadMoreRow(Fragment f) throws Exception {
		ListView list = list(f);
		whileTheServerHangs(() -> {
			// Selecting the entry before the last one and then scrolling by a full list height
			// moves past the last game, which starts loading the next page.
			list.setSelection(list.getCount() - 2);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			list.scrollListBy(list.getHeight());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// While the page loads there are two footers, the list's own and the load-more row;
			// once the page fails, the count drops back to 1.
			assertEquals(2, list.getFooterViewsCount());
			// The load-more row is disabled, so a tap there opens nothing.
			assertFalse(list.getAdapter().isEnabled(list.getCount() - 1));
		});
		waitFor("the failed page", () -> list.getFooterViewsCount() == 1);
		list.setSelection(1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	static String text(Fragment f, int id) {
		return ((TextView) f.getView().findViewById(id)).getText().toString();
	}

	static ListView list(Fragment f) {
		return ((PullToRefreshListView) f.getView().findViewById(R.id.listView)).getRefreshableView();
	}

	/** Rows of a pull-to-refresh list, without its header and footer. */
	static int rows(Fragment f) {
		ListView list = list(f);
		// For example, 8 game rows with one header and one footer give a count of 10 and 8 rows.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** A finger pulls the list down from its top and lets go. */
	static void pull(View v) {
		// All events share one timestamp; only their positions matter to the list.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// The finger moves from y 10 down to 700 before it is lifted, far enough to trigger a
		// pull.
		for (int y : new int[] {60, 80, 700})
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 700, 0));
	}

	static String ids(List<TeamItem> teams) {
		List<Integer> ids = new ArrayList<Integer>();
		for (TeamItem t : teams)
			ids.add(t.getId());
		// List.toString gives the "[21, 17]" form that the tests compare against.
		return ids.toString();
	}
}
