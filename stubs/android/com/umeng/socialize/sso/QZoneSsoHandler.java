// Stand-in for Umeng's QZoneSsoHandler (com.umeng.socialize.sso): adds QZone to the share panel.
package com.umeng.socialize.sso;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class QZoneSsoHandler extends UMSsoHandler {
	public QZoneSsoHandler(Context context, String appId, String appKey) {
		// appId and appKey are ignored here, unlike Umeng's handler, which needs them to sign in
		// to QQ.
		super(SHARE_MEDIA.QZONE);
	}
}
