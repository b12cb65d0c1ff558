/*
 * FragmentActivity version of BaseActivity's registration: the activity stays in ActivityManager
 * from onCreate to onDestroy, so popAllActivity also finishes it.
 */
package com.lorvivan.client.ui.common;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * 含Fragment界面的基类，同样登记到ActivityManager
 */
public class BaseFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().pushActivity(this);
	}

	@Override
	protected void onDestroy() {
		ActivityManager.getInstance().popActivity(this);
		super.onDestroy();
	}
}
