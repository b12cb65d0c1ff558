/*
 * Checks the home page inside MainActivity. Banners load from the test server and are stored in
 * the public data cache, and a click on a banner opens a screen chosen by its type. When the
 * server is stopped, the next start shows the cached list. clickBanner brings one page into view
 * and clicks only the child that sits at the pager's scroll position, then reads which activity
 * the click started. The server is restarted in a finally block, so the tests that follow still
 * have one.
 */
package com.lorvivan.client.ui.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.lorvivan.client.AppTestCase;
import com.lorvivan.client.R;
import com.lorvivan.client.common.cache.CacheManager;
import com.lorvivan.client.entites.home.BannerItem;
import com.lorvivan.client.ui.found.CaptureActivity;
import com.lorvivan.client.ui.main.MainActivity;
import com.lorvivan.client.ui.map.MapActivity;
import com.lorvivan.client.ui.park.ParkActivity;
import com.lorvivan.client.ui.web.PullrefreshWebActivity;
import com.lorvivan.client.ui.web.SimpleWebActivity;
import com.lorvivan.client.ui.wholesale.ProductDetailActivity;
import com.lorvivan.client.ui.wholesale.ProductListActivity;

import cordova.UrlDictMapping;

import java.util.List;

import mallserver.MallServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The home banners (server, public data cache, click by type); the home buttons. */
public class HomeFragmentTest extends AppTestCase {

	private static ViewPager banner(MainActivity main) {
		// The banner ViewPager is the first child of layout_banner.
		return (ViewPager) ((ViewGroup) main.findViewById(R.id.layout_banner)).getChildAt(0);
	}

	/** Shows page i of the banner, clicks it and returns what it started (null for nothing). */
	private static Intent clickBanner(MainActivity main, int i) {
		ViewPager pager = banner(main);
		// Without smooth scrolling, scrollX jumps straight to the page's left edge.
		pager.setCurrentItem(i, false);
		shadowOf(Looper.getMainLooper()).idle();
		for (int c = 0; c < pager.getChildCount(); c++) {
			// Only the page whose left edge equals scrollX is on screen, so only that page is
			// clicked.
			if (pager.getChildAt(c).getLeft() == pager.getScrollX()) pager.getChildAt(c).performClick();
		}
		// Returns null when the click started nothing, which the fourth banner relies on.
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void bannersComeFromServerAreCachedForNextTimeAndOpenTheScreenOfTheirType() throws Exception {
		// The cache starts empty, so the first start has to get its banners from the server.
		assertNull(CacheManager.getPublicDataCache().getCache("HOME_BANNER_ITEMS"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The adapter being set and the loading dialog being closed together mark the load as
		// finished.
		waitFor(() -> banner(main).getAdapter() != null && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(4, banner(main).getAdapter().getCount());
		List<BannerItem> cached = (List<BannerItem>) CacheManager.getPublicDataCache().getCache("HOME_BANNER_ITEMS");
		assertEquals(4, cached.size());
		assertEquals("banner_p1", cached.get(1).getPicId());

		// Banner 0 opens the activity detail page with its id, banner 1 opens product detail with
		// its product id, and banner 2 opens a shop page with its store id.
		Intent activity = clickBanner(main, 0);
		assertEquals(SimpleWebActivity.class, shadowOf(activity).getIntentClass());
		assertEquals(UrlDictMapping.getLocalHtml("activityDetail") + "?id=act1", activity.getStringExtra("url"));
		Intent product = clickBanner(main, 1);
		assertEquals(ProductDetailActivity.class, shadowOf(product).getIntentClass());
		assertEquals("p1", product.getStringExtra("product_id"));
		assertEquals(UrlDictMapping.getLocalHtml("shop3") + "?storeId=s1", clickBanner(main, 2).getStringExtra("url"));
		// a product banner without a product opens nothing
		assertNull(clickBanner(main, 3));

		// server down: the next start shows the cached banners and drops its loading dialog
		server.stop();
		try {
			MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
			// The adapter is read with no wait, so the cached banners must be shown synchronously
			// during setup.
			assertEquals(4, banner(offline).getAdapter().getCount());
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			assertEquals(ProductDetailActivity.class, shadowOf(clickBanner(offline, 1)).getIntentClass());
		} finally {
			// Restarted on the same port in finally, so later tests have a server even when an
			// assertion here fails.
			server = MallServer.start(18080);
		}
	}

	@Test
	public void homeButtonsOpenTheirScreens() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// buttons and screens are parallel arrays: button i must open screen i.
		int[] buttons = {R.id.nav_btn_wholesale, R.id.nav_btn_cheap, R.id.nav_btn_park, R.id.nav_btn_scan, R.id.nav_btn_guide};
		Class<?>[] screens = {ProductListActivity.class, PullrefreshWebActivity.class, ParkActivity.class, CaptureActivity.class,
				MapActivity.class};
		Intent[] opened = new Intent[buttons.length];
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			opened[i] = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i], shadowOf(opened[i]).getIntentClass());
		}
		// The cheap button opens the local cheap page and asks for a loading indicator on start.
		assertEquals(UrlDictMapping.getLocalHtml("cheap"), opened[1].getStringExtra("url"));
		assertTrue(opened[1].getBooleanExtra("show_loading_on_start", false));
		assertEquals("F1", opened[4].getStringExtra("map_floor"));
		// The wholesale list gets no url extra at all.
		assertFalse(opened[0].hasExtra("url"));
	}
}
