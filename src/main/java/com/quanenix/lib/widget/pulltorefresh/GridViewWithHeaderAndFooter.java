package com.quanenix.lib.widget.pulltorefresh;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView whose header views each take a whole row above the items. Positions given to the
 * OnItemClickListener are the adapter's own (the header cells come before 0 and are not
 * clickable). Header views are to be added before setAdapter.
 */
public class GridViewWithHeaderAndFooter extends GridView {
	private List<View> mHeaderViews = new ArrayList<View>();

	public GridViewWithHeaderAndFooter(Context context) {
		super(context);
	}

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void addHeaderView(View view) {
		mHeaderViews.add(view);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null || mHeaderViews.isEmpty() ? adapter : new HeaderViewGridAdapter(adapter));
	}

	@Override
	public void setOnItemClickListener(final OnItemClickListener listener) {
		super.setOnItemClickListener(listener == null ? null : new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int itemPosition = position - getHeaderCellCount();
				if (itemPosition >= 0) {
					listener.onItemClick(parent, view, itemPosition, id);
				}
			}
		});
	}

	/** Cells the header rows take: a whole row per header view. */
	private int getHeaderCellCount() {
		return mHeaderViews.size() * getColumns();
	}

	/** The grid's column count; 1 until the first measure has worked it out. */
	private int getColumns() {
		return Math.max(1, getNumColumns());
	}

	/** Lays a header view out across the grid's whole width from its first cell. */
	private class FullWidthLayout extends FrameLayout {

		FullWidthLayout(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth() - GridViewWithHeaderAndFooter.this.getPaddingLeft()
					- GridViewWithHeaderAndFooter.this.getPaddingRight();
			super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
		}
	}

	/** The empty cells beside a header in its row; as tall as the header, so the next row starts below it. */
	private class HeaderFillerView extends View {
		private View mHeader;

		HeaderFillerView(Context context, View header) {
			super(context);
			mHeader = header;
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mHeader.getMeasuredHeight());
		}
	}

	/** The grid's adapter: the header rows, then the items of the wrapped adapter. */
	private class HeaderViewGridAdapter implements WrapperListAdapter {
		private final ListAdapter mAdapter;
		private final List<View> mHeaderCells = new ArrayList<View>();

		HeaderViewGridAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return mAdapter;
		}

		@Override
		public int getCount() {
			return getHeaderCellCount() + mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			int itemPosition = position - getHeaderCellCount();
			return itemPosition < 0 ? null : mAdapter.getItem(itemPosition);
		}

		@Override
		public long getItemId(int position) {
			int itemPosition = position - getHeaderCellCount();
			return itemPosition < 0 ? -1 : mAdapter.getItemId(itemPosition);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int headerCells = getHeaderCellCount();
			if (position >= headerCells) {
				return mAdapter.getView(position - headerCells, convertView, parent);
			}
			// The header cells are made once, when the column count is known.
			if (mHeaderCells.size() != headerCells) {
				mHeaderCells.clear();
				for (View header : mHeaderViews) {
					if (header.getParent() instanceof ViewGroup) {
						((ViewGroup) header.getParent()).removeView(header);
					}
					FullWidthLayout headerLayout = new FullWidthLayout(getContext());
					headerLayout.addView(header, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
							FrameLayout.LayoutParams.WRAP_CONTENT));
					mHeaderCells.add(headerLayout);
					for (int i = 1; i < getColumns(); i++) {
						mHeaderCells.add(new HeaderFillerView(getContext(), headerLayout));
					}
				}
			}
			return mHeaderCells.get(position);
		}

		@Override
		public int getItemViewType(int position) {
			return position < getHeaderCellCount() ? AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER : mAdapter.getItemViewType(position - getHeaderCellCount());
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return mAdapter.isEmpty() && mHeaderViews.isEmpty();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return position >= getHeaderCellCount() && mAdapter.isEnabled(position - getHeaderCellCount());
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}
	}
}
