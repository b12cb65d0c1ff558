/*
 * Drives the product list against the server: the first page, the next page on reaching the
 * bottom, a pull to refresh from the top, the category bar, and taps on banners and items. title()
 * reads the entity behind a list position from the adapter, while visible rows are counted through
 * the list's children, so each wait uses whichever of the two the step changes. The activity is
 * driven to destroy at the end so its work stops with the case.
 */
package com.lorvivan.client.ui.wholesale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lorvivan.client.AppTestCase;
import com.lorvivan.client.R;
import com.lorvivan.client.entites.wholesale.ProductDetailEntity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The product list's categories, filter, pages, pull to refresh and item click. */
public class ProductListTest extends AppTestCase {

	private static String title(ListView list, int i) {
		return ((ProductDetailEntity) list.getAdapter().getItem(i)).getTitle();
	}

	@Test
	public void categoriesFilterPagesRefreshAndItemOpensDetail() throws Exception {
		login("13800000011");
		ActivityController<ProductListActivity> ctl = Robolectric.buildActivity(ProductListActivity.class).setup();
		ProductListActivity a = ctl.get();
		ListView list = a.findViewById(R.id.lv_productList);
		PullToRefreshScrollView pull = a.findViewById(R.id.pull_refresh_scrollview);
		AdapterView<?> categories = a.findViewById(R.id.horizon_listview);
		ListView banners = a.findViewById(R.id.lv_bannerList);
		// The first page of 10, the 4 categories and the 3 banners arrive in separate replies, so
		// all three are waited on.
		waitFor(() -> list.getChildCount() == 10 && categories.getChildCount() == 4 && banners.getChildCount() == 3);
		assertEquals("修身牛仔裤", ((TextView) list.getChildAt(1).findViewById(R.id.tv_title)).getText().toString());

		// reaching the bottom loads page 2 (the last 2 of 12); pulling at the top starts again at page 1
		pull.getRefreshableView().scrollTo(0, 1 << 20);
		waitFor(() -> list.getAdapter().getCount() == 12);
		assertEquals("棉麻四件套", title(list, 11));
		pull.getRefreshableView().scrollTo(0, 0);
		long t = SystemClock.uptimeMillis();
		// a banner tapped while the refresh waits for the server still opens its product
		synchronized (server) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
			// A down at y 10, then 16 moves to y 640 in steps of 40, then the release: a 630 px
			// drag.
			for (int y = 40; y <= 640; y += 40) pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 640, 0));
			waitFor(() -> list.getAdapter().getCount() == 0);
			banners.performItemClick(banners.getChildAt(0), 0, 0);
			assertEquals("p1", nextStarted(a).getStringExtra(ProductDetailActivity.INTENT_KEY_PRODUCT_ID));
		}
		// Leaving the lock lets the reply in: page 1 again, 10 items.
		waitFor(() -> list.getAdapter().getCount() == 10);
		assertEquals("纯棉休闲衬衫", title(list, 0));

		// the category bar opens; picking 鞋包 marks it and lists only its products
		a.findViewById(R.id.header_right).performClick();
		assertEquals(View.VISIBLE, categories.getVisibility());
		assertEquals("鞋包", ((TextView) categories.getChildAt(1).findViewById(R.id.tv_cagetotyName)).getText().toString());
		// Position 1 is the category shown as 鞋包, with its id passed as 1.
		categories.performItemClick(categories.getChildAt(1), 1, 1);
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("真皮单肩包 运动跑鞋 帆布双肩包", title(list, 0) + " " + title(list, 1) + " " + title(list, 2));
		assertEquals(View.GONE, a.findViewById(R.id.lv_bannerList).getVisibility());
		// The marker under the picked category is set after the reply, so it is waited for.
		waitFor(() -> categories.getChildAt(1).findViewById(R.id.v_line).getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, categories.getChildAt(0).findViewById(R.id.v_line).getVisibility());

		waitFor(() -> list.getChildCount() == 3);
		list.performItemClick(list.getChildAt(2), 2, 2);
		assertEquals("p11", nextStarted(a).getStringExtra(ProductDetailActivity.INTENT_KEY_PRODUCT_ID));
		ctl.pause().stop().destroy();
	}
}
