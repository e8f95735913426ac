/*
 * Downloads a file from a URL on a new thread into a save folder and shows progress in a status
 * bar notification. At 100 percent it cancels the notification and opens the system installer for
 * the file. The constructor does this in order: it prepares the target file, builds the
 * notification, then starts the download, so both exist before any progress message arrives. The
 * download thread posts progress as whole percents to a Handler, which updates the notification on
 * the thread that created the helper.
 */
package com.zalrilin.alarmclock.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.activity.UAiMainActivity;
import com.zalrilin.alarmclock.util.Logging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 下载工具类
 */
public class DownloadHelper {

	private static final int NOTIFICATION_SNS_ID = 0x111;
	/**
	 * Static, and each constructor sets it to NOTIFICATION_SNS_ID, so every instance posts to and
	 * cancels the same notification.
	 */
	private static int NOTIFICATION_ID = 0x11;
	private Context mContext;
	private String mUrl;
	private String mTitle;// 控制message内容
	private Notification notification = null;
	private NotificationManager notificationManager = null;
	/** 储存下载文件的目录 */
	private String mSavePath;
	/** 下载文件的名字 */
	private String mFileName;
	/** 保存版本文件名 */
	private File mSaveFile;

	/**
	 * 
	 * @param context
	 * @param url
	 *            ：下载地址
	 * @param savePath
	 *            ：下载文件保存的目录
	 * @param fileName
	 *            ：下载的apk文件名字
	 * @param contentTitle
	 *            ：通知标题
	 */
	public DownloadHelper(Context context, String url, String savePath,
			String fileName, String contentTitle) {
		this.mContext = context;
		this.mUrl = url;
		this.mSavePath = savePath;
		this.mFileName = fileName;
		this.mTitle = contentTitle;
		Logging.info("DownLoad", "wxn--url=" + url);
		NOTIFICATION_ID = NOTIFICATION_SNS_ID;

		initVersionSavePath();
		createNotification(contentTitle);// 创建通知栏
		downloadApk();
	}

	/**
	 * 下载文件
	 */
	private void downloadApk() {
		new Thread() {
			public void run() {
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(mUrl);
				InputStream is = null;
				HttpEntity entity = null;
				FileOutputStream fileOutputStream = null;
				try {
					HttpResponse response = httpClient.execute(httpGet);
					entity = response.getEntity();
					long length = entity.getContentLength();
					is = entity.getContent();
					// Sends 0 at the start, so the notification shows 0% before any bytes are
					// counted.
					sendMessage(0);
					if (is != null) {
						fileOutputStream = new FileOutputStream(mSaveFile);
						byte[] buf = new byte[1024 * 10];
						int ch = -1;
						int count = 0;
						int sum = 0;
						while ((ch = is.read(buf)) != -1) {
							// 写入文件
							fileOutputStream.write(buf, 0, ch);
							sum += ch;
							// Progress goes out at most once per 200 reads of up to 10 KB, so
							// about every 2 MB when reads are full.
							if (++count == 200) {// 计数器，避免过于频繁地向handler发送进度消息
								sendMessage((float) sum / length);
								count = 0;
							}
						}
						fileOutputStream.flush();
						fileOutputStream.close();
						// A value of 1 becomes arg1 100, which makes the handler close the
						// notification and start the installer.
						sendMessage(1);
					}
					// A null body stream skips writing and sends no final message, so the
					// notification stays at 0%.
					if (is != null)
						is.close();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}.start();

	}

	
	/**
	 * 安装apk文件
	 * @return
	 */
	private Intent createInstallIntent() {
		// 通过Intent安装APK文件
		Intent i = new Intent(Intent.ACTION_VIEW);
		// The package archive MIME type makes ACTION_VIEW open the system installer for the saved
		// file.
		i.setDataAndType(Uri.fromFile(mSaveFile),
				"application/vnd.android.package-archive");
		return i;
	}

	/**
	 * 发送通知 实时更新下载进度
	 * 
	 * @param i
	 */
	private void sendMessage(float i) {
		Message m = mHandler.obtainMessage();
		// Takes a fraction from 0 to 1 and sends it as a whole percent; for example 0.456 becomes
		// 45.
		m.arg1 = (int) (i * 100);
		m.sendToTarget();
	}

	/**
	 * 接收消息，更新
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The Handler is bound to the Looper of the thread that built the helper, so the
			// helper must be built on a thread that has one, such as the main thread; each message
			// redraws the bar and the title with the percent.
			notification.contentView.setProgressBar(R.id.notificationProgress,
					100, msg.arg1, false);
			notification.contentView.setTextViewText(
					R.id.notificationTitle,
					mTitle+"下载进度"+msg.arg1+"%");
			notificationManager.notify(NOTIFICATION_ID, notification);
			// Only an exact 100 ends the download here: a toast, the notification cancelled, then
			// the installer intent for mSaveFile started.
			if (msg.arg1 == 100) {
				Toast.makeText(mContext, "下载完毕", 1000).show();
				notificationManager.cancel(NOTIFICATION_ID);
				mContext.startActivity(createInstallIntent());
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 初始化下载文件保存路径
	 */
	private void initVersionSavePath() {
		File file = new File(mSavePath);
		// 判断文件目录是否存在
		if (!file.exists()) {
			file.mkdirs();
		}
		// 创建文件
		mSaveFile = new File(mSavePath, mFileName);
		// Deletes an earlier file of the same name; the FileOutputStream in the download thread
		// creates it again.
		if (mSaveFile.exists()) {
			mSaveFile.delete();
		}
	}

	/**
	 * 在通知栏创建通知
	 * 
	 * @param title
	 *            消息
	 */
	private void createNotification(String title) {
		notification = new Notification(R.drawable.notification_icon, title,
				System.currentTimeMillis());
		notification.icon = R.drawable.notification_icon;
		notification.contentView = new RemoteViews(mContext.getPackageName(),
				R.layout.uai_download_notification_item);
		notification.contentView.setProgressBar(R.id.notificationProgress, 100,
				0, false);
		notification.contentView.setTextViewText(R.id.notificationTitle,
				"下载进度0%");
		// Tapping the notification opens UAiMainActivity; the notification is first shown by the
		// handler's first notify call.
		notification.contentIntent = PendingIntent
				.getActivity(mContext, 0, new Intent(mContext,
						UAiMainActivity.class), 0);
		notificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

}
