/*
 * Hosts a Cordova web view in an activity and leaves the page to subclasses. onCreate builds the
 * view from the subclass layout, parses the plugin configuration and wires a CordovaInterfaceImpl
 * whose message hook forwards page events. The lifecycle callbacks then pass pause, resume, new
 * intents, activity results and destroy on to the Cordova view, so subclasses get plugin handling
 * without extra code. Nothing is loaded automatically: a subclass calls loadDefaultUrl once
 * onCreate has run.
 */
package cordova;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvivan.client.R;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;

/**
 * 内嵌 Cordova web view 的页面基类: 布局中的 cordova_webview 加载 res/xml/config.xml 里的插件,
 * Cordova 报告的页面事件交给子类的 onPageStarted / onPageFinished.
 */
public abstract class BaseWebActivity extends AppCompatActivity {
	protected SystemWebView mWebview;
	private CordovaWebView mCordovaWebView;
	private CordovaInterfaceImpl mCordovaInterface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int layout = getContentLayoutRes();
		// Whichever layout is used must contain a SystemWebView with id cordova_webview, because
		// the engine below is built on that view.
		setContentView(layout != 0 ? layout : R.layout.activity_simple_webcontent);
		mWebview = (SystemWebView) findViewById(R.id.cordova_webview);

		ConfigXmlParser parser = new ConfigXmlParser();
		parser.parse(this);
		// CordovaWebViewImpl 经 PluginManager.postMessage 把页面事件发到这里
		mCordovaInterface = new CordovaInterfaceImpl(this) {
			@Override
			public Object onMessage(String id, Object data) {
				if ("onPageStarted".equals(id)) {
					onPageStarted(mWebview, (String) data, null);
				} else if ("onPageFinished".equals(id)) {
					onPageFinished(mWebview, (String) data);
				}
				// The message still reaches the base implementation, so its handling of other ids
				// is kept.
				return super.onMessage(id, data);
			}
		};
		// The order matters: the engine wraps the inflated view, init gives it the interface with
		// the parsed plugins and preferences, and only then does the interface receive the plugin
		// manager that init set up.
		mCordovaWebView = new CordovaWebViewImpl(new SystemWebViewEngine(mWebview));
		mCordovaWebView.init(mCordovaInterface, parser.getPluginEntries(), parser.getPreferences());
		mCordovaInterface.onCordovaInit(mCordovaWebView.getPluginManager());
	}

	/** 加载 getUrl() 给出的页面 */
	protected void loadDefaultUrl() {
		// Relies on mCordovaWebView, so it is only valid after onCreate.
		mCordovaWebView.loadUrl(getUrl());
	}

	/** 0 表示使用 activity_simple_webcontent */
	protected abstract int getContentLayoutRes();

	protected abstract String getUrl();

	public abstract Dialog getLoadingDialog();

	protected void onPageStarted(WebView view, String url, Bitmap favicon) {
	}

	protected void onPageFinished(WebView view, String url) {
	}

	@Override
	protected void onPause() {
		super.onPause();
		mCordovaWebView.handlePause(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mCordovaWebView.handleResume(true);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mCordovaWebView.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// 交给用 startActivityForResult 登记过的插件
		mCordovaInterface.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	protected void onDestroy() {
		// Cordova is shut down before the activity's own destroy runs.
		mCordovaWebView.handleDestroy();
		super.onDestroy();
	}
}
