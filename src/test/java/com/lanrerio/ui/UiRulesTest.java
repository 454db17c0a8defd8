/*
 * Checks two view rules under Robolectric. MyPhotosActivity's back button halves its alpha while
 * pressed and restores it on release or cancel, and only a finished tap closes the activity. This
 * package's GridView, fed 20 cells in 2 columns, reports its scroll offset and the bottom to its
 * delegate, and reports clicks by adapter position.
 */
package com.lanrerio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lanrerio.snapfan.MyPhotosActivity;
import com.lanrerio.snapfan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The pressed state of the app's buttons and the photo grid's scroll reports.
 */
@RunWith(RobolectricTestRunner.class)
public class UiRulesTest {

	private static void touch(View v, int action) {
		// A touch at (1, 1), inside the view, so a down followed by an up counts as a tap.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
	}

	@Test
	public void pressedButtonDimsAndItsClickStillGoesThrough() {
		MyPhotosActivity photos = Robolectric.buildActivity(MyPhotosActivity.class).setup().get();
		View back = photos.findViewById(R.id.backButton);
		float alpha = back.getAlpha();
		touch(back, MotionEvent.ACTION_DOWN);
		assertEquals(alpha / 2, back.getAlpha(), 0.001f);
		touch(back, MotionEvent.ACTION_CANCEL);
		assertEquals(alpha, back.getAlpha(), 0.001f);
		// A click is posted to the looper, not run during the touch, so idling first proves the
		// cancelled press set off nothing.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(photos.isFinishing());

		touch(back, MotionEvent.ACTION_DOWN);
		touch(back, MotionEvent.ACTION_UP);
		assertEquals(alpha, back.getAlpha(), 0.001f);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(photos.isFinishing());
	}

	@Test
	public void gridReportsItsScrollOffsetItsBottomAndTheTappedCell() {
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		GridView grid = new GridView(activity);
		grid.setNumColumns(2);
		final List<Integer> offsets = new ArrayList<Integer>();
		// bottom[0] counts bottomReached calls; bottom[1] holds the last clicked position, -1
		// until a click.
		final int[] bottom = {0, -1};
		grid.setDelegate(new GridView.GridViewDelegate() {
			public void bottomReached() {
				bottom[0]++;
			}

			public void onScroll(int offset) {
				offsets.add(offset);
			}
		});
		grid.setOnItemClickListener((parent, view, position, id) -> bottom[1] = position);
		// 20 cells of 100 px in rows of 2: 10 rows, 4 of them on show.
		grid.setAdapter(new BaseAdapter() {
			public int getCount() {
				return 20;
			}

			public Object getItem(int position) {
				return position;
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				View cell = new View(activity);
				cell.setMinimumHeight(100);
				return cell;
			}
		});
		// A 400 px tall grid over 1000 px of rows can scroll at most 1000 - 400 = 600 px.
		activity.setContentView(grid, new ViewGroup.LayoutParams(300, 400));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, bottom[0]);

		((ViewGroup) grid.getChildAt(1)).getChildAt(1).performClick();
		// Grid children are rows: the second cell of row 1 is position 1 × 2 + 1 = 3.
		assertEquals(3, bottom[1]);

		grid.scrollListBy(250);
		assertEquals(250, (int) offsets.get(offsets.size() - 1));
		assertEquals(0, bottom[0]);
		// 250 + 350 = 600, the full range, so the bottom is now reported.
		grid.scrollListBy(350);
		assertEquals(600, (int) offsets.get(offsets.size() - 1));
		assertTrue(bottom[0] > 0);
	}
}
