/*
 * Stores one Java-serialized object per key as a file in the subclass's directory, so subclasses
 * only supply the directory and a log tag. getCache, putCache and remove all resolve the same path
 * through getFile, and errors are logged instead of thrown.
 */
package com.lorvivan.client.common.cache;

import com.lorvivan.client.common.utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 文件缓存：每个key一个序列化文件，保存在 getCacheDir() 下，应用重启后仍然有效
 */
public abstract class BaseCache {

	protected abstract String getCacheDir();

	protected abstract String getTAG();

	/**
	 * 不存在或读取失败时返回null
	 */
	public Object getCache(String key) {
		File file = getFile(key);
		if (!file.exists()) {
			return null;
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			return in.readObject();
		} catch (Exception e) {
			LogUtil.error(getTAG(), e);
			return null;
		}
	}

	/**
	 * value 必须可序列化；先写临时文件再改名，读者不会读到一半的文件
	 */
	public void putCache(String key, Object value) {
		File file = getFile(key);
		// Creating the directory here lets a first write succeed even when the directory was never
		// made at startup.
		file.getParentFile().mkdirs();
		File tmp = new File(file.getPath() + ".tmp");
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(tmp))) {
			out.writeObject(value);
		} catch (Exception e) {
			LogUtil.error(getTAG(), e);
			// Dropping the partial temp file means a failed write leaves the earlier value for
			// this key as it was.
			tmp.delete();
			return;
		}
		// The rename replaces the old file only after the whole object has been written.
		tmp.renameTo(file);
	}

	public void remove(String key) {
		getFile(key).delete();
	}

	private File getFile(String key) {
		// The key is used directly as the file name inside the cache directory.
		return new File(getCacheDir(), key);
	}
}
