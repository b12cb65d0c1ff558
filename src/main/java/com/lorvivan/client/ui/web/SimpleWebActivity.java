/*
 * Shows the web page named by the url extra, with a back button that finishes the activity. If the
 * caller sets the show-loading flag, a loading dialog appears at start and is dismissed 500 ms
 * after a page finishes loading. getLoadingDialog creates the dialog lazily, so the start-up flag
 * and onPageFinished share one instance.
 */
package com.lorvivan.client.ui.web;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.lorvivan.client.R;
import com.lorvivan.client.common.utils.LogUtil;
import com.lorvivan.client.ui.common.dialog.LoadingDialog;

import cordova.BaseWebActivity;

public class SimpleWebActivity extends BaseWebActivity {
    private static final String TAG = "SimpleWebActivity";

    public static final String INTENT_KEY_URL            = "url";
    public static final String INTENT_KEY_SHOW_LOADING_ON_START = "show_loading_on_start";

    private LoadingDialog       mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Loading starts first; the dialog shown just after is still up when onPageFinished runs,
        // because that callback comes later on the UI thread.
        loadDefaultUrl();

        // The extra defaults to false, so without it no dialog is shown and onPageFinished finds
        // nothing to dismiss.
        if (getIntent().getBooleanExtra(INTENT_KEY_SHOW_LOADING_ON_START, false)) {
            getLoadingDialog().show();
        }
    }

    @Override
    protected int getContentLayoutRes() {
        return 0;
    }

    @Override
    protected String getUrl() {
        // Null when the caller passed no url extra.
        return getIntent().getStringExtra(INTENT_KEY_URL);
    }

    @Override
    public Dialog getLoadingDialog() {
        // Lazily creates one dialog per activity, so every later call returns the instance that
        // was shown.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }

        return mLoadingDialog;
    }

    @Override
    protected void onPageStarted(WebView view, String url, Bitmap favicon) {
        LogUtil.info(TAG, "onPageStarted >>> url: " + url);
    }
    
    @Override
    protected void onPageFinished(WebView view, String url) {
        LogUtil.info(TAG, "onPageFinished >>> url: " + url);

        // Load 完成后隐藏页面加载提示 Loading
        if (getLoadingDialog().isShowing()) {
            // Posted through the back button's view with a 500 ms delay, so the dialog stays up
            // briefly after the page appears.
            findViewById(R.id.btn_back).postDelayed(new Runnable() {
                @Override
                public void run() {
                    getLoadingDialog().dismiss();
                }
            }, 500);
        }
    }
}
