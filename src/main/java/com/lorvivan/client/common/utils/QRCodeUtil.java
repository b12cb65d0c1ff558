/*
 * Encodes text as a QR code with ZXing and turns the resulting bit matrix into a black and white
 * ARGB bitmap.
 */
package com.lorvivan.client.common.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码生成
 */
public class QRCodeUtil {

	/**
	 * 生成 size x size 的二维码图片，margin为边距（模块数）；失败（如内容为空）时返回null
	 */
	public static Bitmap createImage(String text, int size, int margin) {
		try {
			Map<EncodeHintType, Object> hints = new HashMap<>();
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			// The margin is counted in modules and is drawn inside the requested size.
			hints.put(EncodeHintType.MARGIN, margin);
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
			// The real matrix size is read back because the encoder can return a larger matrix
			// when size is too small for the code.
			int width = matrix.getWidth();
			int height = matrix.getHeight();
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// Row-major index: with width 200, pixel (3, 2) goes to 2 * 200 + 3 = 403.
					pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		} catch (Exception e) {
			LogUtil.error("QRCodeUtil", e);
			return null;
		}
	}
}
