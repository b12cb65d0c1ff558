/*
 * Hosts a five-tab main screen: four tabs swap fragments in one container, and the middle shake
 * tab opens a Wi-Fi activity while the previous tab stays selected. TabManager keeps a
 * tag-to-TabInfo map. On each switch it hides the last fragment and shows the new one, creating it
 * on first use, all in a single transaction. The shake tab's icon and text colour report Wi-Fi
 * portal state: red after a successful portal auth or a RESULT_OK from the Wi-Fi activity, gray
 * otherwise. Building the "my" tab also registers a receiver that reveals that tab's red dot, and
 * starts the push service; selecting that tab hides the dot again.
 */
package com.lorvivan.client.ui.main;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.lorvivan.client.R;
import com.lorvivan.client.application.MApplication;
import com.lorvivan.client.receiver.PushReceiver;
import com.lorvivan.client.ui.common.BaseFragmentActivity;
import com.lorvivan.client.ui.main.fragment.DiscoverFragment;
import com.lorvivan.client.ui.main.fragment.HomeFragment;
import com.lorvivan.client.ui.main.fragment.MemberFragment;
import com.lorvivan.client.ui.main.fragment.MyFragment;
import com.lorvivan.client.ui.wifi.HomeWifiActivity;
import com.lorvivan.client.wifi.WifiConnectManager;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateConfig;

import java.util.HashMap;

public class MainActivity extends BaseFragmentActivity
{
    /**
     * Read from the launching intent in onCreate, defaulting to false, and passed on as the home
     * fragment's argument.
     */
    public static final String CONNECT_NEW_WORK = "connect_new_work";// 启动MainActivity时传递的参数key
    /**
     * TabManager starts HomeWifiActivity with this code, and onActivityResult matches it to turn
     * the shake tab red on RESULT_OK.
     */
    public static final int WIFI_VALIDATE_REQUEST_CODE = 100;
    public TabHost mTabHost;
    public TabManager mTabManager;

    /**
     * Set and registered while the "my" indicator is built in onCreate, and unregistered in
     * onDestroy, so the registration spans the activity's whole life.
     */
    private MyBroadCaseReceiver receiveBroadCast;
    private MApplication app;

    /*********** tab 标签的命名 **************/
    private final static String TAB_HOME = "home";
    private final static String TAB_MEMBER = "member";
    /**
     * Each tag is a key in TabManager's map. The shake tab is added with no fragment class, and
     * onTabChanged uses that to tell it apart.
     */
    private final static String TAB_SHAKE = "shake"; // 摇一摇
    private final static String TAB_DISCOVER = "discover";
    private final static String TAB_MY = "my";

    private ImageView dot;// 小红点

