package com.quanenix.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a list of T; subclasses write getView. setDataSource keeps a copy of the list, so
 * a caller may clear its own list before the next reply without the shown rows changing under the
 * ListView; every change redraws the rows.
 */
public abstract class BaseAbsAdapter<T> extends BaseAdapter {

	protected Context mContext;

	protected LayoutInflater mInflater;

	protected List<T> mDataSource = new ArrayList<T>();

	public BaseAbsAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * A null list shows nothing.
	 */
	public void setDataSource(List<T> dataSource) {
		mDataSource = dataSource != null ? new ArrayList<T>(dataSource) : new ArrayList<T>();
		notifyDataSetChanged();
	}

	public List<T> getDataSource() {
		return mDataSource;
	}

	public void addItem(T item) {
		mDataSource.add(item);
		notifyDataSetChanged();
	}

	public void removeItem(int position) {
		mDataSource.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDataSource.size();
	}

	/**
	 * null past the end of the list (CommentAdapter's extra add-photo cell).
	 */
	@Override
	public T getItem(int position) {
		return position < mDataSource.size() ? mDataSource.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The string resource, formatted with formatArgs when there are any.
	 */
	public String getString(int resId, Object... formatArgs) {
		if (formatArgs.length == 0) {
			return mContext.getString(resId);
		}
		return mContext.getString(resId, formatArgs);
	}
}
