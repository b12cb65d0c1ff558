/*
 * Generic list adapter: it copies the items into its own list, and getView gets or builds a
 * BaseAdapterHelper for the row and leaves binding to the subclass's convert. refreshData and
 * clear replace that copy and notify the list view.
 */
package com.lorvivan.client.ui.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用适配器：每行一个布局，子类在 convert 中绑定数据。
 * 适配器持有数据的副本，调用方清空或重建自己的列表后需 refreshData/clear 刷新
 */
public abstract class QuickAdapter<T> extends BaseAdapter {

	private final Context mContext;
	private final int mLayoutResId;
	private final List<T> mData = new ArrayList<T>();

	public QuickAdapter(Context context, int layoutResId, List<T> data) {
		mContext = context;
		mLayoutResId = layoutResId;
		if (data != null) {
			mData.addAll(data);
		}
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public T getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay the same across refreshData.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseAdapterHelper helper = BaseAdapterHelper.get(mContext, convertView, parent, mLayoutResId, position);
		convert(helper, getItem(position));
		// This is the recycled convertView when one was passed in, otherwise the newly inflated
		// row.
		return helper.mConvertView;
	}

	protected abstract void convert(BaseAdapterHelper helper, T item);

	public void refreshData(List<T> data) {
		mData.clear();
		// data must not be null here, unlike in the constructor.
		mData.addAll(data);
		notifyDataSetChanged();
	}

	public void clear() {
		mData.clear();
		notifyDataSetChanged();
	}
}
