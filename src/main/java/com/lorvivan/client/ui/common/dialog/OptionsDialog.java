/*
 * Dialog that lists choices in a ListView, built either from a string-array resource or from
 * name/value pairs. Both constructors reduce their input to a list of names and pass a click
 * handler to init, which sets the layout, binds the adapter and hides the soft keyboard for the
 * anchor view. Each handler dismisses first and then calls back, so the dialog is already closing
 * when the listener runs.
 */
package com.lorvivan.client.ui.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvivan.client.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 选项对话框：点击输入框后弹出列表，选中一项即回调并关闭
 */
public class OptionsDialog extends Dialog {

	public interface OnSelectedListener {
		void onSeleted(String value);
	}

	public interface OnSelectWithValueListener {
		void onSeleted(String text, String value);
	}

	/**
	 * 显示文字与对应的值
	 */
	public static class NameValuePair {
		/**
		 * Private with no getters; only the enclosing dialog reads them.
		 */
		private final String name, value;

		public NameValuePair(String name, String value) {
			this.name = name;
			this.value = value;
		}
	}

	/**
	 * 选项来自字符串数组资源，回调选中的文字
	 */
	public OptionsDialog(Context context, View anchor, String title, int arrayRes, final OnSelectedListener listener) {
		super(context, R.style.Dialog);
		final String[] items = context.getResources().getStringArray(arrayRes);
		init(anchor, title, Arrays.asList(items), new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				// The click position indexes the same array that fed the adapter, so the callback
				// gets exactly the text shown.
				listener.onSeleted(items[position]);
			}
		});
	}

	/**
	 * 选项来自名值对列表（未加载时为null，显示空列表），回调文字和值
	 */
	public OptionsDialog(Context context, View anchor, String title, final List<NameValuePair> items,
			final OnSelectWithValueListener listener) {
		super(context, R.style.Dialog);
		List<String> names = new ArrayList<String>();
		if (items != null) {
			for (NameValuePair pair : items) {
				// names keeps the order of items, so a clicked position maps back to the same
				// pair.
				names.add(pair.name);
			}
		}
		init(anchor, title, names, new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				// A null items list produced no rows, so a click here always has items to read.
				listener.onSeleted(items.get(position).name, items.get(position).value);
			}
		});
	}

	private void init(View anchor, String title, List<String> names, OnItemClickListener listener) {
		setContentView(R.layout.pub_dialog_options);
		((TextView) findViewById(R.id.dialog_title)).setText(title);
		ListView list = (ListView) findViewById(R.id.list);
		// The item layout has to be a TextView, because this ArrayAdapter constructor sets text on
		// the row view itself.
		list.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.pub_dialog_options_item, names));
		list.setOnItemClickListener(listener);
		// 点击输入框会弹出软键盘，选项由列表选取，先收起键盘
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(anchor.getWindowToken(), 0);
	}
}
