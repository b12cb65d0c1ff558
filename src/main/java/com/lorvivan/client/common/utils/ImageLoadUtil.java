/*
 * Configures the Universal Image Loader singleton and wraps its display calls. initialize must run
 * before either display method: it makes memory and disk caching the default and derives the
 * rounded-corner options that displayRoundCornerImage uses.
 */
package com.lorvivan.client.common.utils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * 图片加载（Universal Image Loader）；加载失败时图片保持不变
 */
public class ImageLoadUtil {

	private static DisplayImageOptions sRoundOptions;

	public static void initialize(Context context) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).build();
		// cloneFrom carries over both caching flags, so rounded images are cached the same way;
		// the corner radius is 8 dp converted to pixels.
		sRoundOptions = new DisplayImageOptions.Builder().cloneFrom(options)
				.displayer(new RoundedBitmapDisplayer(dip2px(context, 8))).build();
		ImageLoader loader = ImageLoader.getInstance();
		// 重新创建Application时（如测试）用新的上下文和缓存目录重新初始化
		if (loader.isInited()) {
			loader.destroy();
		}
		loader.init(new ImageLoaderConfiguration.Builder(context)
				.defaultDisplayImageOptions(options).build());
	}

	public static void displayImage(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView);
	}

	// 圆角图片（头像、店铺logo）
	public static void displayRoundCornerImage(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView, sRoundOptions);
	}

	public static int dip2px(Context context, float dp) {
		// Multiplies by density and rounds to the nearest pixel, e.g. 8 dp gives 16 at density 2.0
		// and 12 at density 1.5.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
