/*
 * Process-wide singleton list of live activities, used to finish them all at once.
 */
package com.lorvivan.client.ui.common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 界面栈管理：BaseActivity/BaseFragmentActivity 创建时入栈，销毁时出栈
 */
public class ActivityManager {

	private static final ActivityManager sInstance = new ActivityManager();

	private final List<Activity> mActivities = new ArrayList<Activity>();

	public static ActivityManager getInstance() {
		return sInstance;
	}

	public void pushActivity(Activity activity) {
		mActivities.add(activity);
	}

	public void popActivity(Activity activity) {
		mActivities.remove(activity);
	}

	/**
	 * 关闭栈中所有界面（退出应用）
	 */
	public void popAllActivity() {
		// The loop runs over a copy because finishing can lead to onDestroy calling popActivity,
		// which changes the list.
		for (Activity activity : new ArrayList<Activity>(mActivities)) {
			activity.finish();
		}
		mActivities.clear();
	}
}
