// Stand-in for Umeng's UMSocialService (com.umeng.socialize.controller), written from the app's callers.
// openShare shows a plain list of the configured platforms under a preview of the content; a pick
// reports onStart to the registered listeners, then onComplete(platform, 200, entity) when that
// platform's content was set, else 40000.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.BaseShareContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each service holds its own contents and listeners, while every service shares one platform
 * configuration; openShare ignores forceLogin and posts nothing, it only reports the picked
 * platform to the listeners registered at the moment of the pick.
 */
public class UMSocialService {
	private final SocializeConfig mConfig = new SocializeConfig();
	private final SocializeEntity mEntity = new SocializeEntity();
	private final Map<SHARE_MEDIA, BaseShareContent> mContents = new HashMap<SHARE_MEDIA, BaseShareContent>();
	private final List<SnsPostListener> mListeners = new ArrayList<SnsPostListener>();

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return mConfig;
	}

	public void registerListener(SnsPostListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void unregisterListener(SnsPostListener listener) {
		mListeners.remove(listener);
	}

	public void setShareMedia(BaseShareContent content) {
		mContents.put(content.getTargetPlatform(), content);
	}

	public void openShare(Activity activity, boolean forceLogin) {
		final List<SHARE_MEDIA> platforms = mConfig.getPlatforms();
		String[] labels = new String[platforms.size()];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = platforms.get(i).toString();
		}
		// 列表上方预览第一个平台要分享的内容
		TextView preview = new TextView(activity);
		BaseShareContent first = platforms.isEmpty() ? null : mContents.get(platforms.get(0));
		preview.setText(first == null ? "" : first.preview());
		new AlertDialog.Builder(activity).setTitle("分享到").setView(preview)
				.setItems(labels, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SHARE_MEDIA platform = platforms.get(which);
						List<SnsPostListener> listeners = new ArrayList<SnsPostListener>(mListeners);
						for (SnsPostListener l : listeners) {
							l.onStart();
						}
						int code = mContents.containsKey(platform) ? 200 : 40000;
						for (SnsPostListener l : listeners) {
							l.onComplete(platform, code, mEntity);
						}
					}
				}).show();
	}
}
