// Stand-in for Umeng's UMQQSsoHandler (com.umeng.socialize.sso): adds QQ to the share panel.
package com.umeng.socialize.sso;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMQQSsoHandler extends UMSsoHandler {
	private String mTargetUrl;

	public UMQQSsoHandler(Context context, String appId, String appKey) {
		// appId and appKey are ignored here, unlike Umeng's handler, which needs them to sign in
		// to QQ.
		super(SHARE_MEDIA.QQ);
	}

	public void setTargetUrl(String url) {
		mTargetUrl = url;
	}
}
