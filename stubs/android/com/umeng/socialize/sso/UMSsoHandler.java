// Stand-in for Umeng's UMSsoHandler (com.umeng.socialize.sso): a platform handler added to the share config.
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {
	protected SHARE_MEDIA mPlatform;

	protected UMSsoHandler(SHARE_MEDIA platform) {
		mPlatform = platform;
	}

	/** 把该平台加入分享面板 */
	public void addToSocialSDK() {
		new SocializeConfig().addPlatform(mPlatform);
	}

	/** 本替身不发起授权，没有结果要处理 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
