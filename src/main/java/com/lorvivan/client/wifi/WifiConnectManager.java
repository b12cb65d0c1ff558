/*
 * Checks the device's Wi-Fi state through the WifiManager given to the constructor, and logs in at
 * a Wi-Fi portal. The SSID checks read the current connection and the last scan results, openWifi
 * only asks the system to enable Wi-Fi when it is off, and portalAuth posts the current user's
 * name as the mobile parameter to the portal address from the app configuration.
 */
package com.lorvivan.client.wifi;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.lorvivan.client.application.GlobalVars;
import com.lorvivan.client.common.network.RequestHelper;
import com.lorvivan.client.common.utils.LogUtil;
import com.lorvivan.client.user.CurrentUserManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wi-Fi 检测和 Portal 认证
 */
public class WifiConnectManager {

	private static final String TAG = "WifiConnectManager";

	private WifiManager mWifiManager;

	public WifiConnectManager(WifiManager wifiManager) {
		mWifiManager = wifiManager;
	}

	/**
	 * 当前是否连接到指定的wifi（系统返回的SSID带引号）
	 */
	public boolean isConnectNetWork(String ssid) {
		WifiInfo info = mWifiManager.getConnectionInfo();
		if (!mWifiManager.isWifiEnabled() || info == null) {
			return false;
		}
		String current = info.getSSID();
		// getSSID may return the name wrapped in double quotes, so both forms match: for ssid abc,
		// a current value of abc or "abc" both give true.
		return ssid.equals(current) || ("\"" + ssid + "\"").equals(current);
	}

	/**
	 * 指定的wifi是否在扫描结果中
	 */
	public boolean isInNetWork(String ssid) {
		List<ScanResult> results = mWifiManager.getScanResults();
		if (results != null) {
			for (ScanResult result : results) {
				// Scan results hold the bare name, so only an exact match counts; a null or empty
				// result list gives false.
				if (ssid.equals(result.SSID)) {
					return true;
				}
			}
		}
		return false;
	}

	@SuppressWarnings("deprecation")
	public boolean openWifi() {
		// Short-circuits: if Wi-Fi is already on, setWifiEnabled is never called and the result is
		// true; otherwise the result is whatever setWifiEnabled reports.
		return mWifiManager.isWifiEnabled() || mWifiManager.setWifiEnabled(true);
	}

	/**
	 * Portal认证（同步网络请求，须在后台线程调用）：提交当前用户的手机号和sessionId，成功返回true
	 */
	public boolean portalAuth() {
		try {
			Map<String, String> params = new HashMap<>();
			params.put("mobile", CurrentUserManager.getCurrentUser().getUserName());
			String url = GlobalVars.getAppConfiguration().getProperty("wifi.portal.url");
			return RequestHelper.post(url, params).isSuccess();
		} catch (Exception e) {
			LogUtil.error(TAG, e);
			return false;
		}
	}
}
