/*
 * Walks the settings screen: two rows open their screens, then the logout row is checked for
 * everything it tears down. click() taps a row and returns the class of the activity it started,
 * taken through nextStarted. Logout must start the login screen, clear the current user, close and
 * drop the database instance, finish every settings screen and not just the top one, and stop push
 * with an empty alias.
 */
package com.lorvivan.client.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;

import cn.jpush.android.api.JPushInterface;

import com.lorvivan.client.AppTestCase;
import com.lorvivan.client.R;
import com.lorvivan.client.db.DBHelper;
import com.lorvivan.client.ui.LoginActivity;
import com.lorvivan.client.ui.main.PersonalSettingActivity;
import com.lorvivan.client.ui.main.StartAnimationActivity;
import com.lorvivan.client.user.CurrentUserManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** The settings rows, and logout. */
public class SettingsTest extends AppTestCase {

	private static Class<?> click(SettingsActivity settings, int row) {
		settings.findViewById(row).performClick();
		return shadowOf(nextStarted(settings)).getIntentClass();
	}

	@Test
	public void rowsOpenTheirScreensAndLogoutClearsUserDatabaseAndScreensThenShowsLogin() throws Exception {
		login("13800000000");
		// Closing then reopening makes the instance read through reflection the live one, whose
		// closing logout must then cause.
		DBHelper.closeDbInstance();
		DBHelper.openDbInstance();
		SQLiteDatabase db = ReflectionHelpers.getStaticField(DBHelper.class, "mDbInstance");
		// A second screen beneath the one being used shows that logout also finishes screens other
		// than the current one.
		SettingsActivity below = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals(PersonalSettingActivity.class, click(settings, R.id.ll_personalSetting));
		assertEquals(StartAnimationActivity.class, click(settings, R.id.ll_start_animation));

		assertEquals(LoginActivity.class, click(settings, R.id.ll_logout));
		assertNull(CurrentUserManager.getCurrentUser());
		assertFalse(db.isOpen());
		assertNull(ReflectionHelpers.getStaticField(DBHelper.class, "mDbInstance"));
		assertTrue(below.isFinishing() && settings.isFinishing());
		// push stopped for the next user's login to resume
		assertEquals("", ReflectionHelpers.getStaticField(JPushInterface.class, "sAlias"));
		assertTrue(ReflectionHelpers.<Boolean>getStaticField(JPushInterface.class, "sStopped"));
	}
}
