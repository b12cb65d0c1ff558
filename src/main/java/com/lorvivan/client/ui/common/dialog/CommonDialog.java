/*
 * Dialog that only applies the app's Dialog style; the caller sets its content.
 */
package com.lorvivan.client.ui.common.dialog;

import android.app.Dialog;
import android.content.Context;

import com.lorvivan.client.R;

/**
 * 应用统一样式的普通对话框
 */
public class CommonDialog extends Dialog {

	public CommonDialog(Context context) {
		super(context, R.style.Dialog);
	}
}
