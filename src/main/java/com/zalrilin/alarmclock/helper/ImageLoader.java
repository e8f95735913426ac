package com.zalrilin.alarmclock.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.zalrilin.alarmclock.util.StringUtil;
import com.zalrilin.alarmclock.util.UAiImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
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

	private static final LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, 16 * 1024 * 1024)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};
	private static final ExecutorService mExecutor = Executors.newFixedThreadPool(3);

	private final File mCacheDir;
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
		final int defaultResId = mDefaultResId;
		if (StringUtil.isBlank(url) || !StringUtil.startWith(url, "http")) {
			mViews.remove(imageView);
			showDefault(imageView, defaultResId);
			return;
		}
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
		File file = new File(mCacheDir, md5(url));
		if (file.isFile()) {
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			if (bitmap != null) {
				return bitmap;
			}
		}
		HttpURLConnection connection = null;
		try {
			if (!mCacheDir.exists()) {
				mCacheDir.mkdirs();
			}
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			File temp = new File(mCacheDir, file.getName() + ".tmp");
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(temp);
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} finally {
				in.close();
				out.close();
			}
			Bitmap bitmap = BitmapFactory.decodeFile(temp.getPath());
			if (bitmap != null) {
				temp.renameTo(file);
			} else {
				temp.delete();
			}
			return bitmap;
		} catch (Exception e) {
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return String.valueOf(text.hashCode());
		}
	}
}
