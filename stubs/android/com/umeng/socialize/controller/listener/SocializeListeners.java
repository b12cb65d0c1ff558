// Stand-in for Umeng's SocializeListeners (com.umeng.socialize.controller.listener).
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

public final class SocializeListeners {
	public interface SnsPostListener {
		void onStart();

		/** stCode 200 分享成功，40000 失败 */
		void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity);
	}
}
