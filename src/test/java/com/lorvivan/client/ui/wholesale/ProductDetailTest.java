/*
 * Opens ProductDetailActivity for the seeded products p1 to p4 and checks what it shows and how
 * its buttons respond. open() starts the screen with a product id and polls until the title text
 * matches, which marks the detail as loaded; text() and visibility() read views by id. The cases
 * cover the filled texts, pictures and tabs, a failed load and the refusals when reserving, the
 * share panel and the points it earns, and a booked zero-price product whose shared link, opened
 * three times, qualifies the booking.
 */
package com.lorvivan.client.ui.wholesale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvivan.client.AppTestCase;
import com.lorvivan.client.R;
import com.lorvivan.client.application.PropertiesUtil;
import com.lorvivan.client.ui.web.SimpleWebActivity;
import com.lorvivan.client.user.UserInfo;

import java.net.URL;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cordova.UrlDictMapping;

/** The product detail (texts, pictures, tabs, reserve) and sharing it. */
public class ProductDetailTest extends AppTestCase {

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The detail of the product, once its texts are filled. */
	private static ProductDetailActivity open(String productId, String title) {
		Intent intent = new Intent().putExtra(ProductDetailActivity.INTENT_KEY_PRODUCT_ID, productId);
		ProductDetailActivity a = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
		// The title is only filled from the server's reply, so matching it waits out the request;
		// the other texts can then be read at once.
		waitFor(() -> title.equals(text(a.getWindow().getDecorView(), R.id.txt_title)));
		return a;
	}

