/*
 * Shows the web page named by the url extra inside a layout with a pull-to-refresh scroll view.
 * Pulling down shows the loading dialog, calls the page's refreshLoadData JavaScript function,
 * ends the refresh indicator and cancels the dialog 500 ms later. When a page finishes loading,
 * the refresh state also ends and any showing dialog is dismissed after a delay. getLoadingDialog
 * creates the dialog lazily, and the start-up flag, refresh, page-finish and finish paths all
 * share that one instance.
 */
package com.lorvivan.client.ui.web;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lorvivan.client.R;
import com.lorvivan.client.common.utils.LogUtil;
import com.lorvivan.client.ui.common.dialog.LoadingDialog;

import cordova.BaseWebActivity;

public class PullrefreshWebActivity extends BaseWebActivity {
    private static final String TAG = "PullrefreshWebActivity";

    public static final String INTENT_KEY_URL            = "url";
    public static final String INTENT_KEY_SHOW_LOADING_ON_START = "show_loading_on_start";
    private LoadingDialog       mLoadingDialog;

    /**
     * Bound in onCreate from the layout returned by getContentLayoutRes, so it is non-null only
     * after super.onCreate has set that layout.
     */
    PullToRefreshScrollView mPullRefreshScrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>()
        {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {

                mLoadingDialog.show();
                // The refresh indicator is ended right after the script call is issued, without
                // waiting for the page to do its work; the dialog cancel is queued on the web
                // view's thread 500 ms later.
                mWebview.loadUrl("javascript:refreshLoadData()");
                mPullRefreshScrollView.onRefreshComplete();
                mWebview.postDelayed(new Runnable() {
                    public void run() {
                        mLoadingDialog.cancel();
                    }
                }, 500);
            }
        });
        
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Loading starts before the optional dialog is shown; both run inside onCreate on the UI
        // thread, so the dialog is already up by the time onPageFinished runs.
        loadDefaultUrl();


        // 显示页面加载提示 Loading, when the caller asks for it
        if (getIntent().getBooleanExtra(INTENT_KEY_SHOW_LOADING_ON_START, false)) {
            getLoadingDialog().show();
        }

    }

    @Override
    public void finish() {
        // Dismissing before super.finish keeps the dialog from still showing when the activity's
        // window goes away.
        if (getLoadingDialog().isShowing()) {
            getLoadingDialog().dismiss();
        }

        super.finish();
    }

    @Override
    protected int getContentLayoutRes() {
        return R.layout.activity_pullrefresh_webcontent;
    }
    
    @Override
    protected String getUrl() {
        // Null when the caller passed no url extra.
        return getIntent().getStringExtra(INTENT_KEY_URL);
    }

    @Override
    public Dialog getLoadingDialog() {
        // Lazily creates one dialog per activity; later calls return the same instance, so show
        // and dismiss always act on the same dialog.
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
            // The dismissal is posted through the back button's view with a 500 ms delay, so the
            // dialog stays up briefly after the page appears.
            findViewById(R.id.btn_back).postDelayed(new Runnable() {
                @Override
                public void run() {
                    getLoadingDialog().dismiss();
                }
            }, 500);
        }

        // Also called here so that a pull-to-refresh that reloads the page ends its indicator when
        // loading completes.
        mPullRefreshScrollView.onRefreshComplete();
    }
}
