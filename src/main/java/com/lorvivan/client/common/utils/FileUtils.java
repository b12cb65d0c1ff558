/*
 * Stream helpers: copy moves every byte through an 8 KB buffer, readText gathers them as UTF-8
 * text, and the two assets methods open files through the global Context and log IO errors instead
 * of throwing.
 */
package com.lorvivan.client.common.utils;

import com.lorvivan.client.application.GlobalVars;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具
 */
public class FileUtils {

	private static final String TAG = "FileUtils";

	/**
	 * 把assets中的文件复制到destPath
	 */
	public static void copyFileFromAssets(String assetPath, String destPath) {
		// Both streams are closed when the block ends, even if copy fails.
		try (InputStream in = GlobalVars.getContext().getAssets().open(assetPath);
				OutputStream out = new FileOutputStream(destPath)) {
			copy(in, out);
		} catch (IOException e) {
			LogUtil.error(TAG, e);
		}
	}

	/**
	 * 读取assets中的文本（UTF-8），失败时返回空字符串
	 */
	public static String readTextFromAssets(String assetPath) {
		try (InputStream in = GlobalVars.getContext().getAssets().open(assetPath)) {
			return readText(in);
		} catch (IOException e) {
			LogUtil.error(TAG, e);
			return "";
		}
	}

	/**
	 * 读出流中全部文本（UTF-8）
	 */
	public static String readText(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out);
		// The whole buffer is decoded at once, so a multibyte character split across two reads
		// still comes out intact.
		return out.toString("UTF-8");
	}

	/**
	 * 把流全部写到out（两个流都不关闭）
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		// The loop stops when read returns -1 at end of stream; with a non-empty buffer read
		// blocks rather than returning 0.
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
	}
}
