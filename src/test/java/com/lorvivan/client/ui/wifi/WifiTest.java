/*
 * Runs the Wi-Fi checks of LoginWifiActivity, shown after login, and of HomeWifiActivity against
 * Robolectric's shadow Wi-Fi manager. network() turns the radio on and sets one scan result and
 * the connected SSID. The screens then show an icon per passed check (on, connected, authorised)
 * and either move on, ask through a popup that comes about a second later, or leave. popup() waits
 * for a popup newer than the one given and checks its message; click() taps a button and requires
 * the popup to close; assertMain() checks the hand-over to MainActivity and whether it is told of
 * a new connection.
 */
package com.lorvivan.client.ui.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorvivan.client.AppTestCase;
import com.lorvivan.client.R;
import com.lorvivan.client.ui.main.MainActivity;

import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

/** The Wi-Fi check after login; the Wi-Fi page opened from the shake tab. */
public class WifiTest extends AppTestCase {

	/**
	 * The real manager is changed through the same calls the screens make; its shadow sets what
	 * they read back.
	 */
	private WifiManager manager;
	private ShadowWifiManager wifi;

	@Before
	public void setUp() throws Exception {
		// Each case starts logged in, as the screens are reached after login.
		login("13800000004");
		manager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		wifi = shadowOf(manager);
	}

	/** Wi-Fi on; the mall network in the scan results or not, connected to it or to another. */
	private void network(boolean inRange, boolean connected) {
		manager.setWifiEnabled(true);
		ScanResult scan = new ScanResult();
		scan.SSID = inRange ? LoginWifiActivity.WTC_WIFI_SSID : "OTHER-AP";
		wifi.setScanResults(Collections.singletonList(scan));
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(connected ? LoginWifiActivity.WTC_WIFI_SSID : "OTHER-AP");
		wifi.setConnectionInfo(info);
	}

	/** The next popup shown (they come about 1 s after the check), with its message. */
	private static PopupWindow popup(PopupWindow previous, String message) {
		PopupWindow[] win = new PopupWindow[1];
		// Assigning inside the condition keeps the last popup seen. Comparing with previous skips
		// one already handled, since the latest popup stays reported after it closes.
		waitFor(() -> (win[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != previous
				&& win[0] != null && win[0].isShowing());
		assertTrue(((TextView) win[0].getContentView().findViewById(R.id.txt_msg)).getText().toString().contains(message));
		return win[0];
	}

	private static void click(PopupWindow win, int button) {
		win.getContentView().findViewById(button).performClick();
		assertFalse(win.isShowing());
	}

	private static void assertMain(Activity activity, boolean newWork) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class, shadowOf(next).getIntentClass());
		// The extra defaults to false when missing, so the paths that pass false must not mark a
		// new connection.
		assertEquals(newWork, next.getBooleanExtra(MainActivity.CONNECT_NEW_WORK, false));
		assertTrue(activity.isFinishing());
	}

	private static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void connectedAndAuthorisedGoesOnToMainWithNewConnection() {
		network(true, true);
		LoginWifiActivity check = Robolectric.buildActivity(LoginWifiActivity.class).setup().get();
		assertTrue(shown(check, R.id.img_wifi_enabled) && shown(check, R.id.img_wifi_connect));
		// Authorisation finishes later than the first two checks, so the next button is waited
		// for.
		waitFor(() -> shown(check, R.id.btn_next));
		assertTrue(shown(check, R.id.img_wifi_auth));
		check.findViewById(R.id.btn_next).performClick();
		assertMain(check, true);
	}

	@Test
	public void wifiOffOrMallNetworkOutOfRangeGoesStraightToMain() {
		manager.setWifiEnabled(false);
		// No wait is needed: with Wi-Fi off, the screen hands over during setup.
		assertMain(Robolectric.buildActivity(LoginWifiActivity.class).setup().get(), false);

		network(false, false);
		assertMain(Robolectric.buildActivity(LoginWifiActivity.class).setup().get(), false);
	}

