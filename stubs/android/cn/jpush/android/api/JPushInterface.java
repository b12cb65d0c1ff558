// Stand-in for the JPush SDK's JPushInterface (cn.jpush.android.api), written from the app's callers.
// No push service here: messages reach the app as broadcasts of the ACTION_* below (tests send them).
package cn.jpush.android.api;

import android.content.Context;

import java.util.HashSet;

public class JPushInterface {
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

	// 推送状态（停止与否）和当前别名
	private static boolean sStopped;
	private static String sAlias;

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	public static void resumePush(Context context) {
		sStopped = false;
	}

	public static void stopPush(Context context) {
		sStopped = true;
	}

	/** 设置别名（null 或空串即清除），随即回调：code 0、别名、空标签集 */
	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		sAlias = alias;
		// Calls back at once with code 0, unlike JPush, which calls back only after its server
		// answers.
		callback.gotResult(0, alias, new HashSet<String>());
	}
}
