/*
 * Popup as wide as its parent and as tall as its content, showing a message and sending confirm
 * clicks to the caller's listener. rootView must contain txt_msg and btn_confirm, and showing the
 * window is left to the caller.
 */
package com.lorvivan.client.ui.common.dialog;

import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorvivan.client.R;

/**
 * 底部提示弹窗（pub_window_alert）：一条消息和“确定”按钮，关闭由按钮的监听负责
 */
public class AlertPopupWindow extends PopupWindow {

	public AlertPopupWindow(View rootView, String message, View.OnClickListener listener) {
		super(rootView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		((TextView) rootView.findViewById(R.id.txt_msg)).setText(message);
		rootView.findViewById(R.id.btn_confirm).setOnClickListener(listener);
	}
}
