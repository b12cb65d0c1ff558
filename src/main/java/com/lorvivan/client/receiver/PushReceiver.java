/*
 * Dispatches JPush broadcasts by their action. Each call first opens and closes the news database
 * through its helper. It then handles one of three actions and ignores any other. A received
 * notification is stored through NewsDao while a user is logged in. An opened notification is
 * parsed from its JSON extra to start a web page or a product screen. A custom message is checked
 * against the current user's session id, and on a match the push alias is cleared, after which
 * push is stopped and the current user is removed.
 */
package com.lorvivan.client.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.lorvivan.client.common.utils.LogUtil;
import com.lorvivan.client.ui.sqlite.NewsDao;
import com.lorvivan.client.ui.sqlite.NewsSqliteOpenHelper;
import com.lorvivan.client.ui.web.SimpleWebActivity;
import com.lorvivan.client.ui.wholesale.ProductDetailActivity;
import com.lorvivan.client.user.CurrentUserManager;
import com.lorvivan.client.user.UserInfo;

import cordova.UrlDictMapping;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles JPush broadcasts. A received notification records its msgId and sends "com.lorvivan.info".
 * An opened notification starts a screen chosen by "type". A custom message can log the user out
 * when its session has expired.
 */
public class PushReceiver extends BroadcastReceiver {

	private static final String TAG = PushReceiver.class.getName();

	private static final String PUSH_TYPE_SESSION_EXPIRED = "session_expired";

	private static final String PUSH_TYPE_CLIENT_USER = "clientUserActivity";

	private static final String PUSH_TYPE_CLIENT_ACTIVITY = "clientActivity";

	private static final String PUSH_TYPE_CLIENT_USER_GIFT = "clientUserGift";

	/**
	 * Compared with equals against the pushed "type", so this spelling must match the server's
	 * value character for character.
	 */
	private static final String PUSH_TYPE_CLIENT_USER_APPOINTMENT = "clientUserAPppointment";

	/**
	 * Set only while null, so this instance keeps the first Context it receives and later calls
	 * use that one; setAlias alone is given the call's own context.
	 */
	private Context mContext;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (mContext == null) {
			mContext = context;
		}

		NewsSqliteOpenHelper newsHelper = new NewsSqliteOpenHelper(mContext);
		// The writable database is opened, and closed again, before NewsDao is created or used in
		// this call.
		newsHelper.getWritableDatabase();
		newsHelper.close();

		final NewsDao newsDao = new NewsDao(mContext);

		// An action that matches none of the three branches does nothing beyond the database step
		// above.
		if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			String extraObjStr = intent
					.getStringExtra(JPushInterface.EXTRA_EXTRA);
			UserInfo currentUser = CurrentUserManager.getCurrentUser();
			// A notification is recorded only while a user is logged in and it has extras. Otherwise
			// nothing is stored and no broadcast is sent.
			if (currentUser != null && extraObjStr != null) {

				try {

					JSONObject notifiyObj = new JSONObject(extraObjStr);
					// getString throws when msgId is absent, so such a notification is neither
					// added nor broadcast.
					String newsId = notifiyObj.getString("msgId");

					newsDao.add(newsId);
					Intent intent1 = new Intent();
					intent1.setAction("com.lorvivan.info");
					// The broadcast is sent only after add has returned, so the id is already
					// stored when it goes out.
					mContext.sendBroadcast(intent1);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {

			String extraObjStr = intent
					.getStringExtra(JPushInterface.EXTRA_EXTRA);
			// A notification without extras opens nothing.
			if (extraObjStr == null) {
				return;
			}

			JSONObject notifiyObj;
			try {
				notifiyObj = new JSONObject(extraObjStr);
				// A missing "type" throws and is caught below; an unknown type matches no branch,
				// so nothing opens.
				String type = notifiyObj.getString("type");

				if (type.equals(PUSH_TYPE_CLIENT_USER)) {
					Intent intent1 = new Intent(mContext,
							SimpleWebActivity.class);
					String url = UrlDictMapping
							.getLocalHtml("messages");
					intent1.putExtra("url", url);
					intent1.putExtra("show_loading_on_start", true);
					// Starting an activity from a receiver's non-activity Context requires
					// FLAG_ACTIVITY_NEW_TASK.
					intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent1);
				} else if (type.equals(PUSH_TYPE_CLIENT_ACTIVITY)) {
					String id = notifiyObj.getString("activityId");
					Intent intent2 = new Intent(mContext,
							SimpleWebActivity.class);
					String url = UrlDictMapping
							.getLocalHtml("activityDetail");
					// For an activityId of "42" this gives the page url followed by "?id=42".
					intent2.putExtra("url", url + "?id=" + id);
					intent2.putExtra("show_loading_on_start", true);
					intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent2);
				} else if (type.equals(PUSH_TYPE_CLIENT_USER_GIFT)) {
					Intent intent1 = new Intent(mContext,
							SimpleWebActivity.class);
					String url = UrlDictMapping
							.getLocalHtml("score");
					intent1.putExtra("url", url);
					intent1.putExtra("show_loading_on_start", true);
					intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent1);
				} else if (type.equals(PUSH_TYPE_CLIENT_USER_APPOINTMENT)) {
					// The appointment id is passed on as the product id of the detail screen.
					String pid = notifiyObj.getString("appointmentId");
					Intent intent2 = new Intent(mContext,
							ProductDetailActivity.class);
					intent2.putExtra("product_id", pid);
					intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent2);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {

			Bundle bundle = intent.getExtras();

			LogUtil.debug(TAG, "received new message >>>>");
			LogUtil.debug(TAG,
					"message: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			String extraObjStr = bundle.getString(JPushInterface.EXTRA_EXTRA);

			try {
				LogUtil.debug(TAG, "extra: " + extraObjStr);

				// Both a null and an empty extra skip parsing, so a plain message with no extra
				// only gets logged.
				if (extraObjStr != null && !extraObjStr.equals("")) {
					JSONObject obj = new JSONObject(extraObjStr);
					String type = obj.getString("type");

					if (type.equals(PUSH_TYPE_SESSION_EXPIRED)) {

						// b.被踢出登录

						UserInfo currentUser = CurrentUserManager
								.getCurrentUser();

						if (currentUser != null) {
							String localSessionId = currentUser.getSessionId();
							String sessionId = obj.getString("sessionId");

							// Only a push naming the session held locally logs the user out. A
							// message about any other session is ignored.
							if (localSessionId.equals(sessionId)) {
								System.out.println("user "
										+ currentUser.getUserId()
										+ " has been kicked out");
								// A null alias unbinds this device from the user. Push is stopped
								// and the user cleared only inside the callback, which runs
								// whatever result code JPush reports.
								JPushInterface.setAlias(context, null,
										new TagAliasCallback() {

											@Override
											public void gotResult(int code,
													String alias, Set<String> tags) {

												JPushInterface
														.stopPush(mContext);
												CurrentUserManager
														.clearCurrentUser();

											}
										});
							}

						}

					} else if (type.equals(PUSH_TYPE_CLIENT_USER)) {

					}

				}
			} catch (Exception e) {

				// Catches every Exception, including JSONException from a missing "type" or
				// "sessionId", so a malformed message is logged and dropped.
				LogUtil.error(TAG, e);
			}

		}

	}

}
