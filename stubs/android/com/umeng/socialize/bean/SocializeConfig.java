// Stand-in for Umeng's share config (com.umeng.socialize.bean), written from the app's callers.
// One config for the process: the platforms offered (the built-in weibos plus those whose handlers
// were added), less removed ones, in the order set.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SocializeConfig {
	private static final List<SHARE_MEDIA> sPlatforms = new ArrayList<SHARE_MEDIA>(
			Arrays.asList(SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT));
	private static List<SHARE_MEDIA> sOrder = new ArrayList<SHARE_MEDIA>();

	public void setPlatformOrder(SHARE_MEDIA... platforms) {
		sOrder = Arrays.asList(platforms);
	}

	public void removePlatform(SHARE_MEDIA... platforms) {
		sPlatforms.removeAll(Arrays.asList(platforms));
	}

	/** 本替身不发起SSO授权，没有等待结果的处理器 */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}

	// 替身内部：处理器 addToSocialSDK 时加入平台
	public void addPlatform(SHARE_MEDIA platform) {
		if (!sPlatforms.contains(platform)) {
			sPlatforms.add(platform);
		}
	}

	// 替身内部：面板上的平台，先按设定顺序，其余按加入顺序
	public List<SHARE_MEDIA> getPlatforms() {
		List<SHARE_MEDIA> list = new ArrayList<SHARE_MEDIA>();
		for (SHARE_MEDIA p : sOrder) {
			if (sPlatforms.contains(p) && !list.contains(p)) {
				list.add(p);
			}
		}
		for (SHARE_MEDIA p : sPlatforms) {
			if (!list.contains(p)) {
				list.add(p);
			}
		}
		return list;
	}
}
