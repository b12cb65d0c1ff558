/*
 * Base activity that stays in ActivityManager for its lifetime and wires the shared header.
 * onContentChanged runs after setContentView, so the back button is looked up once the layout
 * exists. The header setters expect header_text, btn_back and header_right in the layout.
 */
package com.lorvivan.client.ui.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorvivan.client.R;

/**
 * 界面基类：登记到ActivityManager，并操作布局中引入的 pub_activity_header 标题栏
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().pushActivity(this);
	}

	@Override
	protected void onDestroy() {
		// Removing the activity before super.onDestroy keeps a destroyed activity out of the list.
		ActivityManager.getInstance().popActivity(this);
		super.onDestroy();
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		// 标题栏的返回按钮默认关闭当前界面，子类可用 setHeaderBackOnclick 替换
		View back = findViewById(R.id.btn_back);
		// Layouts without the header simply skip the default back handling.
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	public void setActivityHeader(String title) {
		((TextView) findViewById(R.id.header_text)).setText(title);
	}

	public void setHeaderBackOnclick(View.OnClickListener listener) {
		findViewById(R.id.btn_back).setOnClickListener(listener);
	}

	/**
	 * 标题栏右侧按钮：show 控制是否显示
	 */
	public void setHeaderRightOnClick(boolean show, String text, View.OnClickListener listener) {
		// Text and listener are set even when the button is hidden, so a call with show false
		// still replaces them.
		TextView right = (TextView) findViewById(R.id.header_right);
		right.setVisibility(show ? View.VISIBLE : View.GONE);
		right.setText(text);
		right.setOnClickListener(listener);
	}
}
