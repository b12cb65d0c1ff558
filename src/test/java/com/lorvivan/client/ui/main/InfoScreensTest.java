/*
 * Checks three screens that need no server data. These are the order success screen (its header,
 * underlined rule link and done toast), the shop store title, and the four-page intro pager. Each
 * intro page is identified by the resource id Robolectric recorded when it created that page's
 * picture. The test then checks the page's indicator dots against that id.
 */
package com.lorvivan.client.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvivan.client.AppTestCase;
import com.lorvivan.client.R;
import com.lorvivan.client.ui.wholesale.OrderSuccActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The order success, shop store and intro (start animation) screens open with their content. */
public class InfoScreensTest extends AppTestCase {

	private static int resId(View v) {
		// Only drawables that were created from a resource carry the recorded id.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void orderSuccessShopStoreAndIntroScreensShowTheirContent() {
		Activity order = Robolectric.buildActivity(OrderSuccActivity.class).setup().get();
		assertEquals("预约抢购", ((TextView) order.findViewById(R.id.header_text)).getText().toString());
		Spanned rule = (Spanned) ((TextView) order.findViewById(R.id.tv_rule)).getText();
		assertEquals("查看预约抢购活动规则", rule.toString());
		assertEquals(1, rule.getSpans(0, rule.length(), UnderlineSpan.class).length);
		order.findViewById(R.id.header_right).performClick();
		assertEquals("您点击了完成", ShadowToast.getTextOfLatestToast());
		// The done button only shows a toast; the screen stays open.
		assertFalse(order.isFinishing());

		Activity shop = Robolectric.buildActivity(ShopStoreActivity.class).setup().get();
		// The content root's first child is the activity's layout, and that layout's first child
		// is the title.
		ViewGroup store = (ViewGroup) ((ViewGroup) shop.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("世贸城商铺", ((TextView) store.getChildAt(0)).getText().toString());

		// four pictures load1..load4; page k lights dot k of its four; the last page's button closes the pager
		Activity intro = Robolectric.buildActivity(StartAnimationActivity.class).setup().get();
		ViewPager pager = intro.findViewById(R.id.viewpager);
		assertEquals(4, pager.getAdapter().getCount());
		// Keeping three pages offscreen next to the current one makes the pager create all four
		// page views.
		pager.setOffscreenPageLimit(3);
		waitFor(() -> pager.getChildCount() == 4);
		int seen = 0;
		for (int i = 0; i < 4; i++) {
			View page = pager.getChildAt(i);
			// k is the page's position among load1 to load4, found from its picture rather than
			// from child order, because the pager's children need not be in page order.
			int k = Arrays.asList(R.drawable.load1, R.drawable.load2, R.drawable.load3, R.drawable.load4)
					.indexOf(resId(page.findViewById(R.id.iv)));
			// Each page sets its own bit, and 15 (binary 1111) proves all four pictures appeared.
			// An index of -1 shifts by 31 and can never add up to 15.
			seen |= 1 << k;
			ViewGroup dots = page.findViewById(R.id.points);
			assertEquals(4, dots.getChildCount());
			for (int j = 0; j < 4; j++) {
				assertEquals(j == k ? R.drawable.pub_pagerindicator_point1 : R.drawable.pub_pagerindicator_point0, resId(dots.getChildAt(j)));
			}
			assertEquals(k == 3 ? View.VISIBLE : View.GONE, page.findViewById(R.id.btn).getVisibility());
			if (k == 3) page.findViewById(R.id.btn).performClick();
		}
		assertEquals(15, seen);
		// The button on the last page finishes the intro activity.
		assertTrue(intro.isFinishing());
	}
}
