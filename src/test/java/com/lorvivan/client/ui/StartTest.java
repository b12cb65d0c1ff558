/*
 * Starts SplashActivity and reads which activity it launches, on a first run and on a later run
 * with a stored user. The first test also goes through WelcomeActivity's pager to the last page
 * and taps its button. That tap must open login and record, in the first_pref preferences, that
 * the first run is over.
 */
package com.lorvivan.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.lorvivan.client.AppTestCase;
import com.lorvivan.client.R;
import com.lorvivan.client.ui.main.MainActivity;
import com.lorvivan.client.user.CurrentUserManager;
import com.lorvivan.client.user.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The launcher's first and later starts. */
public class StartTest extends AppTestCase {

	private Class<?> started() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// nextStarted waits, so a start the splash makes after a delay is still caught.
		Intent next = nextStarted(splash);
		return shadowOf(next).getIntentClass();
	}

	@Test
	public void firstStartShowsWelcomePagerWhoseLastButtonOpensLogin() {
		assertEquals(WelcomeActivity.class, started());

		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ViewPager pager = welcome.findViewById(R.id.viewpager);
		assertEquals(4, pager.getAdapter().getCount());
		pager.setCurrentItem(3);
		// Idling lays out the pager at page 3, so its children include the last page.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// only the last page shows the button; each page has its row of four dots
		View button = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			assertEquals(4, ((ViewGroup) page.findViewById(R.id.points)).getChildCount());
			if (page.findViewById(R.id.btn).getVisibility() == View.VISIBLE) button = page.findViewById(R.id.btn);
		}
		// If no page showed the button it is still null here, and the click fails the test.
		button.performClick();
		assertEquals(LoginActivity.class, shadowOf(shadowOf(welcome).getNextStartedActivity()).getIntentClass());
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("first_pref", Context.MODE_PRIVATE)
				.getBoolean("isFirstIn", true));

		// With isFirstIn now false, the launcher skips the welcome pages and opens login.
		assertEquals(LoginActivity.class, started());
	}

	@Test
	public void laterStartWithUserOpensMain() {
		// commit writes synchronously, so the splash reads the flag as false.
		RuntimeEnvironment.getApplication().getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit()
				.putBoolean("isFirstIn", false).commit();
		UserInfo user = new UserInfo();
		user.setUserId("13800000001");
		CurrentUserManager.setCurrentUser(user);
		assertEquals(MainActivity.class, started());
	}
}
