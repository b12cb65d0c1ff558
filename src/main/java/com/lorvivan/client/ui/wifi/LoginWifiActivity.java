/*
 * Checks on start whether Wi-Fi is on and the device is in the network named by WTC_WIFI_SSID,
 * shows status icons one step at a time, then runs portal authentication on a worker thread. The
 * user is sent on to MainActivity whenever a check fails or the user declines. Popups are raised
 * through Handlers with delayed messages. Each popup fades in the shared mMask view, and
 * onOperationMenuClosed fades it out again. Returning from the system Wi-Fi settings under
 * REFRESH_REQUEST_CODE resets the icons and reruns validateWifi.
 */
package com.lorvivan.client.ui.wifi;

import android.app.Service;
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
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.PopupWindow;

import com.lorvivan.client.R;
import com.lorvivan.client.ui.common.BaseActivity;
import com.lorvivan.client.ui.common.dialog.AlertPopupWindow;
import com.lorvivan.client.ui.common.dialog.ConfirmPopupWindow;
import com.lorvivan.client.ui.main.MainActivity;
import com.lorvivan.client.wifi.WifiConnectManager;

public class LoginWifiActivity extends BaseActivity
						  implements OnClickListener {

  /*= static fields =*/

  public static final String WTC_WIFI_SSID = "LORVIVAN-APP";
  // ui constants
  private static final int REFRESH_REQUEST_CODE = 100;

  /*= fields =*/

  private WifiManager mWifiManager;
  /**
   * Wraps mWifiManager and is used for the network membership and connection checks, for opening
   * Wi-Fi and for portal authentication.
   */
  private WifiConnectManager mConnectManager;
  
  /**
   * Dimming overlay shown behind every popup, and also the anchor view passed to showAtLocation.
   */
  private View mMask;
  /**
   * Popup fields are reassigned each time a popup is shown, so a listener's dismiss call always
   * acts on the popup that is currently open.
   */
  private PopupWindow mConfirmWin;
  private View mConfirmRootView;
  private PopupWindow mAlertWin;
  private View mAlertRootView;
  
  
  /*= life cycle methods =*/
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_login_wifi);
	
	// 工具类实例化
	mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
	// Must exist before validateWifi runs, because connectWifi calls it directly.
	mConnectManager = new WifiConnectManager(mWifiManager);
	
	Button btnNext = (Button) findViewById(R.id.btn_next);
	btnNext.setOnClickListener(this);
	
	// Runs before the popup root views and mMask are set below. Its popups only arrive through
	// Handler messages delayed by 1000 ms, which this thread handles after onCreate returns, so
	// those fields are set by then.
	validateWifi();
	
	// 初始化弹窗视图
    LayoutInflater inflater = 
    		(LayoutInflater) getSystemService(Service.LAYOUT_INFLATER_SERVICE);
    mConfirmRootView = inflater.inflate(R.layout.pub_window_confirm, null);
    mAlertRootView = inflater.inflate(R.layout.pub_window_alert, null);
    mMask = findViewById(R.id.mask);
  }
  
  
  /*= businers methods =*/

  private void validateWifi() {
	// When Wi-Fi is off, the screen goes straight to MainActivity and closes without asking the
	// user.
	if (mWifiManager.isWifiEnabled()) {
		connectWifi();
    } else {
		// <1-1> wifi处于关闭状态
    	Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}
  }
  
  
  private void connectWifi() {
	  // When the manager does not report the device in the WTC_WIFI_SSID network, the screen
	  // leaves for MainActivity.
	  if (mConnectManager.isInNetWork(WTC_WIFI_SSID)) {
		  findViewById(R.id.img_wifi_enabled).setVisibility(View.VISIBLE);
		  
		  // 等待wifi启动完成
		  while (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		  }
		  
		  // 初次判断是否连接到指定的wifi
		  if (mConnectManager.isConnectNetWork(WTC_WIFI_SSID)) {
			  findViewById(R.id.img_wifi_connect).setVisibility(View.VISIBLE);
			  portalAuth();
		  } else {
			  // Not yet connected: after 1000 ms, message 0 makes connectWifiPopHandler offer the
			  // system Wi-Fi settings.
			  connectWifiPopHandler.sendEmptyMessageDelayed(0, 1000);
		  }
	  } else {
		// <1-2> 未连接指定wifi
		  Intent intent = new Intent(this, MainActivity.class);
		  startActivity(intent);
		  finish();
	  }
  }
  
  
  private void portalAuth() {
	  // Authentication runs off the UI thread. Both outcomes return through runOnUiThread before
	  // any view is touched.
	  new Thread() {
		@Override
		public void run() {
			if (mConnectManager.portalAuth()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Success reveals the auth icon and the next button, which is the only way
						// forward that carries the connect_new_work extra.
						findViewById(R.id.img_wifi_auth).setVisibility(View.VISIBLE);
						findViewById(R.id.btn_next).setVisibility(View.VISIBLE);
					}
				});
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Failure shows an alert, and dismissing it leads to MainActivity.
						showAlert("您没有连接世贸城免费网络，" +
								  "无法享受免费上网功能，" +
								  "您可以进入之后重新连接"+WTC_WIFI_SSID+"。");
					}
				});
			}
		}
	}.start();
  }
  
  
  private void showAlert(String msg) {
	  // A new Message has what set to 0, which matches the only case alertPopHandler handles. The
	  // text travels in the Bundle under "alertMsg", the key the handler reads.
	  Message alertMsg = new Message();
	  
	  Bundle alertData = new Bundle();
	  alertData.putString("alertMsg", msg);
	  
	  alertMsg.setData(alertData);
	  alertPopHandler.sendMessageDelayed(alertMsg, 1000);
  }
  
  
  /*= event handler methods =*/

  @Override
  public void onClick(View v) {
	  switch (v.getId()) {
	  // !btn : next
	  case R.id.btn_next:
		  Intent intent = new Intent(this, MainActivity.class);
		  // The other exits to MainActivity start it without this extra.
		  intent.putExtra("connect_new_work", true);
		  this.startActivity(intent);
		  finish();
		  break;
	  }
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  super.onActivityResult(requestCode, resultCode, data);
	  switch (requestCode) {
	  // Result from the Wi-Fi settings opened by the confirm button, with resultCode ignored. All
	  // three icons are hidden so validateWifi redraws them from scratch.
	  case REFRESH_REQUEST_CODE:
		  findViewById(R.id.img_wifi_enabled).setVisibility(View.INVISIBLE);
		  findViewById(R.id.img_wifi_connect).setVisibility(View.INVISIBLE);
		  findViewById(R.id.img_wifi_auth).setVisibility(View.INVISIBLE);
		  validateWifi();
		  break;
	  }
  }
  
  
  /*= handler rewrite =*/

  // 连接wifi弹窗Handler
  @SuppressWarnings("deprecation")
  private Handler connectWifiPopHandler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			
			// Fades the mask from 0 to 0.5 alpha over 300 ms. fillAfter keeps it dim while the
			// popup stays open.
			AlphaAnimation anim = new AlphaAnimation(0f, 0.5f);
			anim.setDuration(300);
			anim.setFillAfter(true);
			
			mMask.setVisibility(View.VISIBLE);
			mMask.startAnimation(anim);
			mConfirmWin = new ConfirmPopupWindow(mConfirmRootView, 
											"您当前没有连接TJWTC-APP世贸城免费网络，是否手动切换连接到TJWTC-APP？",
											new OnClickListener() {
												@Override
												public void onClick(View v) {
													// The popup is dismissed and the mask fades out
													// before the chosen action runs.
													mConfirmWin.dismiss();
													onOperationMenuClosed();
													Intent intent = null;
													switch(v.getId()) {
													case R.id.btn_confirm: // 重新连接
														// <2-1> 手动连接到指定Wifi
														startActivityForResult(
																new Intent(Settings.ACTION_WIFI_SETTINGS), 
																REFRESH_REQUEST_CODE);
														break;
													case R.id.btn_cancel: // 取消连接
														// <2-2> 取消连接
														intent = new Intent(LoginWifiActivity.this, MainActivity.class);
														startActivity(intent);
														finish();
														break;
													}
												}
											});
			mConfirmWin.showAtLocation(mMask, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			mConfirmWin.update();
			break;
		}
	}
  };
  
  // wifi未启动弹窗Handler
  @SuppressWarnings("deprecation")
  private Handler enabledWifiPopHandler = new Handler() {
	  @Override
	  public void handleMessage(Message msg) {
		  switch (msg.what) {
		  case 0:
			  AlphaAnimation anim = new AlphaAnimation(0f, 0.5f);
			  anim.setDuration(300);
			  anim.setFillAfter(true);
			  
			  mMask.setVisibility(View.VISIBLE);
			  mMask.startAnimation(anim);
			  mConfirmWin = new ConfirmPopupWindow(mConfirmRootView, 
			  		                        "您当前没有连接TJWTC-APP世贸城免费网络，是否手动切换连接到TJWTC-APP？",
			  		                        new OnClickListener() {
												@Override
												public void onClick(View v) {
													mConfirmWin.dismiss();
													onOperationMenuClosed();
													Intent intent = null;
													switch(v.getId()) {
													case R.id.btn_confirm: // 开启wifi并且自动连接到指定的wifi
														// Confirm tries to turn Wi-Fi on. On success it
														// reruns connectWifi; otherwise it shows an alert,
														// which in turn leads to MainActivity.
														if (mConnectManager.openWifi()) {
															connectWifi();
														} else {
															showAlert("启动wifi服务失败");
														}
														break;
													case R.id.btn_cancel: // 取消连接
														intent = new Intent(LoginWifiActivity.this, MainActivity.class);
														startActivity(intent);
														finish();
														break;
													}
												}
											});
			  mConfirmWin.showAtLocation(mMask, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			  mConfirmWin.update();
			  break;
		  }
	  }
  };
  
  @SuppressWarnings("deprecation")
  private Handler alertPopHandler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			AlphaAnimation anim = new AlphaAnimation(0f, 0.5f);
			anim.setDuration(300);
			anim.setFillAfter(true);

			mMask.setVisibility(View.VISIBLE);
			mMask.startAnimation(anim);
			
			// Reads the text that showAlert put under "alertMsg".
			Bundle data = msg.getData();
			
			mAlertWin = new AlertPopupWindow(mAlertRootView, 
							                 data.getString("alertMsg"),
							                 new OnClickListener() {
												@Override
												public void onClick(View v) {
													// The alert has a single outcome: whichever view is
													// clicked, the screen moves to MainActivity and
													// closes.
													mAlertWin.dismiss();
													onOperationMenuClosed();
													Intent intent = new Intent(LoginWifiActivity.this, MainActivity.class);
													startActivity(intent);
													finish();
												}
											});
			mAlertWin.showAtLocation(mMask, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			mAlertWin.update();
			break;
		}
	}
  };
  
  @Override
  protected void onDestroy() {
	  super.onDestroy();
	  // Popups and checks still queued would otherwise reach a closed screen.
	  connectWifiPopHandler.removeCallbacksAndMessages(null);
	  enabledWifiPopHandler.removeCallbacksAndMessages(null);
	  alertPopHandler.removeCallbacksAndMessages(null);
  }
  
  public void onOperationMenuClosed() {
	// Fades from 0.6 to 0 over 300 ms. When it ends, the mask is set to GONE and its animation is
	// cleared, so the held fade-in alpha does not linger.
	AlphaAnimation anim = new AlphaAnimation(0.6F, 0.0F);
	anim.setDuration(300);
	anim.setAnimationListener(new Animation.AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			mMask.setVisibility(View.GONE);
			mMask.clearAnimation();
		}
	});
	mMask.startAnimation(anim);
  }
  
}
