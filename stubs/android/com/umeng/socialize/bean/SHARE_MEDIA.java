// Stand-in for Umeng's SHARE_MEDIA (com.umeng.socialize.bean): the platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN("微信"), WEIXIN_CIRCLE("微信朋友圈"), QQ("QQ"), QZONE("QQ空间"), SINA("新浪微博"), TENCENT("腾讯微博");

	private final String mLabel;

	SHARE_MEDIA(String label) {
		mLabel = label;
	}

	/** 分享面板上显示的名字 */
	@Override
	public String toString() {
		return mLabel;
	}
}
