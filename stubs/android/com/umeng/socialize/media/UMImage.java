// Stand-in for Umeng's UMImage (com.umeng.socialize.media): an image to share, from a drawable.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
	private final int mResId;

	public UMImage(Context context, int resId) {
		mResId = resId;
	}
}