	@Test
	public void inRangeNotConnectedAsksToSwitchCancelGoesToMainConfirmOpensSettingsAndRechecks() {
		network(true, false);
		LoginWifiActivity check = Robolectric.buildActivity(LoginWifiActivity.class).setup().get();
		assertTrue(shown(check, R.id.img_wifi_enabled));
		assertFalse(shown(check, R.id.img_wifi_connect));
		PopupWindow ask = popup(null, "是否手动切换");
		click(ask, R.id.btn_cancel);
		assertMain(check, false);

		LoginWifiActivity again = Robolectric.buildActivity(LoginWifiActivity.class).setup().get();
		// The second screen's popup is a new one, while ask still holds the first, so popup()
		// waits for the new one.
		click(ask = popup(ask, "是否手动切换"), R.id.btn_confirm);
		IntentForResult settings = shadowOf(again).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, settings.intent.getAction());
		// the user joins the mall network in the settings and comes back: the check starts over
		network(true, true);
		// A cancelled result still starts the check over, so the outcome follows the network state
		// and not the result code.
		shadowOf(again).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
		waitFor(() -> shown(again, R.id.btn_next));
		assertTrue(shown(again, R.id.img_wifi_connect) && shown(again, R.id.img_wifi_auth));
		assertFalse(again.isFinishing());
	}

	@Test
	public void leavingWithinTheSecondBeforeAPromptShowsLeavesNoPrompt() {
		network(true, false);
		// Destroyed within the second before its prompt; no popup may appear afterwards, as
		// checked 2 s later.
		Robolectric.buildActivity(LoginWifiActivity.class).setup().pause().stop().destroy();
		manager.setWifiEnabled(false);
		Robolectric.buildActivity(HomeWifiActivity.class).setup().pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}

	@Test
	public void portalRefusalAlertsThenGoesToMain() {
		// expireSession comes from AppTestCase; with it, the portal authorisation is refused even
		// though the mall network is joined.
		expireSession();
		network(true, true);
		LoginWifiActivity check = Robolectric.buildActivity(LoginWifiActivity.class).setup().get();
		click(popup(null, "您可以进入之后重新连接" + LoginWifiActivity.WTC_WIFI_SSID), R.id.btn_confirm);
		// Neither the auth icon nor the next button appears after the refusal.
		assertFalse(shown(check, R.id.btn_next) || shown(check, R.id.img_wifi_auth));
		assertMain(check, false);
	}

	@Test
	public void homeWifiPageTurnsWifiOnJoinsAuthorisesAndReportsNewConnection() {
		network(true, false);
		manager.setWifiEnabled(false);
		HomeWifiActivity page = Robolectric.buildActivity(HomeWifiActivity.class).setup().get();
		assertFalse(shown(page, R.id.img_wifi_enabled));
		PopupWindow ask = popup(null, "是否打开WIFI开关");
		click(ask, R.id.btn_confirm);
		assertTrue(manager.isWifiEnabled());
		assertTrue(shown(page, R.id.img_wifi_enabled));
		// on but not on the mall network: cancelling leaves the page as it is
		click(ask = popup(ask, "是否手动切换"), R.id.btn_cancel);
		assertFalse(shown(page, R.id.img_wifi_connect) || page.isFinishing());

		page = Robolectric.buildActivity(HomeWifiActivity.class).setup().get();
		click(popup(ask, "是否手动切换"), R.id.btn_confirm);
		IntentForResult settings = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, settings.intent.getAction());
		network(true, true);
		shadowOf(page).receiveResult(settings.intent, Activity.RESULT_OK, null);
		// page is reassigned above, so the lambda needs this unchanging copy.
		HomeWifiActivity done = page;
		waitFor(() -> shown(done, R.id.btn_next));
		assertTrue(shown(page, R.id.img_wifi_enabled) && shown(page, R.id.img_wifi_connect) && shown(page, R.id.img_wifi_auth));
		page.findViewById(R.id.btn_next).performClick();
		// Unlike the login check, this page reports back through its result and finishes instead
		// of starting MainActivity.
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
		assertTrue(shadowOf(page).getResultIntent().getBooleanExtra(MainActivity.CONNECT_NEW_WORK, false));
		assertTrue(page.isFinishing());
	}
}
