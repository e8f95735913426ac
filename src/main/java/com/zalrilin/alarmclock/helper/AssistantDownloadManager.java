/*
 * Downloads a zip of assistant videos on a five-thread pool and shows progress in one ongoing
 * notification per id. It unpacks the zip beside the save path, records each member's assistant
 * and video rows, and moves the videos into that member's folder. downNewFile registers the id in
 * downloadTasks and posts the first notification. The worker thread then updates the map and sends
 * coded messages to MyHandler, which redraws or cancels the notification. A map value is a
 * percentage while bytes arrive, 200 once saved and 300 after unpacking and the database step. One
 * Notification object is shared and rebuilt by every call.
 */
package com.zalrilin.alarmclock.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.zalrilin.alarmclock.database.dao.UAiAssistantDao;
import com.zalrilin.alarmclock.database.dao.UAiAssistantVideoDao;
import com.zalrilin.alarmclock.entity.AssistantEntity;
import com.zalrilin.alarmclock.entity.AssistantVideoEntity;
import com.zalrilin.alarmclock.entity.MemberEntity;
import com.zalrilin.alarmclock.util.Logging;
import com.zalrilin.alarmclock.util.StringUtil;
import com.zalrilin.alarmclock.util.UAiImageUtil;
import com.zalrilin.alarmclock.util.ZipUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AssistantDownloadManager {
	public static Context context;
	private static boolean cancelUpdate = false;// 是否取消下载
	private static NotificationManager mNotificationManager;// 消息通知
	private static Notification notification;
	/**
	 * Created once, by the first downNewFile call, on that caller's Looper, so the first call must
	 * come from a thread with a looper; every later task posts to this same handler.
	 */
	private static MyHandler mHandler;
	// 下载线程
	private static ExecutorService executorService = Executors
			.newFixedThreadPool(5); // 固定五个线程来执行任务
	/**
	 * A ConcurrentHashMap because pool threads write it while the handler thread reads percentages
	 * from it.
	 */
	private static Map<Integer, Integer> downloadTasks = new ConcurrentHashMap<Integer, Integer>();

	public static void downNewFile(Context context,ArrayList<MemberEntity> assistants, String url,String savePath,
			String title, int notificationId) {

		// A repeat call for an id already in the map does nothing, so a running download is not
		// started twice.
		if (!downloadTasks.containsKey(notificationId)) {
			if (mNotificationManager == null)
				mNotificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
			if (mHandler == null)
				mHandler = new MyHandler(Looper.myLooper(), context);

			// 设置通知栏显示内容
			notification = new Notification();
			notification.icon = android.R.drawable.stat_sys_download;
			notification.tickerText = title + "开始下载";
			notification.when = System.currentTimeMillis();
			notification.defaults = Notification.DEFAULT_LIGHTS;
			notification.flags = Notification.FLAG_ONGOING_EVENT
					| Notification.FLAG_NO_CLEAR;

			notification.setLatestEventInfo(context, title, "0%", null);
			// The entry starts at 0 so the worker's first one-percent step has a baseline to
			// compare against.
			downloadTasks.put(notificationId, 0);
			mNotificationManager.notify(notificationId, notification);

			// 开始下载
			downFile(assistants, url, savePath, notificationId, title);
		}
	}

	private static void downFile(final ArrayList<MemberEntity> assistants, final String url,final String savePath, final int notificationId,
			final String title) {
		// Everything below runs on a pool thread; only messages to mHandler touch the
		// notification.
		executorService.execute(new Runnable() {

			@Override
			public void run() {
				File svFile = new File(savePath);
				try {
					HttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet(url);
					HttpResponse response = client.execute(get);
					HttpEntity entity = response.getEntity();
					// When the server sends no length this is -1, so the percentage computed below
					// is negative and no progress message is ever sent.
					long length = entity.getContentLength();
					InputStream is = entity.getContent();
					if (is != null) {
						File parent = svFile.getParentFile();
						if (!parent.exists() || !parent.isDirectory()) {
							parent.mkdirs();
						}
						if (svFile.exists()) {
							svFile.delete();
						}

						svFile.createNewFile();
						// 以读出流作为参数创建一个带有缓冲的输入流
						BufferedInputStream bis = new BufferedInputStream(is);
						try {
						// 创建一个新的写入流，将读取到的数据写入到文件中
						FileOutputStream fos = new FileOutputStream(svFile);
						try {
						// 以写入流作为参数创建一个带有缓冲的写入流
						BufferedOutputStream bos = new BufferedOutputStream(fos);
						int read;
						long count = 0;
						int tmp;
						byte[] buffer = new byte[1024];
						while ((read = bis.read(buffer)) != -1
								&& !cancelUpdate) {
							bos.write(buffer, 0, read);
							count += read;
							// Example: with length 204800, after 2048 bytes tmp is 1 and the
							// stored value is 0, so one message goes out and 1 is stored; reads
							// that stay within the same percent send nothing.
							tmp = (int) (((double) count / length) * 100);
							// 每 1%进行一次通知操作
							if ((tmp - downloadTasks.get(notificationId)) >= 1) {
								downloadTasks.put(notificationId, tmp);
								// Code 3 means progress; the handler reads the percentage from
								// downloadTasks rather than from msg.obj, and the title travels in
								// the bundle for the notification text.
								Message msg = mHandler.obtainMessage(3, tmp);
								Bundle b = new Bundle();
								b.putString("name", title);
								msg.setData(b);
								msg.arg1=notificationId;
								mHandler.sendMessage(msg);
							}
						}
						bos.flush();
						bos.close();
						fos.flush();
						fos.close();
						is.close();
						bis.close();
						} finally {
							fos.close();
						}
						} finally {
							bis.close();
						}
					}
					//文件下载完成，标记任务状态
					downloadTasks.put(notificationId, 200);
					
					//解压文件
					File fullFile=new File(savePath);
					// The archive is unpacked into its own directory and then deleted, leaving the
					// extracted entries for insertIntoDB to pick out by name.
					ZipUtil.unzip(savePath, fullFile.getParent());
					fullFile.delete();
					//插入数据库
					this.insertIntoDB(fullFile.getParentFile(),assistants);
					downloadTasks.put(notificationId, 300);
					
					// Code 2 reports completion with the saved File; when cancelUpdate is set no
					// completion message is sent.
					if (!cancelUpdate) {
						Message msg = mHandler.obtainMessage(2, svFile);
						msg.arg1=notificationId;
						Bundle b = new Bundle();
						b.putString("name", title);
						msg.setData(b);
						mHandler.sendMessage(msg);
					} else {
						svFile.delete();
					}
				} catch (ClientProtocolException e) {
					if (svFile.exists()) {
						svFile.delete();
					}
					Message msg = mHandler.obtainMessage(4,title+ "下载失败：网络异常！");
					msg.arg1=notificationId;
					mHandler.sendMessage(msg);
				} catch (IOException e) {
					if (svFile.exists()) {
						svFile.delete();
					}
					Message msg = mHandler.obtainMessage(4,title+ "下载失败：文件传输异常");
					msg.arg1=notificationId;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					if (svFile.exists()) {
						svFile.delete();
					}
					Message msg = mHandler.obtainMessage(4,title+ "下载失败," + e.getMessage());
					msg.arg1=notificationId;
					mHandler.sendMessage(msg);
				}
			}

			
			/**
			 * 插入数据库，迁移文件
			 * @param temp 解压后的文件所在目录
			 * @param members 助手会员列表
			 */
			private void insertIntoDB(File temp,ArrayList<MemberEntity> members) {
				// With no members the extracted files stay where they were unpacked.
				if(members==null || members.isEmpty()) {
					return;
				}
				for(int i=0;i<members.size();i++) {
					MemberEntity member=members.get(i);
					long userId= member.getId();	//user.id 当助手添加后，assistant.id 和user.id相同
					AssistantEntity assistantEntity = new AssistantEntity();
					assistantEntity.setId(userId);
					assistantEntity.setUaiId(member.getUaiId());
					assistantEntity.setName(member.getNickName());
					// Type 2 here; the single-video manager writes type 3.
					assistantEntity.setType(2);
					// A blank avatar or the literal text "null" falls back to the member's weibo
					// avatar; otherwise the relative avatar path is appended to the fixed image
					// host.
					if(!StringUtil.isBlank(member.getAvatar()) && !StringUtil.equals("null", member.getAvatar())) {
						String avatarUrl = String.format("%s%s", "http://s1.example/social",
								member.getAvatar());
						assistantEntity.setResourceUrl(avatarUrl);
					} else {
						assistantEntity.setResourceUrl(member.getWeiboAvatar());
					}

					String vFolderPath = String.format(
							"%s%sassistant_%s/video/",
							Environment.getExternalStorageDirectory(), "/zalrilin/sns/",
							member.getUaiId());
					File vFolder = new File(vFolderPath);
					// A uaiId that makes this path resolve outside the sns folder, such as one
					// containing ../, skips the member entirely: no row and no file moves.
					if (!isWithin(new File(Environment.getExternalStorageDirectory(), "zalrilin/sns"), vFolder)) {
						continue;
					}
					if (!vFolder.exists() && !vFolder.isDirectory()) {
						boolean isCreated = vFolder.mkdirs();
						Logging.info("SelectSpecial","wxn--create directory: "+ isCreated);
					}
					// 下载助手缩略图
					try {
						// Thumbnail failures are only printed and the assistant is still saved;
						// the round image goes one level up, beside the video folder.
						Bitmap bitmap = UAiImageUtil.decodeUrl(assistantEntity.getResourceUrl());
						if (bitmap != null) {
							Bitmap roundBm = UAiImageUtil
									.getCircleBitmap(bitmap);
							if (roundBm != null) {
								UAiImageUtil.saveImageFile(
										roundBm,
										vFolder.getParentFile()
												.getAbsolutePath()
												+ "/thumbnail.png");
								bitmap.recycle();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// A result of 0 is neither replaced nor positive, so that member gets no video
					// rows.
					long aid=UAiAssistantDao.saveAssistant(assistantEntity);
					
					if(aid<0) {
						//返回值小于0时沿用原id，并清除该助手的视频记录
						aid=userId;
						UAiAssistantVideoDao.deleteVideoByAssistantId(aid);
					}
					String filePrefix = userId + "_";
					// Only .mp4 files named with the member id and an underscore match: prefix 42_
					// accepts 42_a.mp4 but not 421_a.mp4. The thumbnail name is the video name
					// with .mp4 replaced by .jpg.
					String[] filesArray = temp.list(new UAiFileNameFilter(filePrefix));
					if(aid>0 && filesArray!=null && filesArray.length>0) {
						for(int j=0;j<filesArray.length;j++) {
							String vPath=filesArray[j];
							String thumbnail=StringUtils.replace(filesArray[j], ".mp4", ".jpg");
							AssistantVideoEntity video=new AssistantVideoEntity();
							video.setAssistantId(aid);
							video.setVideoPath(vPath);
							video.setThumbnailPath(thumbnail);
							long vid=UAiAssistantVideoDao.saveVideo(video);
							Logging.info("SelectSpecial", "wxn--insert into db : "+aid+"--"+vid);
							// Files move only after their row is saved, so a failed insert leaves
							// that video in the unpack directory.
							if(vid>0){
								//move files
								File uninstallVideo=new File(temp, vPath);
								uninstallVideo.renameTo(new File(vFolder, vPath));
						

								File uninstallThumbnail=new File(temp, thumbnail);
								uninstallThumbnail.renameTo(new File(vFolder, thumbnail));
							}
						}
					}
					//clear installer folder;
					temp.delete();
				}
			}
		});
	}

	/**
	 * Canonical paths resolve .. and links before comparing. The trailing separator keeps a
	 * sibling such as sns2 from matching base sns, and keeps the base itself from matching. An
	 * IOException counts as outside.
	 */
	private static boolean isWithin(File base, File target) {
		try {
			String basePath = base.getCanonicalPath() + File.separator;
			return target.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Opens the system package installer for an .apk; FLAG_ACTIVITY_NEW_TASK lets this start from
	 * a context that is not an activity.
	 */
	private static void install(File svFile, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(svFile),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * Returns the live map, so callers see running tasks and can change them.
	 */
	public static Map<Integer, Integer> getDownloadTasks() {
		return downloadTasks;
	}
	/**
	 * Removing an id lets downNewFile accept that id again.
	 */
	public static void removeTask(int notificationId) {
		if(downloadTasks!=null && downloadTasks.containsKey(notificationId)){
			downloadTasks.remove(notificationId);
		}
	}
	/**
	 * Runs on the looper of the first downNewFile caller and does all notification updates;
	 * msg.arg1 carries the notification id in every message.
	 */
	static class MyHandler extends Handler {
		private Context context;

		public MyHandler(Looper looper, Context c) {
			super(looper);
			context = c;
		}

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			if (msg != null) {
				switch (msg.what) {
				// msg.obj为下载完成的本地文件
				case 2:
					// Code 2 shows 100% and then cancels the notification straight away; the task
					// entry keeps its last value.
					notification.setLatestEventInfo(context, msg.getData()
							.getString("name") + "下载完成", "100%",
							null);
					mNotificationManager.notify(msg.arg1, notification);
					mNotificationManager.cancel(msg.arg1);
					File file=(File)msg.obj;
					// apk文件直接安装
					if (StringUtils.endsWith(file.getName(), ".apk")) {
						install(file, context);
					}
					break;
				case 3:
					// The text uses the current map value, which may already be newer than the
					// value that triggered this message.
					notification.setLatestEventInfo(context, msg.getData()
							.getString("name") + "正在下载", downloadTasks.get(msg.arg1)
							+ "%" , null);
					mNotificationManager.notify(msg.arg1, notification);
					break;
				// Code 0 shows a toast and drops the task without touching the notification.
				case 0:
					Toast.makeText(context, msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
					downloadTasks.remove(msg.arg1);
					break;
				// Code 4 also cancels the notification, which FLAG_NO_CLEAR keeps the user from
				// dismissing.
				case 4:
					Toast.makeText(context, msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
					downloadTasks.remove(msg.arg1);
					mNotificationManager.cancel(msg.arg1);
					break;
				}
			}
		}
	}
	/**
	 * Accepts .mp4 names that start with the given prefix; insertIntoDB uses it to pick one
	 * member's videos from the unpack directory.
	 */
	private static class UAiFileNameFilter implements FilenameFilter {
		private String pattern;

		public UAiFileNameFilter(String pattern){
			if (pattern != null) {
				this.pattern = pattern;
			}
		}

		@Override
		public boolean accept(File dir, String fillName) {
			return fillName.endsWith(".mp4") && fillName.startsWith(this.pattern);
		}
	}
}
