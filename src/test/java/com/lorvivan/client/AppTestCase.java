/*
 * Base for the app's Robolectric tests: one MallServer serves each test class, and helpers are
 * shared across tests. waitFor drives the main looper while other threads answer requests. login,
 * expireSession and scoreRecord work through RequestHelper and the stored user. pushState and the
 * nextStarted helpers read what the app did. Every helper that waits goes through waitFor, so it
 * fails after the timeout instead of hanging.
 */
package com.lorvivan.client;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import com.lorvivan.client.application.PropertiesUtil;
import com.lorvivan.client.common.network.RequestHelper;
import com.lorvivan.client.common.utils.ParamBuilder;
import com.lorvivan.client.user.CurrentUserManager;
import com.lorvivan.client.user.UserInfo;

import mallserver.MallServer;

import org.json.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs the app under Robolectric with the server stand-in at the address of res/raw/config.properties. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	/**
	 * Static so the class-level hooks can reach it; a test that stops the server must start a new
	 * one in this field.
	 */
	protected static MallServer server;

	@BeforeClass
	public static void startServer() throws java.io.IOException {
		// Started once before the tests of a class and stopped after all of them, so those tests
		// share the same server object and whatever state it keeps.
		server = MallServer.start(18080);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Runs the main looper, its clock going on, until the condition holds (requests answer on other threads). */
	protected static void waitFor(BooleanSupplier condition) {
		// The deadline is ten seconds of wall time. Each pass idles the looper for 50 ms of its
		// clock, so delayed posts on the main thread also run during the wait.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) return;
			// Checked after the condition, so a condition that holds on the last pass still
			// succeeds.
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				// A short real sleep gives the request threads time to progress between looper
				// passes.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Logs the mobile in at the server stand-in as LoginActivity does, and stores the user. */
	protected static UserInfo login(String mobile) throws Exception {
		// Both posts are synchronous. The SMS code is read back from the server, and the fields of
		// the login reply are copied into a new UserInfo.
		String url = PropertiesUtil.getAppServerUrl() + "/WTCManager/platform/auth/authAction.do?method=";
		RequestHelper.post(url + "sendSms", ParamBuilder.buildParam("mobile", mobile).toHashMap());
		JSONObject data = RequestHelper.post(url + "loginForCustomer", ParamBuilder.buildParam("mobile", mobile)
				.append("code", server.getSmsCode(mobile)).toHashMap()).getDataObject();
		UserInfo user = new UserInfo();
		user.setUserId(data.getString("dbId"));
		user.setSessionId(data.getString("sessionId"));
		user.setUserName(data.getString("userId"));
		user.setPersonName(data.getJSONObject("userInfo").getString("personName"));
		// Returns what setCurrentUser returns, which the tests use as the stored user.
		return CurrentUserManager.setCurrentUser(user);
	}

	/** Gives the stored user a session the server does not know, so it refuses the requests that need one. */
	protected static void expireSession() {
		UserInfo user = CurrentUserManager.getCurrentUser();
		user.setSessionId("expired");
		// Stored again so the store holds the changed session whether or not getCurrentUser
		// returned the stored object.
		CurrentUserManager.setCurrentUser(user);
	}

	/** The JPush stand-in's private state: "sAlias" (String) or "sStopped" (Boolean). */
	protected static Object pushState(String name) {
		try {
			// Read with get(null), so the field must be static; a missing field fails the test as
			// an AssertionError.
			java.lang.reflect.Field f = cn.jpush.android.api.JPushInterface.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The logged-in user's latest score record at the server. */
	protected static String scoreRecord() {
		try {
			// Needs a logged-in user; any failure, including a refused request, fails the test.
			return RequestHelper.post(PropertiesUtil.getAppServerUrl() + "/WTCManager/rest/user/userInfo.do?method=getScoreRecord",
					null).getDataObject().getString("scoreRecord");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The next activity that the given one started, waiting for it. */
	protected static Intent nextStarted(Activity activity) {
		Intent[] next = new Intent[1];
		// The one-element array lets the lambda hand out the intent it found.
		// getNextStartedActivity consumes each intent, so each call returns the next start.
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	protected static Intent nextStartedInApp() {
		Intent[] next = new Intent[1];
		// Same as nextStarted, but for activities started from the application context, such as
		// from receivers.
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}
}
