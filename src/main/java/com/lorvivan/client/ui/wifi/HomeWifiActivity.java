/*
 * Takes the user through joining a named Wi-Fi network and passing its portal authentication,
 * showing an image as each step succeeds. validateWifi checks whether Wi-Fi is on and, if not,
 * asks to enable it. connectWifi then waits out the enabling state and checks the connected
 * network. On a match it starts portal auth on a background thread; otherwise it asks the user to
 * switch networks in system settings. Three Handlers show the popups 1 s after being asked, each
 * fading in the shared mask; onOperationMenuClosed fades it out. Returning from settings resets
 * the step images and restarts the check, and the Next button, shown after auth succeeds, returns
 * RESULT_OK.
 */
package com.lorvivan.client.ui.wifi;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorvivan.client.R;
import com.lorvivan.client.ui.common.BaseActivity;
import com.lorvivan.client.ui.common.dialog.AlertPopupWindow;
import com.lorvivan.client.ui.common.dialog.ConfirmPopupWindow;
import com.lorvivan.client.wifi.WifiConnectManager;

public class HomeWifiActivity extends BaseActivity implements View.OnClickListener 
{
    /**
     * Network name compared against the current connection in connectWifi.
     */
    public static final String  WTC_WIFI_SSID          = "LORVIVAN-APP";
    /**
     * Identifies the return from system Wi-Fi settings in onActivityResult.
     */
    private static final int    REFRESH_REQUEST_CODE   = 100;

    private WifiManager         mWifiManager;
    private WifiConnectManager  mConnectManager;
    private TextView            mOpenWifi;
    private TextView            mConnectWifi;
    private PopupWindow         mAlertWin;
    /**
     * Shared by the enable and switch prompts; a later prompt replaces the reference, and each
     * listener dismisses whatever it currently holds.
     */
    private PopupWindow         mConfirmWin;
    /**
     * Dim layer behind every popup; each handler fades it in and onOperationMenuClosed fades it
     * out.
     */
    private View                mMask;
    /**
     * Inflated once in onCreate and reused as the content of every confirm popup.
     */
    private View                mConfirmRootView;
    private View                mAlertRootView;
    private TextView            mSuccessConnect;
    
