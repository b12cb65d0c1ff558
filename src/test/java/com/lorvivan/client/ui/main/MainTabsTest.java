/*
 * Checks MainActivity's tab host: tab clicks show and hide the tagged fragments, the shake tab
 * starts HomeWifiActivity for a result, and a broadcast lights the dot on the my tab. wifiRed
 * reads the shake tab's icon and text colour and checks that they agree before reporting which
 * Wi-Fi state is shown. The second test sets the Wi-Fi connection before the activity starts. That
 * makes the indicator depend on the network alone, and a connectivity broadcast makes the activity
 * check it again.
 */
package com.lorvivan.client.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.lorvivan.client.AppTestCase;
import com.lorvivan.client.R;
import com.lorvivan.client.ui.main.fragment.HomeFragment;
import com.lorvivan.client.ui.main.fragment.MemberFragment;
import com.lorvivan.client.ui.main.fragment.MyFragment;
import com.lorvivan.client.ui.wifi.HomeWifiActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowWifiInfo;

/** The main tabs, the shake tab's Wi-Fi page and indicator, the push dot on the my tab. */
public class MainTabsTest extends AppTestCase {

	@Before
	public void setUp() throws Exception {
		// Every test in this class runs signed in.
		login("13800000005");
	}

	/** The shake indicator shows the authorised (red) or the plain (gray) Wi-Fi state. */
	private static boolean wifiRed(MainActivity main) {
		// Child 2 of the tab widget is the shake tab.
		View shake = main.mTabHost.getTabWidget().getChildAt(2);
		int icon = shadowOf(((ImageView) shake.findViewById(R.id.iv_icon)).getDrawable()).getCreatedFromResId();
		int colour = ((TextView) shake.findViewById(R.id.tv_main_text)).getCurrentTextColor();
		boolean red = icon == R.drawable.icon_wifi2;
		// Colour and icon must agree, so an indicator that is only half updated fails either way.
		assertEquals(main.getResources().getColor(red ? R.color.tabhost_text_red : R.color.tabhost_text_gray), colour);
		assertEquals(red ? R.drawable.icon_wifi2 : R.drawable.icon_wifi1, icon);
		return red;
	}

	@Test
	public void tabsSwitchPagesShakeOpensWifiPageAndPushDotShowsUntilMyOpens() {
		// covered at once: started and stopped before it ever resumed
		Robolectric.buildActivity(MainActivity.class).create().start().stop();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TabWidget tabs = main.mTabHost.getTabWidget();
		FragmentManager fragments = main.getSupportFragmentManager();
		assertTrue(fragments.findFragmentByTag("home") instanceof HomeFragment);
		tabs.getChildAt(1).performClick();
		assertTrue(fragments.findFragmentByTag("member") instanceof MemberFragment);
		// Switching tabs hides the previous fragment instead of removing it.
		assertTrue(fragments.findFragmentByTag("member").isVisible() && fragments.findFragmentByTag("home").isHidden());

		// the shake tab stays on the page shown and opens the Wi-Fi page; only its RESULT_OK marks the indicator
		assertEquals(false, wifiRed(main));
		tabs.getChildAt(2).performClick();
		// The current tab stays member; the click only starts the Wi-Fi page for a result.
		assertEquals("member", main.mTabHost.getCurrentTabTag());
		IntentForResult wifi = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(HomeWifiActivity.class, shadowOf(wifi.intent).getIntentClass());
		// A cancelled result with no data leaves the indicator gray.
		shadowOf(main).receiveResult(wifi.intent, Activity.RESULT_CANCELED, null);
		assertEquals(false, wifiRed(main));
		shadowOf(main).receiveResult(wifi.intent, Activity.RESULT_OK, new Intent().putExtra(MainActivity.CONNECT_NEW_WORK, true));
		assertEquals(true, wifiRed(main));

		// Child 4 is the my tab, and iv_dot is its push dot.
		View dot = tabs.getChildAt(4).findViewById(R.id.iv_dot);
		assertEquals(View.GONE, dot.getVisibility());
		main.sendBroadcast(new Intent("com.lorvivan.info"));
		// The broadcast is delivered on the main looper, so the looper is idled before the dot is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, dot.getVisibility());
		tabs.getChildAt(4).performClick();
		assertTrue(fragments.findFragmentByTag("my") instanceof MyFragment);
		assertEquals(View.GONE, dot.getVisibility());
		tabs.getChildAt(0).performClick();
		// Going back to home shows it again and hides my, so switching works in both directions.
		assertTrue(fragments.findFragmentByTag("home").isVisible() && fragments.findFragmentByTag("my").isHidden());
	}

	@Test
	public void shakeIndicatorFollowsTheMallNetworkAndItsPortal() {
		// The Wi-Fi service reports the mall SSID before the activity starts, so the indicator can
		// turn red without any Wi-Fi page result.
		WifiManager manager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(HomeWifiActivity.WTC_WIFI_SSID);
		shadowOf(manager).setConnectionInfo(info);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> wifiRed(main));

		// another network: gray at the next connectivity change
		shadowOf(info).setSSID("OTHER-AP");
		// Changing the SSID alone has no effect until this broadcast makes the activity read it
		// again.
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(false, wifiRed(main));
	}
}