    /**
     * Re-checks the Wi-Fi portal state on every connectivity change while registered, which is
     * from onStart to onStop.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
            {
                validateConnectByWTCWifi();
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Update agent settings must be applied before update(this) starts the check.
        UpdateConfig.setDebug(false);
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.setUpdateUIStyle(0);
        UmengUpdateAgent.setUpdateAutoPopup(true);
        UmengUpdateAgent.update(this);
        app = (MApplication) getApplication();
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        // setup() must run before tabs are added to a TabHost that is looked up by id.
        mTabHost.setup();
        // Fragments for each tab are added into realtabcontent. TabManager registers itself as the
        // tab-change listener.
        mTabManager = new TabManager(this, mTabHost, R.id.realtabcontent);

        // Only the home tab gets an argument bundle; the other tabs are given null args.
        Bundle bundle = new Bundle();
        bundle.putBoolean(CONNECT_NEW_WORK, getIntent().getBooleanExtra(CONNECT_NEW_WORK, false));
        mTabManager.addTab(mTabHost.newTabSpec(TAB_HOME).setIndicator(createTabView(R.drawable.main_tab_home_selector, "主页")), HomeFragment.class, bundle);

        mTabManager.addTab(mTabHost.newTabSpec(TAB_MEMBER).setIndicator(createTabView(R.drawable.main_tab_member_selector, "会员")), MemberFragment.class,
                null);

        // The null class marks the shake tab. As the third tab added, it sits at index 2 of the
        // tab widget, the index every colour update uses.
        mTabManager.addTab(mTabHost.newTabSpec(TAB_SHAKE).setIndicator(createTabShakeView(R.drawable.main_tab_shake_selector)), null, null);

        mTabManager.addTab(mTabHost.newTabSpec(TAB_DISCOVER).setIndicator(createTabView(R.drawable.main_tab_discover_selector, "发现")), DiscoverFragment.class,
                null);

        // Added fifth, so it sits at index 4, the index onTabChanged uses to hide the dot. Its
        // builder also registers the info receiver and starts the push service.
        mTabManager.addTab(mTabHost.newTabSpec(TAB_MY).setIndicator(createTabViewForMy(R.drawable.main_tab_my_selector, "我的")), MyFragment.class, null);

        // Home was added first, so it is normally already current and its fragment already shown;
        // this keeps it selected explicitly.
        mTabHost.setCurrentTabByTag(TAB_HOME);

        // Sets the shake indicator at startup, since the connectivity receiver is not registered
        // until onStart.
        validateConnectByWTCWifi();
    }

    protected void onStart()
    {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mReceiver, filter);
    }

    protected void onStop()
    {
        super.onStop();
        // Must stay paired with the register in onStart, because unregistering a receiver that is
        // not registered throws.
        unregisterReceiver(mReceiver);
    }

    /**
     * Only a connection to "LORVIVAN-APP" can turn the indicator red; any other network sets it gray
     * at once. Portal auth runs on a new thread per call, and results are posted back with
     * runOnUiThread because views may only be touched on the UI thread. Overlapping calls are not
     * cancelled, so the last to finish sets the colour.
     */
    private void validateConnectByWTCWifi()
    {
        WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        // A new WifiConnectManager is built on each call around the system WifiManager.
        final WifiConnectManager wifiConnect = new WifiConnectManager(wifiManager);
        if (wifiConnect.isConnectNetWork("LORVIVAN-APP"))
        {
            new Thread()
            {
                public void run()
                {
                    // portalAuth runs on the worker thread. Its result picks icon_wifi2 with red
                    // text, or icon_wifi1 with gray text, on tab index 2.
                    if (wifiConnect.portalAuth())
                    {
                        MainActivity.this.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                ((ImageView) mTabHost.getTabWidget().getChildAt(2).findViewById(R.id.iv_icon)).setImageResource(R.drawable.icon_wifi2);
                                ((TextView) (mTabHost.getTabWidget().getChildAt(2).findViewById(R.id.tv_main_text))).setTextColor(getResources().getColor(R.color.tabhost_text_red));
                            }
                        });
                    }
                    else
                    {
                        MainActivity.this.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                ((ImageView) mTabHost.getTabWidget().getChildAt(2).findViewById(R.id.iv_icon)).setImageResource(R.drawable.icon_wifi1);
                                ((TextView) (mTabHost.getTabWidget().getChildAt(2).findViewById(R.id.tv_main_text))).setTextColor(getResources().getColor(
                                        R.color.tabhost_text_gray));
                            }
                        });
                    }

                }
            }.start();
        }
        else
        {
            ((ImageView) mTabHost.getTabWidget().getChildAt(2).findViewById(R.id.iv_icon)).setImageResource(R.drawable.icon_wifi1);
            ((TextView) (mTabHost.getTabWidget().getChildAt(2).findViewById(R.id.tv_main_text))).setTextColor(getResources().getColor(R.color.tabhost_text_gray));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            // Only the Wi-Fi activity's result is handled. RESULT_OK turns the shake tab red
            // without re-running portal auth; any other result leaves the indicator as it was.
            case WIFI_VALIDATE_REQUEST_CODE:
                if (RESULT_OK == resultCode)
                {
                    ((ImageView) mTabHost.getTabWidget().getChildAt(2).findViewById(R.id.iv_icon)).setImageResource(R.drawable.icon_wifi2);
                    ((TextView) (mTabHost.getTabWidget().getChildAt(2).findViewById(R.id.tv_main_text))).setTextColor(getResources().getColor(
                            R.color.tabhost_text_red));
                }
                break;
            default:
                break;
        }
    }

    /**
     * The TabHost's own content is only empty placeholder views. The real pages are fragments that
     * are added once and afterwards only hidden or shown, so each keeps its state across switches.
     */
    public static class TabManager implements TabHost.OnTabChangeListener
    {
        private final FragmentActivity mActivity;
        private final TabHost mTabHost;
        private final int mContainerId;
        private final HashMap<String, TabInfo> mTabs = new HashMap<String, TabInfo>();
        /**
         * The TabInfo whose fragment is currently shown; null until the first selection. The shake
         * tab is never stored here.
         */
        TabInfo mLastTab;

        /**
         * fragment stays null until the tab is first selected, unless addTab found an existing
         * fragment under the same tag.
         */
        static final class TabInfo
        {
            private final String tag;
            private final Class<?> clss;
            private final Bundle args;
            private Fragment fragment;

            TabInfo(String _tag, Class<?> _class, Bundle _args)
            {
                tag = _tag;
                clss = _class;
                args = _args;
            }
        }

        /**
         * TabHost needs content for every spec. This returns an empty, zero-minimum View so the
         * fragment container is what the user sees.
         */
        static class DummyTabFactory implements TabHost.TabContentFactory
        {
            private final Context mContext;

            public DummyTabFactory(Context context)
            {
                mContext = context;
            }

            @Override
            public View createTabContent(String tag)
            {
                View v = new View(mContext);
                v.setMinimumWidth(0);
                v.setMinimumHeight(0);
                return v;
            }
        }

        public TabManager(FragmentActivity activity, TabHost tabHost, int containerId)
        {
            mActivity = activity;
            mTabHost = tabHost;
            mContainerId = containerId;
            mTabHost.setOnTabChangedListener(this);
        }

        public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args)
        {
            // Each spec gets a placeholder; the page itself is a fragment managed in onTabChanged.
            tabSpec.setContent(new DummyTabFactory(mActivity));
            String tag = tabSpec.getTag();

            TabInfo info = new TabInfo(tag, clss, args);

            // Check to see if we already have a fragment for this tab, probably
            // from a previously saved state.

            if (clss != null)
            {
                info.fragment = mActivity.getSupportFragmentManager().findFragmentByTag(tag);
            }
            // The map entry must exist before mTabHost.addTab. Adding the first tab makes it
            // current and fires onTabChanged, which looks its tag up in mTabs.
            mTabs.put(tag, info);
            mTabHost.addTab(tabSpec);
        }

        @Override
        public void onTabChanged(String tabId)
        {
            // Every tag reaching here was added through addTab, so the lookup finds an entry.
            TabInfo newTab = mTabs.get(tabId);
            // For the shake tab, selecting mLastTab's tag again re-enters this method with the
            // same TabInfo. There the mLastTab != newTab test is false, so no transaction runs.
            if (newTab.clss == null)
            {
                // 摇一摇标签不切换页面，保持上一个标签并打开wifi页面
                mTabHost.setCurrentTabByTag(mLastTab.tag);
                // The result comes back to MainActivity.onActivityResult, because the activity is
                // the one that starts it.
                mActivity.startActivityForResult(new Intent(mActivity, HomeWifiActivity.class), WIFI_VALIDATE_REQUEST_CODE);
            }
            else if (mLastTab != newTab)
            {
                FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
                // 隐藏上一个页面.
                if (mLastTab != null)
                {
                    if (mLastTab.fragment != null)
                    {
                        ft.hide(mLastTab.fragment);
                    }
                }
                if (newTab != null)
                {
                    if (newTab.fragment == null)
                    {
                        // Created only on first selection and added under the tab tag, so addTab's
                        // findFragmentByTag can find it after a state restore.
                        newTab.fragment = Fragment.instantiate(mActivity, newTab.clss.getName(), newTab.args);
                        newTab.fragment.setArguments(newTab.args);
                        ft.add(mContainerId, newTab.fragment, newTab.tag);
                    }
                    else
                    {

                        // Already added, so it is only shown; its views and state survive the
                        // switch.
                        ft.show(newTab.fragment);
                    }
                }
                // Selecting "my" hides its red dot; index 4 is that tab's position in add order.
                if (newTab.tag.equals(TAB_MY))
                {
                    mTabHost.getTabWidget().getChildAt(4).findViewById(R.id.iv_dot).setVisibility(View.GONE);
                }
                mLastTab = newTab;
                ft.commit();
                // Runs the committed transaction at once rather than later on the main looper, so
                // the new page is in place before this method returns.
                mActivity.getSupportFragmentManager().executePendingTransactions();
            }

        }
    }

    /**
     * Inflated with a null parent, which is why the lint warning is suppressed; the TabHost
     * attaches the view when the tab is added.
     */
    @SuppressLint("InflateParams")
    private View createTabView(int icon_id, String txt)
    {
        View view = LayoutInflater.from(this).inflate(R.layout.main_tab_indicator, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_icon);
        TextView text = (TextView) view.findViewById(R.id.tv_main_text);
        text.setText(txt);
        iv.setImageResource(icon_id);
        return view;
    }

    // 我的页面标签处理
    private View createTabViewForMy(int icon_id, String txt)
    {
        // Unlike the other builders, this one has side effects: it keeps the dot, registers the
        // info receiver and starts the push service. It runs once, from onCreate, and onDestroy's
        // unregister depends on that.
        View view = LayoutInflater.from(this).inflate(R.layout.main_tab_my_indicator, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_icon);
        TextView text = (TextView) view.findViewById(R.id.tv_main_text);
        text.setText(txt);
        iv.setImageResource(icon_id);
        // Kept so MyBroadCaseReceiver can show it when a "com.lorvivan.info" broadcast arrives.
        dot = (ImageView) view.findViewById(R.id.iv_dot);
        // 添加广播
        IntentFilter filter = new IntentFilter("com.lorvivan.info");
        receiveBroadCast = new MyBroadCaseReceiver();
        registerReceiver(receiveBroadCast, filter);
        // 启动推送服务

        Intent intent1 = new Intent(MainActivity.this, PushReceiver.class);
        startService(intent1);
        return view;
    }

    private View createTabShakeView(int icon_id)
    {
        // No text is set here, but validateConnectByWTCWifi and onActivityResult look up iv_icon
        // and tv_main_text in this view, so this layout must hold both ids.
        View view = LayoutInflater.from(this).inflate(R.layout.main_tab_indicator_shake, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_icon);
        iv.setImageResource(icon_id);
        return view;
    }

    @Override
    protected void onDestroy()
    {
        // receiveBroadCast was registered in createTabViewForMy during onCreate, so it is still
        // registered at this point.
        super.onDestroy();
        // 注销广播
        unregisterReceiver(receiveBroadCast);
    }

    // 广播接收
    class MyBroadCaseReceiver extends BroadcastReceiver
    {
        /**
         * A receiver registered without a handler runs on the main thread, so it may change the
         * dot view directly.
         */
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // 进行主页面 的小点显示
            dot.setVisibility(View.VISIBLE);
            // The marker is also stored in the application object, not only in this activity's
            // view.
            app.setNewsInfo("has");
        }
    }

}
