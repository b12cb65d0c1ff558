/*
 * Checks what MApplication.onCreate does with and without a stored user. It calls onCreate again
 * on the running application, then reads DBHelper's private database handle and the push state.
 */
package com.lorvivan.client.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.lorvivan.client.AppTestCase;
import com.lorvivan.client.db.DBHelper;
import com.lorvivan.client.user.CurrentUserManager;
import com.lorvivan.client.user.UserInfo;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The application's start with and without a stored user. */
public class AppStartTest extends AppTestCase {

	private final MApplication app = (MApplication) RuntimeEnvironment.getApplication();

	@Before
	public void closeDatabase() {
		// Each test starts with no open handle, so any handle seen later was opened by onCreate.
		DBHelper.closeDbInstance();
	}

	private static SQLiteDatabase openedDatabase() throws ReflectiveOperationException {
		Field f = DBHelper.class.getDeclaredField("mDbInstance");
		f.setAccessible(true);
		// The field is static, hence get(null); it holds null while no database is open.
		return (SQLiteDatabase) f.get(null);
	}

	@Test
	public void startWithUserOpensItsDatabaseAndResumesPushWithoutOneStopsPush() throws Exception {
		UserInfo user = login("13800000001");
		// the stored user is there when the application starts again
		app.onCreate();
		File db = new File(app.getFilesDir(), "database/" + user.getUserId() + ".db");
		assertTrue(db.exists());
		SQLiteDatabase handle = openedDatabase();
		assertEquals(db.getPath(), handle.getPath());
		assertTrue(handle.isOpen());
		// The database file is named after the user id and is the one actually opened, and push is
		// not stopped.
		assertEquals(false, pushState("sStopped"));

		// The user is cleared and the handle closed first, so the second onCreate runs as a start
		// without a user.
		CurrentUserManager.clearCurrentUser();
		DBHelper.closeDbInstance();
		app.onCreate();
		assertNull(openedDatabase());
		assertEquals(true, pushState("sStopped"));
	}
}
