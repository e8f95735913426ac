package com.zalrilin.alarmclock.common;

import com.zalrilin.alarmclock.application.UAiApplication;
import com.zalrilin.alarmclock.pojo.CacheEntity;
import com.zalrilin.alarmclock.util.Logging;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;

/**
 * 数据缓存: request results keyed by their cache URL, each stamped with the time it was saved.
 * Each entry is serialized to <cache dir>/uai_data_cache/<md5 of key>, so it outlives the process
 * and deleting that folder empties the cache. A raw JSON reply (setUrlCache) is an entry whose data
 * is the string.
 */
public class UAiDataCache {
	private static final String TAG = "UAiDataCache";
	private static final String CACHE_DIR = "uai_data_cache";

	/**
	 * True when there is no entry for key or it was saved more than time milliseconds ago.
	 */
	public static boolean isOutCacheTime(String key, long time) {
		CacheEntity cache = getCache(key);
		return cache == null || System.currentTimeMillis() - cache.getSaveTime() > time;
	}

	/**
	 * null when nothing is stored under key.
	 */
	public static synchronized CacheEntity getCache(String key) {
		if (key == null) {
			return null;
		}
		CacheEntity cache = null;
		File file = getCacheFile(key);
		if (file != null && file.exists()) {
			ObjectInputStream in = null;
			FileInputStream fileIn = null;
			try {
				fileIn = new FileInputStream(file);
				in = new ObjectInputStream(fileIn);
				cache = (CacheEntity) in.readObject();
			} catch (Exception e) {
				Logging.debug(TAG, "read cache failed: " + e.getMessage());
				file.delete();
			} finally {
				close(in);
				close(fileIn);
			}
		}
		return cache;
	}

	/**
	 * Stamps the entry with the current time and stores it under key, replacing any older entry.
	 */
	public static synchronized void saveCache(String key, CacheEntity cache) {
		if (key == null || cache == null) {
			return;
		}
		cache.setSaveTime(System.currentTimeMillis());
		File file = getCacheFile(key);
		if (file == null) {
			return;
		}
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(file));
			out.writeObject(cache);
		} catch (Exception e) {
			// e.g. data that cannot be serialized: nothing is kept
			Logging.debug(TAG, "write cache failed: " + e.getMessage());
			close(out);
			out = null;
			file.delete();
		} finally {
			close(out);
		}
	}

	public static String getUrlCache(String url) {
		CacheEntity cache = getCache(url);
		return (cache != null && cache.getData() instanceof String) ? (String) cache.getData() : null;
	}

	public static void setUrlCache(String url, String json) {
		if (json != null) {
			saveCache(url, new CacheEntity(json));
		}
	}

	/**
	 * Removes every entry.
	 */
	public static synchronized void clean() {
		UAiApplication application = UAiApplication.getUAiApplication();
		if (application == null) {
			return;
		}
		File[] files = new File(application.getCacheDir(), CACHE_DIR).listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	private static File getCacheFile(String key) {
		UAiApplication application = UAiApplication.getUAiApplication();
		if (application == null) {
			return null;
		}
		File dir = new File(application.getCacheDir(), CACHE_DIR);
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		return new File(dir, md5(key));
	}

	/**
	 * Hex MD5 of key, the file name of its entry (ImageLoader names its files the same way).
	 */
	public static String md5(String key) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return String.valueOf(key.hashCode());
		}
	}

	private static void close(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Exception e) {
				// ignore
			}
		}
	}
}
