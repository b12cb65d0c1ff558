/*
 * Checks TakePrizeActivity's lottery and ShakeActivity's shake draw against the chances the server
 * keeps per mobile. Each test logs a fresh user in and sets chances on the server. It then drives
 * clicks or accelerometer events, waits for the PrizeDialog and reads its title. Blocks
 * synchronized on the server object are used to make a result come late, and setOnline(false)
 * makes requests fail.
 */
package com.lorvivan.client.ui.found;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lorvivan.client.AppTestCase;
import com.lorvivan.client.R;
import com.lorvivan.client.ui.common.dialog.PrizeDialog;
import com.lorvivan.client.user.CurrentUserManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** The lottery and the shake against the server's chances. */
public class PrizeTest extends AppTestCase {

	private static final String MOBILE = "13800000013", NO_CHANCE = "今天机会用光了，明天再来吧！";

	@Before
	public void user() throws Exception {
		// The stored user is cleared before logging in again, so each test starts with a new
		// session for the same mobile.
		CurrentUserManager.clearCurrentUser();
		login(MOBILE);
	}

	private static String title(Dialog d) {
		return ((TextView) d.findViewById(R.id.txt_title)).getText().toString();
	}

	private static boolean prizeShown() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Counts only a showing PrizeDialog whose title has been filled, so an empty dialog is not
		// taken as a result.
		return d instanceof PrizeDialog && d.isShowing() && !title(d).isEmpty();
	}

	@Test
	public void drawStopsOnServerTypeAndShowsItsDialogThenNoChanceToasts() throws Exception {
		server.setLotteryChances(MOBILE, 2);
		TakePrizeActivity a = Robolectric.buildActivity(TakePrizeActivity.class).setup().get();
		TextView rest = a.findViewById(R.id.tv_rest);
		View start = a.findViewById(R.id.rl_start);
		ListAdapter grid = ((android.widget.GridView) a.findViewById(R.id.gv_prize)).getAdapter();
		// Six cells and an enabled start button mean both the grid and the chance count have
		// loaded.
		waitFor(() -> grid.getCount() == 6 && start.isEnabled());
		assertEquals("2", rest.getText().toString());

		// the network fails on the first draw: no prize, and the button works again
		server.setOnline(false);
		start.performClick();
		// After a failed draw the button is enabled again and no dialog is shown.
		waitFor(() -> "没有获得抽奖数据！".equals(ShadowToast.getTextOfLatestToast()) && start.isEnabled());
		server.setOnline(true);
		assertNull(ShadowDialog.getLatestDialog());

		start.performClick();
		waitFor(PrizeTest::prizeShown);
		// One chance was used: 2 becomes 1.
		assertEquals("1", rest.getText().toString());
		// the next result comes late: the dot goes on turning until it is in, not stopping on the last prize
		Dialog first = ShadowDialog.getLatestDialog();
		// For six seconds of waiting, the latest dialog must stay the first one, so the spin has
		// not stopped on a result of its own.
		synchronized (server) {
			start.performClick();
			long end = System.currentTimeMillis() + 6000;
			waitFor(() -> System.currentTimeMillis() > end);
			assertSame(first, ShadowDialog.getLatestDialog());
		}
		waitFor(() -> ShadowDialog.getLatestDialog() != first && prizeShown());
		assertEquals("0", rest.getText().toString());
		// With no chances left the button is disabled.
		assertFalse(start.isEnabled());
		// the dot rests on one cell, and the dialog tells that cell's prize
		String type = null;
		// Exactly one cell is marked as the prize, and its type decides the expected title.
		for (int i = 0; i < 6; i++) {
			TakePrizeActivity.Prize p = (TakePrizeActivity.Prize) grid.getItem(i);
			if (p.isPrize()) {
				assertNull(type);
				type = p.getType();
			}
		}
		// Each named type has its own title; any other type expects the last one.
		String expected = type.equals("probability_coupon") ? "恭喜获得世贸城优惠券" : type.equals("probability_gift") ? "恭喜获得世贸城精美奖品一份"
				: type.equals("probability_void") ? "真遗憾，下次加油吧！" : "恭喜获得世贸城停车券";
		assertEquals(expected, title(ShadowDialog.getLatestDialog()));

		// the server now has no chances left: a new visit shows 0 and a tap only toasts
		TakePrizeActivity again = Robolectric.buildActivity(TakePrizeActivity.class).setup().get();
		View start2 = again.findViewById(R.id.rl_start);
		waitFor(start2::isEnabled);
		assertEquals("0", ((TextView) again.findViewById(R.id.tv_rest)).getText().toString());
		// The latest dialog is remembered, so the check below shows the tap opened none.
		Dialog shown = ShadowDialog.getLatestDialog();
		start2.performClick();
		assertEquals(NO_CHANCE, ShadowToast.getTextOfLatestToast());
		assertSame(shown, ShadowDialog.getLatestDialog());
	}

	@Test
	public void shakesDrawUntilServerAndLocalChancesRunOut() throws Exception {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// An accelerometer is registered with the shadow manager before the activity looks one up.
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(acc);
		server.setShakeChances(MOBILE, 4);
		ShakeActivity a = Robolectric.buildActivity(ShakeActivity.class).setup().get();
		TextView desc = a.findViewById(R.id.tv_desc);
		waitFor(() -> desc.getText().toString().equals("还有4次机会"));

		// ms is the event clock in milliseconds. Each event advances it by after and sends it in
		// nanoseconds; for example, 1040 plus 60 gives 1100 ms, a timestamp of 1100000000.
		long[] ms = {1000};
		java.util.function.BiConsumer<Long, Float> event = (after, x) -> shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder
				.newBuilder().setSensor(acc).setValues(new float[] {x, 0, 9.8f}).setTimestamp((ms[0] += after) * 1000000).build());
		event.accept(0L, 0f);			// at rest
		event.accept(40L, 40f);			// too soon after the last sample: ignored
		assertEquals("还有4次机会", desc.getText().toString());
		event.accept(60L, 40f);			// 100 ms after the last sample, |Δa| 40: a shake
		assertEquals("还有3次机会", desc.getText().toString());
		waitFor(PrizeTest::prizeShown);
		assertEquals("恭喜获得世贸城优惠券", title(ShadowDialog.getLatestDialog()));
		// While a round is shown the activity has no sensor listener registered.
		assertTrue(shadowOf(sm).getListeners().isEmpty());		// no shaking during a round
		confirm();

		// a late reply: the round waits for it instead of showing the last result
		synchronized (server) {
			// x drops from 40 to 0, which is again a change of 40: a shake.
			event.accept(100L, 0f);
			// Three seconds of looper time pass with no result while the server is held.
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
			assertFalse(prizeShown());
		}
		waitFor(PrizeTest::prizeShown);
		assertEquals("恭喜获得世贸城优惠券", title(ShadowDialog.getLatestDialog()));
		confirm();
		// no reply at all: the round says so
		server.setOnline(false);
		// From 0 to 40 is a shake; with the server offline, the round's title reports that no
		// result came.
		event.accept(100L, 40f);
		waitFor(PrizeTest::prizeShown);
		assertEquals("没有获得摇一摇结果！", title(ShadowDialog.getLatestDialog()));
		server.setOnline(true);
		confirm();

		// the server refuses the next draw (chances used elsewhere): its message is the result
		server.setShakeChances(MOBILE, 0);
		// x drops from 40 to 0, a shake: the local count falls to 0 at once, and the server's
		// refusal becomes the dialog title.
		event.accept(100L, 0f);
		assertEquals("还有0次机会", desc.getText().toString());
		waitFor(() -> prizeShown() && title(ShadowDialog.getLatestDialog()).equals(NO_CHANCE));
		confirm();

		event.accept(100L, 0f);			// a still phone is no shake
		assertNull(ShadowToast.getTextOfLatestToast());
		// A shake with no local chance left only shows the no-chance toast.
		event.accept(100L, 40f);
		assertEquals(NO_CHANCE, ShadowToast.getTextOfLatestToast());
	}

	private static void confirm() {
		// The idle lets the activity act on the confirm click before the next sensor event is
		// sent.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
