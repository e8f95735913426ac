package com.zalrilin.alarmclock.util;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Environment;

import com.zalrilin.alarmclock.application.UAiApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * 公用工具: files, assets and video frames
 */
public class UAiActivityUtil {

	// Frames offered as a video's cover
	private static final int VIDEO_FRAME_COUNT = 10;

	/**
	 * The decoded image, or null when the file is missing or not an image.
	 */
	public static Bitmap getImageFromFile(String path) {
		if (StringUtil.isBlank(path) || !new File(path).isFile()) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}

	public static boolean hasSdCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Copies the asset folder assetDir with everything below it into destDir; existing files are
	 * replaced.
	 */
	public static void copyAssets(String assetDir, String destDir) throws IOException {
		AssetManager assets = UAiApplication.getUAiApplication().getAssets();
		String[] names = assets.list(assetDir);
		File dest = new File(destDir);
		if (!dest.exists()) {
			dest.mkdirs();
		}
		if (names == null) {
			return;
		}
		for (String name : names) {
			String assetPath = assetDir + "/" + name;
			String[] children = assets.list(assetPath);
			if (children != null && children.length > 0) {
				copyAssets(assetPath, new File(dest, name).getPath());
			} else {
				// a listing may name files of sub folders too ("video/meal.mp4")
				File target = new File(dest, name);
				target.getParentFile().mkdirs();
				InputStream in = assets.open(assetPath);
				OutputStream out;
				try {
					out = new FileOutputStream(target);
				} catch (IOException e) {
					in.close();
					throw e;
				}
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
			}
		}
	}

	/**
	 * The first frame of the video file, or null when it cannot be read.
	 */
	public static Bitmap takeFirstVideoFrame(String videoPath) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(videoPath);
			return retriever.getFrameAtTime(0);
		} catch (Exception e) {
			return null;
		} finally {
			release(retriever);
		}
	}

	/**
	 * Frames spread evenly over the video; empty when none can be read.
	 */
	public static ArrayList<Bitmap> takeVideoFrames(String videoPath) {
		ArrayList<Bitmap> frames = new ArrayList<Bitmap>();
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(videoPath);
			long durationMs = NumberUtil.createLong(
					retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION), 0);
			for (int i = 0; i < VIDEO_FRAME_COUNT; i++) {
				// microseconds
				long time = durationMs * 1000 * i / VIDEO_FRAME_COUNT;
				Bitmap frame = retriever.getFrameAtTime(time);
				if (frame != null) {
					frames.add(frame);
				}
				if (durationMs <= 0) {
					break;
				}
			}
		} catch (Exception e) {
			Logging.debug("UAiActivityUtil", "take frames failed: " + e.getMessage());
		} finally {
			release(retriever);
		}
		return frames;
	}

	private static void release(MediaMetadataRetriever retriever) {
		try {
			retriever.release();
		} catch (Exception e) {
			// ignore
		}
	}
}
