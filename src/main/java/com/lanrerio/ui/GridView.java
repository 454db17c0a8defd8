/*
 * Turns a flat adapter into a multi-column list: RowAdapter groups numColumns items per ListView
 * row and lays them out as equal-weight cells, padding the last row with invisible cells.
 * setAdapter routes the wrapped adapter's change notices to the rows and adds the queued headers
 * with the fixed-header setting current at that moment. The view is its own scroll listener and
 * turns each scroll callback into a pixel offset and a bottom notice for the delegate.
 */
package com.lanrerio.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid with header views: a ListView whose rows each hold numColumns cells of the wrapped
 * adapter, side by side at equal widths. The delegate hears when the last row shows
 * (bottomReached) and how far the grid has scrolled from its top (onScroll, in pixels). Item
 * clicks report the cell's index in the wrapped adapter.
 */
public class GridView extends ListView implements AbsListView.OnScrollListener {

	public interface GridViewDelegate {
		void bottomReached();
		void onScroll(int offset);
	}

	/**
	 * Must stay at least 1, because RowAdapter divides by it.
	 */
	private int mNumColumns = 1;
	private boolean mFixedHeader;
	private ListAdapter mAdapter;
	private RowAdapter mRowAdapter;
	private GridViewDelegate mDelegate;
	private OnItemClickListener mItemClickListener;
	private final List<View> mPendingHeaders = new ArrayList<View>();
	// Heights of the list positions seen so far, to measure the scroll offset.
	private final SparseIntArray mRowHeights = new SparseIntArray();
	/**
	 * Last offset sent to the delegate; an unchanged offset is not sent again.
	 */
	private int mLastOffset = -1;

	public GridView(Context context) {
		super(context);
		// The grid listens to its own scrolling; a later setOnScrollListener call would replace
		// this listener and stop the delegate callbacks.
		super.setOnScrollListener(this);
	}

	public GridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(this);
	}

	public void setNumColumns(int numColumns) {
		mNumColumns = numColumns;
		// Both the row count and the row contents depend on the column count; getView rebuilds
		// rows whose cell count differs.
		if (mRowAdapter != null)
			mRowAdapter.notifyDataSetChanged();
	}

	/**
	 * A fixed header is a block above the grid rather than a list item: it is not selectable and
	 * shows no pressed state. Applies to headers added before setAdapter.
	 */
	public void setFixedHeader(boolean fixedHeader) {
		mFixedHeader = fixedHeader;
	}

	/**
	 * Headers given before setAdapter are added by setAdapter, so that setFixedHeader may come
	 * after addHeaderView.
	 */
	@Override
	public void addHeaderView(View v) {
		if (mRowAdapter == null)
			mPendingHeaders.add(v);
		else
			super.addHeaderView(v, null, !mFixedHeader);
	}

	public void setDelegate(GridViewDelegate delegate) {
		mDelegate = delegate;
	}

	@Override
	public void setOnItemClickListener(OnItemClickListener listener) {
		// Kept here rather than passed to ListView: clicks come from the cells, with position set
		// to the index in the wrapped adapter rather than the list position, so header clicks
		// never reach it.
		mItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		for (View header : mPendingHeaders)
			super.addHeaderView(header, null, !mFixedHeader);
		mPendingHeaders.clear();
		// The old adapter must stop notifying, or its changes would still refresh the new rows.
		if (mRowAdapter != null && mAdapter != null)
			mAdapter.unregisterDataSetObserver(mRowAdapter.observer);
		mAdapter = adapter;
		mRowAdapter = new RowAdapter();
		// adapter must not be null, since it is observed at once; its changes reach the rows
		// through the observer.
		mAdapter.registerDataSetObserver(mRowAdapter.observer);
		super.setAdapter(mRowAdapter);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mDelegate == null || visibleItemCount == 0)
			return;
		// Positions include headers; each visible position's height is kept for later offsets.
		for (int i = 0; i < visibleItemCount; i++)
			mRowHeights.put(firstVisibleItem + i, getChildAt(i).getHeight());
		int offset = -getChildAt(0).getTop();
		// Positions never seen are counted at the first visible child's height. E.g. rows of 100
		// px, a 2 px divider, first visible position 3 with top -30: offset = 30 + 3 × 102 = 336.
		for (int p = 0; p < firstVisibleItem; p++)
			offset += mRowHeights.get(p, getChildAt(0).getHeight()) + getDividerHeight();
		if (offset != mLastOffset) {
			mLastOffset = offset;
			mDelegate.onScroll(offset);
		}
		// Sent on every scroll callback while the last row shows, so the delegate may hear it
		// several times in a row.
		if (firstVisibleItem + visibleItemCount >= totalItemCount)
			mDelegate.bottomReached();
	}

	/**
	 * A cell standing in for a missing item at the end of the last row.
	 */
	private static class EmptyCell extends View {
		EmptyCell(Context context) {
			super(context);
			// INVISIBLE rather than GONE, so it keeps its weight and the real cells of the last
			// row stay as wide as those in other rows.
			setVisibility(INVISIBLE);
		}
	}

	/**
	 * One list row per numColumns items of the wrapped adapter.
	 */
	private class RowAdapter extends BaseAdapter {

		final DataSetObserver observer = new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		};

		@Override
		public int getCount() {
			// Rounds up: 7 items in 3 columns give (7 + 2) / 3 = 3 rows, the last holding one item
			// and two empty cells.
			return (mAdapter.getCount() + mNumColumns - 1) / mNumColumns;
		}

		@Override
		public Object getItem(int row) {
			return row;
		}

		@Override
		public long getItemId(int row) {
			return row;
		}

		@Override
		public View getView(int row, View convertView, ViewGroup parent) {
			LinearLayout rowLayout = (LinearLayout) convertView;
			// A recycled row is reused only when it holds exactly numColumns cells, so a change of
			// column count rebuilds the row.
			if (rowLayout == null || rowLayout.getChildCount() != mNumColumns) {
				rowLayout = new LinearLayout(getContext());
				rowLayout.setOrientation(LinearLayout.HORIZONTAL);
			}
			for (int column = 0; column < mNumColumns; column++) {
				final int index = row * mNumColumns + column;
				View old = column < rowLayout.getChildCount() ? rowLayout.getChildAt(column) : null;
				View cell;
				if (index < mAdapter.getCount()) {
					// A recycled cell goes back to the wrapped adapter; a stand-in does not.
					cell = mAdapter.getView(index, old instanceof EmptyCell ? null : old, rowLayout);
					// Set on every bind, since a recycled cell still carries a listener holding
					// its previous index.
					cell.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mItemClickListener != null)
								mItemClickListener.onItemClick(GridView.this, v, index, mAdapter.getItemId(index));
						}
					});
				} else {
					cell = old instanceof EmptyCell ? old : new EmptyCell(getContext());
				}
				// When the adapter returns the cell already in place nothing is re-added;
				// otherwise the new cell takes the old one's column with width 0 and weight 1, so
				// all cells share the row width equally.
				if (cell != old) {
					if (old != null)
						rowLayout.removeViewAt(column);
					rowLayout.addView(cell, column, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
				}
			}
			return rowLayout;
		}
	}
}
