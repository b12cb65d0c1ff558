/*
 * Checks the member, discover and my tabs of one MainActivity that is signed in before each test.
 * The member test records every text the score line takes and decodes the QR bitmap with ZXing. It
 * also drives the kept controller through pause and resume to trigger a fresh load. assertEntries
 * clicks each entry and checks the screen it opened, along with its local page and loading flag.
 * The my test writes to and empties the news table, then cycles the activity, to show that the dot
 * follows the table.
 */
package com.lorvivan.client.ui.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lorvivan.client.AppTestCase;
import com.lorvivan.client.R;
import com.lorvivan.client.ui.common.dialog.CustomDialog;
import com.lorvivan.client.ui.found.CaptureActivity;
import com.lorvivan.client.ui.found.ShakeActivity;
import com.lorvivan.client.ui.found.TakePrizeActivity;
import com.lorvivan.client.ui.main.MainActivity;
import com.lorvivan.client.ui.settings.SettingsActivity;
import com.lorvivan.client.ui.sqlite.NewsDao;
import com.lorvivan.client.ui.web.PullrefreshWebActivity;
import com.lorvivan.client.ui.web.SimpleWebActivity;

import cordova.UrlDictMapping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The member tab, the discover entries, the my tab and its news dot. */
public class TabPagesTest extends AppTestCase {

	/**
	 * Kept so a test can drive lifecycle steps of the same activity: pause, stop, restart and
	 * resume.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		login("13800000011");
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
	}

	private void openTab(int index) {
		main.mTabHost.getTabWidget().getChildAt(index).performClick();
	}

	/** Clicks each entry and checks the screen it opens and, for a web screen, its local page. */
	private void assertEntries(int[] entries, Class<?>[] screens, String[] pages) {
		for (int i = 0; i < entries.length; i++) {
			main.findViewById(entries[i]).performClick();
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i], shadowOf(next).getIntentClass());
			// A null page means a native screen: no url and no loading flag. Otherwise the url
			// must be the local page and the flag must be true.
			assertEquals(pages[i] == null ? null : UrlDictMapping.getLocalHtml(pages[i]), next.getStringExtra("url"));
			assertEquals(pages[i] != null, next.getBooleanExtra("show_loading_on_start", false));
		}
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void memberCardShowsInfoQrCodeEnlargedQrAndScoreRecord() throws Exception {
		openTab(1);
		View page = main.getSupportFragmentManager().findFragmentByTag("member").getView();
		List<String> scoreLines = new ArrayList<>();
		((TextView) page.findViewById(R.id.tv_currentscore)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				scoreLines.add(s.toString());
			}
		});
		// user info and score record, asked on creation and again on resume: five answers
		waitFor(() -> scoreLines.size() == 5);
		assertTrue(text(page, R.id.tv_number).matches("NO\\.88\\d{6}"));
		assertEquals("普通会员", text(page, R.id.tv_level));
		assertEquals("到下一等级会员还需400积分，继续加油哦！", text(page, R.id.tv_nextscore));
		// the answers come in any order: the line never shows a missing score, and ends with record and score
		assertEquals("注册赠送100积分 当前积分100分", text(page, R.id.tv_currentscore));
		assertTrue(scoreLines.toString(), scoreLines.stream().noneMatch(line -> line.contains("null")));
		// The loading dialog has closed once all answers are in.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// the QR image holds the member number; a click shows the same image enlarged, a click on that closes it
		ImageView code = page.findViewById(R.id.iv_code);
		Bitmap qr = ((BitmapDrawable) code.getDrawable()).getBitmap();
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		// The pixels are read back for ZXing. PURE_BARCODE tells the reader the image holds
		// nothing but the code, so it does not search for one.
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		String content = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(),
				qr.getHeight(), pixels))), Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
		// substring(3) drops the NO. prefix, so a number shown as NO.88 followed by six digits
		// must decode as WTC-MEMBER-88 followed by the same digits.
		assertEquals("WTC-MEMBER-" + text(page, R.id.tv_number).substring(3), content);
		code.performClick();
		CustomDialog big = (CustomDialog) ShadowDialog.getLatestDialog();
		assertTrue(big.isShowing());
		ImageView full = big.findViewById(R.id.imgFull);
		// assertSame: the enlarged dialog shows the very same Bitmap object, not a fresh
		// rendering.
		assertSame(qr, ((BitmapDrawable) full.getDrawable()).getBitmap());
		full.performClick();
		assertFalse(big.isShowing());

		assertEntries(new int[] {R.id.ll_get_baby, R.id.ll_activity_rule},
				new Class<?>[] {SimpleWebActivity.class, SimpleWebActivity.class}, new String[] {"getBaby", "activityRule"});
		main.findViewById(R.id.ll_score_shop).performClick();
		// The score shop url carries the current score, 100 here, the same as the record line.
		assertEquals(UrlDictMapping.getLocalHtml("scoreShop") + "?score=100", shadowOf(main).getNextStartedActivity().getStringExtra("url"));

		// the server refuses the session: the loading dialog of the next visit still closes
		expireSession();
		// Pausing and resuming asks for the data again, which opens the loading dialog.
		controller.pause().resume();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		waitFor(() -> !loading.isShowing());
	}

	@Test
	public void discoverEntriesOpenTheirPagesAndScreens() {
		openTab(3);
		// Entries with a null page are native screens: scan, prize and shake.
		assertEntries(new int[] {R.id.ll_ranking, R.id.ll_shopOwner, R.id.ll_activity, R.id.ll_scan, R.id.ll_prize, R.id.ll_merry,
				R.id.ll_shake, R.id.ll_shop_guide},
				new Class<?>[] {PullrefreshWebActivity.class, SimpleWebActivity.class, SimpleWebActivity.class, CaptureActivity.class,
						TakePrizeActivity.class, SimpleWebActivity.class, ShakeActivity.class, SimpleWebActivity.class},
				new String[] {"shoplist", "shopOwner", "activity", null, null, "joy", null, "shop_guide"});
	}

	@Test
	public void myEntriesOpenTheirPagesAndTheNewsDotFollowsTheNewsTable() {
		openTab(4);
		View dot = main.findViewById(R.id.iv_dot2);
		assertEquals(View.GONE, dot.getVisibility());
		assertEntries(new int[] {R.id.ll_myAppointment, R.id.ll_coupon, R.id.ll_news, R.id.ll_collection, R.id.ll_attention,
				R.id.ll_settings},
				new Class<?>[] {SimpleWebActivity.class, SimpleWebActivity.class, SimpleWebActivity.class, SimpleWebActivity.class,
						SimpleWebActivity.class, SettingsActivity.class},
				new String[] {"myAppointment", "coupon", "messages", "favor", "attention", null});

		// an unread message in the table lights the dot when the page comes back; once read, it goes out again
		NewsDao news = new NewsDao(main);
		news.add("m1");
		// A full pause, stop, restart, start and resume cycle is what makes the page read the news
		// table again.
		controller.pause().stop().restart().start().resume();
		assertEquals(View.VISIBLE, dot.getVisibility());
		// deleteAll empties the table, so the next cycle turns the dot off.
		news.deleteAll();
		controller.pause().stop().restart().start().resume();
		assertEquals(View.GONE, dot.getVisibility());
		// a new message broadcast lights it at once
		main.sendBroadcast(new Intent("com.lorvivan.info"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, dot.getVisibility());
	}
}
