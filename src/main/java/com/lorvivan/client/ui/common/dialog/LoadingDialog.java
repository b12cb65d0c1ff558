/*
 * Styled dialog with a fixed progress layout; a tap outside does not close it, while Back still
 * cancels it by default.
 */
package com.lorvivan.client.ui.common.dialog;

import android.app.Dialog;
import android.content.Context;

import com.lorvivan.client.R;

/**
 * 等待层：转圈加“加载中”文字，点击外部不消失
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context, R.style.Dialog);
		setContentView(R.layout.pub_loading_dialog);
		setCanceledOnTouchOutside(false);
	}
}
