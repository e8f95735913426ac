/*
 * Downloads one URL into a local file with two threads, each fetching its own byte range with an
 * HTTP Range header and writing it at its offset. The constructor starts InitThread, which reads
 * the content length, sizes the file to it, then creates and starts the range threads. Progress
 * goes out as broadcasts with the given action carrying complete_size and file_size. When the last
 * range thread ends, one more broadcast also carries save_file_key and relevance_id.
 */
package com.zalrilin.alarmclock.helper;

import android.content.Context;
import android.content.Intent;

import com.zalrilin.alarmclock.util.Logging;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadMulitHelper {

	private DownloadThread[] threads = new DownloadThread[2]; // 根据下载的线程数来设置
	private long mFileSize;// 文件的总大小
	private String mUrl;
	private String mSaveFile;
	private Long relevanceId;
	private Context context;
	private String action;
	/**
	 * Counts the range threads that read to the end; it changes only inside the synchronized
	 * sendFinishMessage.
	 */
	private int finishedCount = 0;

	public DownloadMulitHelper(Context context, String action, String url,
			String file, Long relevanceId) {
		Logging.info("Download", "wxn-------url = " + url);
		this.context = context;
		this.action = action;
		this.mUrl = url;
		this.mSaveFile = file;
		this.relevanceId = relevanceId;
		InitThread initThread = new InitThread();
		initThread.start();
	}

	private void sendMessage() {
		Intent intent = new Intent(action);
		intent.putExtra("complete_size", getCompleteSize());
		intent.putExtra("file_size", mFileSize);
		context.sendBroadcast(intent);
	}

	private synchronized void sendFinishMessage() {
		finishedCount++;
		// Only the thread that brings the count to threads.length sends the final broadcast; a
		// thread that throws never counts, so in that case no final broadcast is sent.
		if (finishedCount == threads.length) {
			Intent intent = new Intent(action);
			intent.putExtra("complete_size", getCompleteSize());
			intent.putExtra("file_size", mFileSize);
			intent.putExtra("save_file_key", mSaveFile);
			intent.putExtra("relevance_id", relevanceId);
			context.sendBroadcast(intent);
		}
	}

	/**
	 * 获取当前下载的完成度,通过每个线程下载的 长度相加得到
	 * 
	 * @return
	 */
	public long getCompleteSize() {
		// Sums the bytes each range thread has written; every slot must already be filled by
		// InitThread, because the array starts out holding nulls.
		long completeSize = 0;
		for (int i = 0; i < threads.length; i++) {
			completeSize += threads[i].getCompleteSize();
		}
		return completeSize;
	}

	/**
	 * 初始化的类 用与开始所有线程的
	 * 
	 * 
	 */
	private class InitThread extends Thread {
		@Override
		public void run() {
			try {
				URL url = new URL(mUrl);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setConnectTimeout(5000);
				conn.setRequestMethod("GET");
				mFileSize = conn.getContentLength();// 得到文件的大小
				File file = new File(mSaveFile);
				File fileDir = file.getParentFile();
				if (!fileDir.exists()) {
					fileDir.mkdirs();
				}
				if (!file.exists()) {

					file.createNewFile();
				}
				// 用于设置下载的文件大小
				RandomAccessFile accessFile = new RandomAccessFile(file, "rwd");
				try {
					// Presizes the file so each thread can seek to its own start and write
					// independently of the others.
					accessFile.setLength(mFileSize);
				} finally {
					accessFile.close();
					conn.disconnect();
				}
				int sum = threads.length;
				// Splits the file evenly and gives the remainder to the last thread; for 1001
				// bytes the size is 500, so thread 0 gets [0, 500) and thread 1 gets [500, 1001).
				long size = mFileSize / sum;
				// 开始线程，分别下载文件
				for (int i = 0; i < sum; i++) {
					// 分别开始线程
					threads[i] = new DownloadThread(i * size,
							i == sum - 1 ? mFileSize : (i + 1) * size);
					threads[i].start();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private class DownloadThread extends Thread {
		private long startPos;
		private long endPos;
		private long completeSize;

		public DownloadThread(long startPos, long endPos) {
			this.startPos = startPos;
			this.endPos = endPos;
		}

		public long getCompleteSize() {
			return completeSize;
		}

		@Override
		public void run() {
			HttpURLConnection conn = null;
			InputStream inStream = null;
			RandomAccessFile randomAccessFile = null;
			try {
				URL url = new URL(mUrl);
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(5000);
				conn.setRequestMethod("GET");
				// endPos is exclusive, so a middle range asks for bytes up to endPos - 1, while
				// the last range asks for an open end such as bytes=500-.
				if (endPos == mFileSize) {
					conn.setRequestProperty("Range", "bytes=" + startPos + "-");
				} else {
					conn.setRequestProperty("Range", "bytes=" + startPos + "-"
							+ (endPos - 1));
				}

				// Each thread opens its own handle on the same file; "rwd" writes content
				// synchronously to the storage device.
				randomAccessFile = new RandomAccessFile(mSaveFile, "rwd");
				// 跳过开始下载的位置，这个是对于每一个线程来说的
				randomAccessFile.seek(startPos);
				inStream = conn.getInputStream();
				// 开始下载数据
				byte[] buffer = new byte[1024 * 4];
				int ro = 0;
				int count = 0;
				while ((ro = inStream.read(buffer)) != -1) {
					randomAccessFile.write(buffer, 0, ro);
					completeSize += ro;
					// Broadcasts once per 30 reads of up to 4 KB, so about every 120 KB per
					// thread.
					if (++count == 30) {// 计数器，避免过于频繁地发送进度广播
						sendMessage();
						count = 0;
					}
				}
				sendFinishMessage();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (inStream != null) {
						inStream.close();
					}
					if (randomAccessFile != null) {
						randomAccessFile.close();
					}
					if (conn != null) {
						conn.disconnect();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	public long getFileSize() {
		return mFileSize;
	}
}