	private static int visibility(ProductDetailActivity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	@Test
	public void detailShowsTextsAndPicturesAndTabsSwitchPages() throws Exception {
		login("13800000021");
		ProductDetailActivity a = open("p2", "修身牛仔裤");
		View root = a.getWindow().getDecorView();
		// Subtitle, final and retail price, discount, daily start time, shop, floor and address of
		// p2, joined by spaces.
		assertEquals("经典直筒版型 89 299 3.0 每天10:00开抢 潮流服饰馆 F1 A区101", String.join(" ", text(root, R.id.txt_sub_title),
				text(root, R.id.txt_final_price), text(root, R.id.txt_retail_price), text(root, R.id.txt_discount),
				text(root, R.id.tv_grabTime), text(root, R.id.tv_store_name), text(root, R.id.tv_floor), text(root, R.id.tv_address)));
		assertEquals(2, ((ViewPager) a.findViewById(R.id.top_pic_pager)).getAdapter().getCount());
		// One indicator dot per picture in the top pager.
		assertEquals(2, ((ViewGroup) a.findViewById(R.id.layout_top_pic_points)).getChildCount());
		assertEquals(View.GONE, visibility(a, R.id.ll_activityInfo));
		// one row per line of each text: detailInfo 3, attention 2, introduce 2
		ViewGroup detail = a.findViewById(R.id.content_detail);
		assertEquals("规格：均码", ((TextView) detail.getChildAt(0)).getText().toString());
		assertEquals(3, detail.getChildCount());
		assertEquals(2, ((ViewGroup) a.findViewById(R.id.content_notice)).getChildCount());
		assertEquals(2, ((ViewGroup) a.findViewById(R.id.content_introduction)).getChildCount());

		a.findViewById(R.id.nav_notice).performClick();
		// Only the tapped tab's content shows; the tab's second child, its marker, turns visible
		// and the other tabs' markers invisible.
		assertEquals(Arrays.asList(View.GONE, View.VISIBLE, View.GONE), Arrays.asList(visibility(a, R.id.content_detail),
				visibility(a, R.id.content_notice), visibility(a, R.id.content_introduction)));
		assertEquals(View.VISIBLE, ((ViewGroup) a.findViewById(R.id.nav_notice)).getChildAt(1).getVisibility());
		assertEquals(View.INVISIBLE, ((ViewGroup) a.findViewById(R.id.nav_detail)).getChildAt(1).getVisibility());
		a.findViewById(R.id.nav_indtroduction).performClick();
		assertEquals(Arrays.asList(View.GONE, View.GONE, View.VISIBLE), Arrays.asList(visibility(a, R.id.content_detail),
				visibility(a, R.id.content_notice), visibility(a, R.id.content_introduction)));

		// the detail pictures wait behind the placeholder until the page is scrolled to its end
		ViewGroup pictures = a.findViewById(R.id.layout_details);
		// The scroll view is taken as the pictures' grandparent, so this depends on the layout
		// nesting.
		NestedScrollView page = (NestedScrollView) pictures.getParent().getParent();
		assertEquals(2, pictures.getChildCount());
		// 100 px is short of the end; two seconds of idling show that the pictures do not appear
		// on a timer.
		page.scrollTo(0, 100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.GONE, pictures.getVisibility());
		assertEquals(View.VISIBLE, visibility(a, R.id.iv_default));
		// Scrolling by the content's full height reaches the end, which swaps the placeholder for
		// the pictures.
		page.scrollTo(0, page.getChildAt(0).getHeight());
		waitFor(() -> pictures.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, visibility(a, R.id.iv_default));
	}

	@Test
	public void reserveRefusesSoldOutAndBookedAndBooksOtherwise() throws Exception {
		UserInfo user = login("13800000022");
		// the detail could not be loaded: booking, shop, call and map do nothing
		server.setOnline(false);
		ProductDetailActivity failed = Robolectric.buildActivity(ProductDetailActivity.class,
				new Intent().putExtra(ProductDetailActivity.INTENT_KEY_PRODUCT_ID, "p2")).setup().get();
		// The loading dialog closing marks the failed request as finished.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		server.setOnline(true);
		// Back online before the taps, so any refusal comes from the failed load alone and not
		// from a second request failing.
		for (int id : new int[] {R.id.btn_reserve, R.id.ll_shop, R.id.ll_call_phone, R.id.get_map}) failed.findViewById(id).performClick();
		assertNull(shadowOf(failed).getNextStartedActivity());

		// the server refuses a product that starts tomorrow: its message, no order page
		ProductDetailActivity early = open("p4", "记忆棉枕头");
		early.findViewById(R.id.btn_reserve).performClick();
		// Waited for, because this refusal comes back in the server's reserve reply.
		waitFor(() -> "活动尚未开始".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(early).getNextStartedActivity());

		ProductDetailActivity soldOut = open("p3", "真皮单肩包");
		soldOut.findViewById(R.id.btn_reserve).performClick();
		// Checked without waiting, so the sold-out case is decided from the loaded detail, with no
		// request and no dialog.
		assertEquals("商品已经卖完了，到店逛逛吧！", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		ProductDetailActivity a = open("p2", "修身牛仔裤");
		a.findViewById(R.id.btn_reserve).performClick();
		Intent next = nextStarted(a);
		assertEquals(SimpleWebActivity.class, shadowOf(next).getIntentClass());
		// The order page's URL carries the server's code for p2 and this user, with the start and
		// end time texts copied from the screen.
		assertEquals(UrlDictMapping.getLocalHtml("orderSuccess") + "?qrCode=WTC-APPT-p2-" + user.getUserId() + "&startTime="
				+ text(a.getWindow().getDecorView(), R.id.txt_start_time) + "&endTime="
				+ text(a.getWindow().getDecorView(), R.id.txt_end_time), next.getStringExtra("url"));

		ProductDetailActivity booked = open("p2", "修身牛仔裤");
		booked.findViewById(R.id.btn_reserve).performClick();
		// A second reserve for the same product is refused at once, again without the dialog.
		assertEquals("已完成预约，请到我的预约中查看", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void shareShowsPanelAndReportsFinishedShare() throws Exception {
		login("13800000023");
		ProductDetailActivity a = open("p1", "纯棉休闲衬衫");
		// a zero-price share product not booked yet tells how many friends it takes
		assertEquals(View.VISIBLE, visibility(a, R.id.ll_activityInfo));
		assertEquals("先预约再分享给3位好友即可0元购买本商品 还剩5份", text(a.getWindow().getDecorView(), R.id.tv_shareTimes)
				+ " " + text(a.getWindow().getDecorView(), R.id.tv_surplus));

		// Only the registration entry exists before sharing, so the new entry below can only come
		// from the share.
		assertEquals("注册赠送100积分", scoreRecord());
		a.findViewById(R.id.tv_share).performClick();
		AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
		ShadowAlertDialog shadow = shadowOf(panel);
		assertEquals("分享到", shadow.getTitle().toString());
		assertEquals("[微信, 微信朋友圈, QQ, QQ空间]", Arrays.toString(shadow.getItems()));
		// Item 1 is the second of the four targets; finishing it toasts first, and the server adds
		// the 10 points afterwards.
		shadow.clickOnItem(1);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		waitFor(() -> "分享获得10积分".equals(scoreRecord()));
	}

	@Test
	public void bookedZeroPriceProductSharesActivityLinkThatFriendsOpenToQualify() throws Exception {
		UserInfo user = login("13800000024");
		ProductDetailActivity a = open("p1", "纯棉休闲衬衫");
		a.findViewById(R.id.btn_reserve).performClick();
		nextStarted(a);

		ProductDetailActivity booked = open("p1", "纯棉休闲衬衫");
		booked.findViewById(R.id.tv_share).performClick();
		// The panel's preview is the title, content and link on separate lines; only the first and
		// third lines are checked.
		String[] preview = ((TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString().split("\n");
		assertEquals("[0元抢购中]纯棉休闲衬衫", preview[0]);
		assertEquals(PropertiesUtil.getAppServerUrl() + "/WTCManager/appointmentActivityShare/appointmentShareActivityAction.do"
				+ "?method=appointmentActivityShare&userId=" + user.getUserId() + "&id=p1&joinShare=true", preview[2]);
		// three friends open the shared link: the booking now qualifies for the zero price
		for (int i = 0; i < 3; i++) new URL(preview[2]).openStream().close();
		ProductDetailActivity qualified = open("p1", "纯棉休闲衬衫");
		assertEquals("恭喜您已经获得0元购资格", text(qualified.getWindow().getDecorView(), R.id.tv_shareTimes));
	}
}
