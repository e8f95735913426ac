/*
 * Puts pictures from web URLs into ImageViews without blocking the main thread. displayImage first
 * tries a memory cache that all instances share. On a miss it shows the default image and hands
 * the work to a shared pool of three threads, where loadBitmap reads the file cache or downloads
 * the picture and saves it. The result is posted back to the main thread and is set only if the
 * view still waits for the same key, which the weak view-to-key map records on each call.
 */
package com.zalrilin.alarmclock.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.zalrilin.alarmclock.common.UAiDataCache;
import com.zalrilin.alarmclock.util.StringUtil;
import com.zalrilin.alarmclock.util.UAiActivityUtil;
import com.zalrilin.alarmclock.util.UAiImageUtil;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows pictures from media URLs. The default image shows while a picture loads and when it
 * fails. Pictures are fetched on background threads and kept in memory and in
 * <cache dir>/uai_images/, so each URL is downloaded once.
 */
public class ImageLoader {

	/**
	 * The limit is in bytes: one eighth of the heap the runtime may use, capped at 16 MiB. A 64
	 * MiB heap gives 8 MiB, and a 256 MiB heap hits the 16 MiB cap.
	 */
	private static final LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, 16 * 1024 * 1024)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Counts each bitmap by its pixel bytes, so the limit above is measured in bytes, not
			// in entries.
			return value.getRowBytes() * value.getHeight();
		}
	};
	/**
	 * Static, so all loaders together run at most three downloads at once; further tasks wait in
	 * the pool's queue.
	 */
	private static final ExecutorService mExecutor = Executors.newFixedThreadPool(3);

	private final File mCacheDir;
	/**
	 * Finished work is posted here because the view may only be touched on the main thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	// The URL each view waits for, so a recycled view does not get an older picture
	private final Map<ImageView, String> mViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private int mDefaultResId;

	/**
	 * defaultResId 0: no default image.
	 */
	public ImageLoader(Context context, int defaultResId) {
		mCacheDir = new File(context.getCacheDir(), "uai_images");
		mDefaultResId = defaultResId;
	}

	public void setDefault(int defaultResId) {
		mDefaultResId = defaultResId;
	}

	public void displayImage(String url, ImageView imageView) {
		displayImage(url, imageView, false);
	}

	/**
	 * round: shows the picture cut to a circle.
	 */
	public void displayImage(final String url, final ImageView imageView, final boolean round) {
		if (imageView == null) {
			return;
		}
		// Read once, so a setDefault call during a load does not change what this request falls
		// back to.
		final int defaultResId = mDefaultResId;
		if (StringUtil.isBlank(url) || !StringUtil.startWith(url, "http")) {
			// Drops any pending request for this view, so a load that is still running cannot
			// replace the default.
			mViews.remove(imageView);
			showDefault(imageView, defaultResId);
			return;
		}
		// The round and square forms of one URL are cached apart in memory, but the file cache
		// still keys on the bare URL.
		final String key = round ? "round:" + url : url;
		mViews.put(imageView, key);
		Bitmap bitmap = mMemoryCache.get(key);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		showDefault(imageView, defaultResId);
		mExecutor.submit(new Runnable() {
			@Override
			public void run() {
				Bitmap loaded = loadBitmap(url);
				// The circle is cut before caching, so the memory cache holds the round form under
				// the "round:" key.
				if (loaded != null && round) {
					loaded = UAiImageUtil.getCircleBitmap(loaded);
				}
				if (loaded != null) {
					mMemoryCache.put(key, loaded);
				}
				final Bitmap result = loaded;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// If the view has been reused for another URL since this request, it holds
						// a different key and this stale result is dropped.
						if (!key.equals(mViews.get(imageView))) {
							return;
						}
						mViews.remove(imageView);
						if (result != null) {
							imageView.setImageBitmap(result);
						} else {
							showDefault(imageView, defaultResId);
						}
					}
				});
			}
		});
	}

	private static void showDefault(ImageView imageView, int defaultResId) {
		if (defaultResId != 0) {
			imageView.setImageResource(defaultResId);
		} else {
			imageView.setImageDrawable(null);
		}
	}

	/**
	 * From the file cache, else downloaded into it; null when the URL gives no picture.
	 */
	private Bitmap loadBitmap(String url) {
		// The file is named by the MD5 of the URL, so each URL maps to a single cache file.
		String path = new File(mCacheDir, UAiDataCache.md5(url)).getPath();
		Bitmap bitmap = UAiActivityUtil.getImageFromFile(path);
		if (bitmap != null) {
			return bitmap;
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			// Any status other than 200 gives null, so the caller shows the default image and
			// nothing is written to disk.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			try {
				bitmap = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
			// Saved before returning, so the next load of this URL reads the file and skips the
			// network.
			UAiImageUtil.saveImageFile(bitmap, path);
			return bitmap;
		} catch (Exception e) {
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
