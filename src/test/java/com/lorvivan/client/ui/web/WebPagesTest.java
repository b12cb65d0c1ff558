/*
 * Opens the local Cordova pages in SimpleWebActivity and PullrefreshWebActivity through start(),
 * which passes the page URL looked up by key and whether to show the loading dialog. idle()
 * advances the main looper's clock so that delayed dismissals run. The page-load events are fed to
 * the web view's client by hand, and the pull is a synthetic drag. A third case scans the app
 * sources so that every literal page key resolves to an asset.
 */
package com.lorvivan.client.ui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lorvivan.client.AppTestCase;
import com.lorvivan.client.R;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cordova.UrlDictMapping;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The local web pages, plain and pull to refresh. */
public class WebPagesTest extends AppTestCase {

	/**
	 * The url extra is the file URL from UrlDictMapping; show_loading_on_start decides whether the
	 * dialog opens before the page loads.
	 */
	private static <T extends android.app.Activity> T start(Class<T> type, String key, boolean loading) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
				.putExtra("url", UrlDictMapping.getLocalHtml(key)).putExtra("show_loading_on_start", loading);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void simplePageShowsLoadingUntilLoadedAndBackCloses() {
		SimpleWebActivity activity = start(SimpleWebActivity.class, "messages", true);
		WebView web = activity.findViewById(R.id.cordova_webview);
		String url = "file:///android_asset/www/messages.html";
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		assertTrue(activity.getLoadingDialog().isShowing());

		// the page events as the web view reports them, through Cordova to the activity
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.onPageStarted(web, url, null);
		client.onPageFinished(web, url);
		// The dialog outlives the finished page by more than 400 ms and is gone by 600 ms: still
		// showing after 400, closed after 400 + 200.
		idle(400);
		assertTrue(activity.getLoadingDialog().isShowing());
		idle(200);
		assertFalse(activity.getLoadingDialog().isShowing());

		activity.findViewById(R.id.btn_back).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pullAsksThePageToRefreshItsData() {
		// the caller's extra decides whether the loading dialog shows until the page has loaded
		assertFalse(start(PullrefreshWebActivity.class, "cheap", false).getLoadingDialog().isShowing());
		PullrefreshWebActivity activity = start(PullrefreshWebActivity.class, "cheap", true);
		WebView web = activity.findViewById(R.id.cordova_webview);
		String url = "file:///android_asset/www/cheap.html";
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		assertTrue(activity.getLoadingDialog().isShowing());
		shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		idle(600);
		assertFalse(activity.getLoadingDialog().isShowing());

		// a finger pulls the page down and lets go
		PullToRefreshScrollView ptr = activity.findViewById(R.id.pull_refresh_scrollview);
		long t = SystemClock.uptimeMillis();
		// From y 10 to 810 in steps of 20: one down, then 40 moves, an 800 px drag spread over 800
		// ms, released at 900 ms.
		for (int y = 10; y <= 810; y += 20) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + y, y == 10 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 100, 810, 0));

		// The release runs the page's own refreshLoadData function instead of reloading the page
		// URL, shows the dialog again and ends the pull state at once.
		assertEquals("javascript:refreshLoadData()", shadowOf(web).getLastLoadedUrl());
		assertTrue(activity.getLoadingDialog().isShowing());
		assertFalse(ptr.isRefreshing());
		idle(600);
		assertFalse(activity.getLoadingDialog().isShowing());
	}

	/** Each key the code hands to UrlDictMapping names a page in assets/www. */
	@Test
	public void everyPageKeyInTheCodeHasItsPage() throws Exception {
		// Group 1 takes the string literal passed to getLocalHtml, so keys built at run time are
		// not seen. The matcher starts on an empty input and is reset for each file.
		Matcher key = Pattern.compile("getLocalHtml\\(\\s*\"([^\"]+)\"").matcher("");
		int found = 0;
		// The path is relative, so the scan depends on running from the module directory.
		for (Path f : Files.walk(Paths.get("src/main/java")).filter(p -> p.toString().endsWith(".java")).toArray(Path[]::new)) {
			key.reset(new String(Files.readAllBytes(f), StandardCharsets.UTF_8));
			for (; key.find(); found++) {
				String page = UrlDictMapping.getLocalHtml(key.group(1)).replace("file:///android_asset/", "");
				// Opening throws when the asset is missing, which fails the case; closing releases
				// the stream.
				RuntimeEnvironment.getApplication().getAssets().open(page).close();
			}
		}
		// Keeps a scan that finds nothing, as from another working directory, from passing without
		// checking any key.
		assertTrue(found > 20);
	}
}