    /**
     * Handles only what 0, sent by connectWifi. connectWifi also posts its 100 ms retry Runnable
     * here, and that Runnable runs directly without reaching handleMessage.
     */
    private Handler connectWifiPopHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                AlphaAnimation anim = new AlphaAnimation(0f, 0.5f);
                anim.setDuration(300);
                // fillAfter keeps the mask at 50% alpha after the 300 ms fade, until
                // onOperationMenuClosed clears the animation.
                anim.setFillAfter(true);
                mMask.setVisibility(View.VISIBLE);
                mMask.startAnimation(anim);
                mConfirmWin = new ConfirmPopupWindow(
                            mConfirmRootView, 
                            "您当前没有连接TJWTC-APP世贸城免费网络，是否手动切换连接到TJWTC-APP？", 
                            new View.OnClickListener() {
                                public void onClick(View v) {
                                    mConfirmWin.dismiss();
                                    onOperationMenuClosed();
                                    // Both buttons close the popup and mask first; only confirm
                                    // then opens system Wi-Fi settings, for a result so
                                    // onActivityResult can rerun the check.
                                    switch (v.getId()) {
                                    case R.id.btn_confirm:
                                        startActivityForResult(
                                                new Intent(Settings.ACTION_WIFI_SETTINGS),
                                                REFRESH_REQUEST_CODE
                                        );
                                        break;
                                    default:
                                    }
                                }
                            }
                );
                // mMask serves only as the anchor for the window; the popup sits at bottom centre
                // with no offset.
                mConfirmWin.showAtLocation(mMask, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                mConfirmWin.update();
            break;
            }
        }
    };
    
    /**
     * Queued by validateWifi when Wi-Fi is off; handles only what 0.
     */
    private Handler enabledWifiPopHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                AlphaAnimation anim = new AlphaAnimation(0f, 0.5f);
                anim.setDuration(300);
                anim.setFillAfter(true);
                mMask.setVisibility(View.VISIBLE);
                mMask.startAnimation(anim);
                
                mConfirmWin = new ConfirmPopupWindow(
                                    mConfirmRootView,
                                    "您当前没有打开WIFI开关，是否打开WIFI开关？", 
                                    new View.OnClickListener() {
                                        public void onClick(View v) {
                                            mConfirmWin.dismiss();
                                            onOperationMenuClosed();
                                            switch (v.getId()) {
                                            case R.id.btn_confirm:
                                                // 启动wifi
                                                if (mConnectManager.openWifi()) {
                                                    connectWifi();
                                                } else {
                                                    showAlert("启动wifi服务失败");
                                                }
                                            break;
                                            
                                            default:
                                            }
                                        }
                                    }
                );
                mConfirmWin.showAtLocation(mMask, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                mConfirmWin.update();
                
            break;
            }
        }
    };
    
    /**
     * Shows a one-button alert whose text comes from the message bundle filled by showAlert.
     */
    private Handler alertPopHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                AlphaAnimation anim = new AlphaAnimation(0f, 0.5f);
                anim.setDuration(300);
                anim.setFillAfter(true);
                mMask.setVisibility(View.VISIBLE);
                mMask.startAnimation(anim);
                
                // Reads the alertMsg key that showAlert puts into the bundle.
                Bundle data = msg.getData();
                mAlertWin = new AlertPopupWindow(
                                mAlertRootView,
                                data.getString("alertMsg"),
                                new View.OnClickListener() {
                                    public void onClick(View v) {
                                        mAlertWin.dismiss();
                                        onOperationMenuClosed();
                                    }
                                }
                );
                mAlertWin.showAtLocation(mMask, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                mAlertWin.update();
            break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_wifi);
        setActivityHeader("");
        setHeaderBackOnclick(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        
        mWifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
        mConnectManager = new WifiConnectManager(mWifiManager);
        mOpenWifi = (TextView)findViewById(R.id.tv_open_wifi);
        mConnectWifi = (TextView)findViewById(R.id.tv_connect_wifi);
        mSuccessConnect = (TextView)findViewById(R.id.tv_success_connect);
        Button btnNext = (Button)findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);
        // Runs before the popup views and mask are assigned below. This works because every popup
        // and retry is sent with a delay and so is handled only after onCreate returns on the UI
        // thread.
        validateWifi();
        
        LayoutInflater inflater = 
                (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mConfirmRootView = inflater.inflate(R.layout.pub_window_confirm, null);
        mAlertRootView = inflater.inflate(R.layout.pub_window_alert, null);
        mMask = findViewById(R.id.mask);
    }

    /**
     * Start of the check chain, called from onCreate and again after returning from settings.
     */
    private void validateWifi() {
        if (mWifiManager.isWifiEnabled()) {
            // Wifi已开启，尝试连接网络
            connectWifi();
        } else {
            // 提示打开Wifi开关
            enabledWifiPopHandler.sendEmptyMessageDelayed(0, 1000l);
        }
    }
    
    private void connectWifi() {
        // Marked as soon as Wi-Fi is on, even while it is still enabling.
        findViewById(R.id.img_wifi_enabled).setVisibility(View.VISIBLE);
        
        // 等待Wifi状态不再为正在开启(2)后再检测网络连接
        // While WIFI_STATE_ENABLING lasts, the check runs again 100 ms later
        // from the UI thread's queue, which is never blocked meanwhile.
        if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {
            connectWifiPopHandler.postDelayed(new Runnable() {
                public void run() {
                    connectWifi();
                }
            }, 100);
            return;
        }
        
        // On a match with the SSID, the connected image is shown and auth starts; otherwise the
        // switch-network prompt is queued 1 s later.
        if (mConnectManager.isConnectNetWork(WTC_WIFI_SSID)) {
            findViewById(R.id.img_wifi_connect).setVisibility(View.VISIBLE);
            portalAuth();
        } else {
            // 提示设置TJWTC-APP为连接网络
            connectWifiPopHandler.sendEmptyMessageDelayed(0, 1000l);
        }
    }

    private void portalAuth() {
        // portalAuth runs off the UI thread, and views are changed only through runOnUiThread. On
        // a false result nothing is made visible, so Next never appears.
        new Thread() {
            public void run() {
                if (mConnectManager.portalAuth()) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            findViewById(R.id.img_wifi_auth).setVisibility(View.VISIBLE);
                            findViewById(R.id.btn_next).setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }.start();
    }
    
    private void showAlert(String msg) {
            // A new Message keeps what at 0, which matches the alert handler's only case; the text
            // travels in the bundle.
            Message alertMsg = new Message();
            Bundle alertData = new Bundle();
            alertData.putString("alertMsg", msg);
            alertMsg.setData(alertData);
            alertPopHandler.sendMessageDelayed(alertMsg, 1000l);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_next:
            Intent intent = new Intent();
            // RESULT_OK with connect_new_work set to true tells the starting activity that the
            // whole flow completed.
            intent.putExtra("connect_new_work", true);
            setResult(RESULT_OK, intent);
            finish();
        break;
        }
    }

    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case REFRESH_REQUEST_CODE:
            // resultCode is not checked: whatever the user did in settings, the three step images
            // are reset and validateWifi redoes every check from the start.
            findViewById(R.id.img_wifi_enabled).setVisibility(View.INVISIBLE);
            findViewById(R.id.img_wifi_connect).setVisibility(View.INVISIBLE);
            findViewById(R.id.img_wifi_auth).setVisibility(View.INVISIBLE);
            validateWifi();
        break;
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Popups and checks still queued would otherwise reach a closed screen.
        connectWifiPopHandler.removeCallbacksAndMessages(null);
        enabledWifiPopHandler.removeCallbacksAndMessages(null);
        alertPopHandler.removeCallbacksAndMessages(null);
    }

    public void onOperationMenuClosed() {
        // Fades from 0.6 to 0 over 300 ms; on end the mask is set to GONE and its animation
        // cleared, dropping the fill-after state left by the fade-in.
        AlphaAnimation anim = new AlphaAnimation(0.6f, 0f);
        anim.setDuration(300);
        anim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }
            public void onAnimationRepeat(Animation animation) {
            }
            public void onAnimationEnd(Animation animation) {
                mMask.setVisibility(View.GONE);
                mMask.clearAnimation();
            }
        });
        mMask.startAnimation(anim);
    }
}
