/*
 * Plays the part of cordova.js against a SimpleWebActivity page. It asks the chrome client for the
 * bridge secret with the gap_init prompt, then calls the exposed native API's exec with
 * SharePlugin's share action and its three arguments. The plugin answers the bridge with the
 * callback id and shows the share panel on the main thread. Choosing a target shows a toast, and
 * the server records the points.
 */
package plugins.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorvivan.client.AppTestCase;
import com.lorvivan.client.R;
import com.lorvivan.client.ui.web.SimpleWebActivity;

import cordova.UrlDictMapping;

import org.apache.cordova.ExposedJsApi;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A page shares itself through SharePlugin; a finished share earns the user points. */
public class SharePluginTest extends AppTestCase {

	@Test
	public void pageSharesThroughThePanelAndTheServerCountsIt() throws Exception {
		login("13800000000");
		String before = scoreRecord();
		String page = UrlDictMapping.getLocalHtml("activityDetail") + "?id=a1";
		SimpleWebActivity activity = Robolectric.buildActivity(SimpleWebActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SimpleWebActivity.class).putExtra("url", page)).setup().get();
		WebView web = activity.findViewById(R.id.cordova_webview);

		// cordova.js: the bridge secret, then page.js share(content) -> exec [document.title, content, location.href]
		String[] secret = new String[1];
		// The prompt's reply is the secret, captured when the chrome client confirms the result.
		JsPromptResult prompt = new JsPromptResult(r -> secret[0] = ((JsPromptResult) r).getStringResult());
		assertTrue(shadowOf(web).getWebChromeClient().onJsPrompt(web, page, "", "gap_init:0", prompt));
		ExposedJsApi api = (ExposedJsApi) shadowOf(web).getJavascriptInterface("_cordovaNative");
		// the page's call comes on the bridge's own thread, as in a web view
		String[] reply = new String[1];
		// exec runs off the main thread, as a web view would call it; join makes the reply visible
		// before it is read.
		Thread bridge = new Thread(() -> {
			try {
				reply[0] = api.exec(Integer.parseInt(secret[0]), "SharePlugin", "share", "cb1",
						"[\"活动详情\",\"周末大促\",\"" + page + "\"]");
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		bridge.start();
		bridge.join();
		assertTrue(reply[0], reply[0].contains("cb1"));
		// Runs the panel work that the plugin posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("分享到", shadowOf(panel).getTitle().toString());
		assertArrayEquals(new CharSequence[] {"微信", "微信朋友圈", "QQ", "QQ空间"}, shadowOf(panel).getItems());
		// The panel previews the three arguments, one per line.
		assertEquals("活动详情\n周末大促\n" + page, ((TextView) shadowOf(panel).getView()).getText().toString());

		shadowOf(panel).clickOnItem(1);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		// The server writes the points entry after the share, so the record is polled until it
		// changes.
		waitFor(() -> !scoreRecord().equals(before));
		assertEquals("分享获得10积分", scoreRecord());
	}
}
