// Stand-in for Umeng's UmengUpdateAgent (com.umeng.update), written from the app's callers.
// There is no update server behind it: update() never finds a new version and shows nothing.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateUIStyle(int style) {
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void update(Context context) {
	}
}
