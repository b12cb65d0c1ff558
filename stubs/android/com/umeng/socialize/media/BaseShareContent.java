// Stand-in for the common part of Umeng's per-platform share contents (com.umeng.socialize.media).
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Images set here are only stored; nothing is sent to any platform.
 */
public abstract class BaseShareContent {
	private final SHARE_MEDIA mPlatform;
	private String mContent, mTitle, mTargetUrl;
	private UMImage mImage, mMedia;

	protected BaseShareContent(SHARE_MEDIA platform) {
		mPlatform = platform;
	}

	// 替身内部：这份内容所属的平台
	public SHARE_MEDIA getTargetPlatform() {
		return mPlatform;
	}

	// 替身内部：分享面板上预览的标题、内容和链接
	public String preview() {
		return mTitle + "\n" + mContent + "\n" + mTargetUrl;
	}

	public void setShareContent(String content) {
		mContent = content;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setTargetUrl(String url) {
		mTargetUrl = url;
	}

	public void setShareImage(UMImage image) {
		mImage = image;
	}

	public void setShareMedia(UMImage media) {
		mMedia = media;
	}
}
