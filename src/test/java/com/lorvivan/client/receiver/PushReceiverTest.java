/*
 * Sends JPush broadcast intents through the application, so the manifest-registered PushReceiver
 * handles them, then inspects what it did. Received notifications are checked through the NewsDao
 * record and the info broadcast. Opened notifications are checked through the activity started. A
 * session-expired message is checked through the stored user and JPush state. push idles the main
 * looper after each send, so the receiver has run before the assertions.
 */
package com.lorvivan.client.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import com.lorvivan.client.AppTestCase;
import com.lorvivan.client.ui.sqlite.NewsDao;
import com.lorvivan.client.ui.web.SimpleWebActivity;
import com.lorvivan.client.ui.wholesale.ProductDetailActivity;
import com.lorvivan.client.user.CurrentUserManager;
import com.lorvivan.client.user.UserInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** JPush broadcasts reach PushReceiver through its manifest registration. */
public class PushReceiverTest extends AppTestCase {

	private final Application app = RuntimeEnvironment.getApplication();

	private void push(String action, String extra) {
		app.sendBroadcast(new Intent(action).putExtra(JPushInterface.EXTRA_EXTRA, extra));
		// Without this idle the broadcast would not yet have been delivered.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static UserInfo user() {
		UserInfo user = new UserInfo();
		user.setUserId("u1");
		user.setSessionId("s1");
		return CurrentUserManager.setCurrentUser(user);
	}

	private int infoBroadcasts() {
		int n = 0;
		// Counts every broadcast with that action since the test began, so the count is
		// cumulative.
		for (Intent i : shadowOf(app).getBroadcastIntents()) if ("com.lorvivan.info".equals(i.getAction())) n++;
		return n;
	}

	@Test
	public void receivedNotificationIsRecordedAndAnnouncedOnlyForALoggedInUser() {
		NewsDao news = new NewsDao(app);
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"msgId\":\"m1\"}");
		// No user is stored yet, so the message is neither saved nor announced.
		assertFalse(news.find("m1"));
		assertEquals(0, infoBroadcasts());

		user();
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, null);		// a notification without extras
		assertEquals(0, infoBroadcasts());
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"msgId\":\"m1\"}");
		assertTrue(news.find("m1"));
		// The id is now saved and exactly one info broadcast was sent, which also shows the push
		// without extras sent none.
		assertEquals(1, infoBroadcasts());
	}

	@Test
	public void openedNotificationStartsTheScreenOfItsType() {
		// Each row pairs the extras JSON with the page the receiver must open; activityId is
		// appended as the id query parameter.
		String[][] cases = {
				{"{\"type\":\"clientUserActivity\"}", "file:///android_asset/www/messages.html"},
				{"{\"type\":\"clientActivity\",\"activityId\":\"42\"}", "file:///android_asset/www/activityDetail.html?id=42"},
				{"{\"type\":\"clientUserGift\"}", "file:///android_asset/www/score.html"}};
		for (String[] c : cases) {
			push(JPushInterface.ACTION_NOTIFICATION_OPENED, c[0]);
			Intent started = shadowOf(app).getNextStartedActivity();
			assertEquals(SimpleWebActivity.class.getName(), started.getComponent().getClassName());
			assertEquals(c[1], started.getStringExtra("url"));
			assertTrue(started.getBooleanExtra("show_loading_on_start", false));
		}
		// The appointment type opens ProductDetailActivity instead, with appointmentId passed as
		// product_id.
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"type\":\"clientUserAPppointment\",\"appointmentId\":\"p2\"}");
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("p2", started.getStringExtra("product_id"));

		// An unknown type and missing extras both start nothing.
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"type\":\"other\"}");
		assertNull(shadowOf(app).getNextStartedActivity());
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, null);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void sessionExpiredLogsOutOnlyTheLocalSession() {
		user();
		// An alias is set and push resumed, so the effect of the later logout on both can be seen.
		JPushInterface.setAlias(app, "u1", (code, alias, tags) -> { });
		JPushInterface.resumePush(app);
		// A session id other than the stored s1 is ignored: the user stays and push keeps running.
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"type\":\"session_expired\",\"sessionId\":\"s0\"}");
		assertNotNull(CurrentUserManager.getCurrentUser());
		assertEquals(false, pushState("sStopped"));

		push(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"type\":\"session_expired\",\"sessionId\":\"s1\"}");
		// Only a matching session id logs out: the user is cleared, the alias removed and push
		// stopped.
		assertNull(CurrentUserManager.getCurrentUser());
		assertNull(pushState("sAlias"));
		assertEquals(true, pushState("sStopped"));
	}
}
