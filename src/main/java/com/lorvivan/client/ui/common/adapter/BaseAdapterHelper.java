/*
 * Holds one inflated row view and caches its child views by id. QuickAdapter calls get for every
 * row: a new helper inflates the layout and stores itself as the row's tag, while a recycled row
 * hands back its existing helper with the position updated. The setters return this, so bindings
 * can be chained in convert.
 */
package com.lorvivan.client.ui.common.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvivan.client.common.utils.ImageLoadUtil;

/**
 * 一行视图的持有者，缓存按id查找到的子视图（作为行视图的tag复用）
 */
public class BaseAdapterHelper {

	/**
	 * Keyed by view id; a lookup that found nothing reads as null, so it is searched again on the
	 * next call.
	 */
	private final SparseArray<View> mViews = new SparseArray<View>();
	final View mConvertView;
	private int mPosition;

	private BaseAdapterHelper(Context context, ViewGroup parent, int layoutId) {
		// Passing parent with attachToRoot false applies the parent's layout params without adding
		// the row to it.
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		mConvertView.setTag(this);
	}

	static BaseAdapterHelper get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
		// A recycled convertView must have been made here, since its tag is cast back to a helper.
		BaseAdapterHelper helper = convertView == null ? new BaseAdapterHelper(context, parent, layoutId)
				: (BaseAdapterHelper) convertView.getTag();
		helper.mPosition = position;
		return helper;
	}

	/**
	 * The first call per id walks the view tree; later calls come from the cache, which is valid
	 * because the row view never changes.
	 */
	public View getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return view;
	}

	public int getPosition() {
		return mPosition;
	}

	public BaseAdapterHelper setText(int viewId, String text) {
		((TextView) getView(viewId)).setText(text);
		return this;
	}

	public BaseAdapterHelper setTextColor(int viewId, int color) {
		((TextView) getView(viewId)).setTextColor(color);
		return this;
	}

	public BaseAdapterHelper setImageResource(int viewId, int resId) {
		((ImageView) getView(viewId)).setImageResource(resId);
		return this;
	}

	public BaseAdapterHelper setImageUrl(int viewId, String url) {
		ImageLoadUtil.displayImage(url, (ImageView) getView(viewId));
		return this;
	}

	public BaseAdapterHelper setBackground(int viewId, Drawable drawable) {
		getView(viewId).setBackground(drawable);
		return this;
	}

	public BaseAdapterHelper setVisible(int viewId, boolean visible) {
		// Hidden views use INVISIBLE, so they keep their space in the row.
		getView(viewId).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		return this;
	}
}
