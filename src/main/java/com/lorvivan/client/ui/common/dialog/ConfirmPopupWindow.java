/*
 * Same shape as AlertPopupWindow with an added cancel button. Both buttons share one listener,
 * which has to check the clicked view's id and dismiss the window itself.
 */
package com.lorvivan.client.ui.common.dialog;

import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorvivan.client.R;

/**
 * 底部确认弹窗（pub_window_confirm）：确定、取消都交给同一个监听，按 v.getId() 区分
 */
public class ConfirmPopupWindow extends PopupWindow {

	public ConfirmPopupWindow(View rootView, String message, View.OnClickListener listener) {
		super(rootView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		((TextView) rootView.findViewById(R.id.txt_msg)).setText(message);
		rootView.findViewById(R.id.btn_confirm).setOnClickListener(listener);
		rootView.findViewById(R.id.btn_cancel).setOnClickListener(listener);
	}
}
