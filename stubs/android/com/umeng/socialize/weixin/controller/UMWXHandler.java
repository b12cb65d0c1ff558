// Stand-in for Umeng's UMWXHandler (com.umeng.socialize.weixin.controller): adds WeChat (or Moments) to the share panel.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {
	public UMWXHandler(Context context, String appId, String appSecret) {
		// appId and appSecret are ignored here, unlike Umeng's handler, which registers the app
		// with WeChat using them.
		super(SHARE_MEDIA.WEIXIN);
	}

	/** true：朋友圈 */
	public void setToCircle(boolean toCircle) {
		mPlatform = toCircle ? SHARE_MEDIA.WEIXIN_CIRCLE : SHARE_MEDIA.WEIXIN;
	}
}
