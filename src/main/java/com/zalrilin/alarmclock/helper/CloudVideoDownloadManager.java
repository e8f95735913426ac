/*
 * Downloads a cloud reminder's video on a fixed pool of five threads, then records it in the local
 * database as an assistant, a video and a reminder. downNewFile registers the reminder's rid in
 * the shared downloadTasks map and queues the work. The worker writes the body to the reminder's
 * local video path and reports progress in the map, then fetches the thumbnail and runs the
 * inserts under a class-wide lock. The map value is the only result callers get: 0 queued, 1 to
 * 100 percent written, 200 file complete, 300 saved to the database, -1 insert failed, -2 download
 * failed. Entries stay until removeTask drops them.
 */
package com.zalrilin.alarmclock.helper;

import android.content.Context;
import android.graphics.Bitmap;

import com.zalrilin.alarmclock.database.dao.UAiAssistantDao;
import com.zalrilin.alarmclock.database.dao.UAiAssistantVideoDao;
import com.zalrilin.alarmclock.database.dao.UAiRemindDao;
import com.zalrilin.alarmclock.entity.AssistantEntity;
import com.zalrilin.alarmclock.entity.AssistantVideoEntity;
import com.zalrilin.alarmclock.entity.RemindEntity;
import com.zalrilin.alarmclock.pojo.CloudRemind;
import com.zalrilin.alarmclock.util.Logging;
import com.zalrilin.alarmclock.util.StringUtil;
import com.zalrilin.alarmclock.util.UAiImageUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class CloudVideoDownloadManager {
	private static final String TAG = "CloudVideoDownloadManager";

	public static Context context;

	private static ExecutorService executorService = Executors
			.newFixedThreadPool(5);// 新建一个大小为5的线程池

	/**
	 * Keyed by reminder rid; a concurrent map because pool threads write to it while other threads
	 * read it through getDownloadTasks.
	 */
	private static Map<Long, Integer> downloadTasks = new ConcurrentHashMap<Long, Integer>();

	/**
	 * 下载新的守护视频文件
	 * @param context
	 * @param cloudRemind
	 */
	public static void downNewFile(Context context, CloudRemind cloudRemind) {
		// An rid already in the map is ignored, whether its download is running, finished or
		// failed, until removeTask clears it.
		if (!downloadTasks.containsKey(cloudRemind.getRid())) {
			downloadTasks.put(cloudRemind.getRid(), 0);
			downFile(cloudRemind);
		}
	}

	private static void downFile(final CloudRemind cloudRemind) {
		executorService.execute(new Runnable() {
			public void run() {
				String filePath = cloudRemind.getAssistantVideoPath();
				File file = new File(filePath);
				File fileDir = file.getParentFile();
				// Creates the parent folder of the target video path before anything is fetched.
				if (!fileDir.exists() && !fileDir.isDirectory()) {
					fileDir.mkdirs();
				}

				long taskId = cloudRemind.getRid();
				String url = cloudRemind.getFullVideoUrl();
				try {
					HttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet(url);
					HttpResponse response = client.execute(get);
					// An error answer is not a video: the download fails as on a network error.
					if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
						// HttpResponseException is a ClientProtocolException, so this lands in the
						// first catch below, which deletes any file and marks the task -2.
						throw new HttpResponseException(response.getStatusLine().getStatusCode(), url);
					}
					HttpEntity entity = response.getEntity();
					long length = entity.getContentLength();
					InputStream is = entity.getContent();
					if (is != null) {

						File fileNew = file.getParentFile();
						if (!fileNew.exists() || !fileNew.isDirectory()) {
							fileNew.mkdirs();
						}
						// Starts from a new empty file at the video path, so no earlier content
						// stays in front of or behind the new bytes.
						if (file.exists()) {
							file.delete();
						}
						// 创建新文件
						file.createNewFile();

						BufferedInputStream bis = new BufferedInputStream(is);
						FileOutputStream fos = new FileOutputStream(file);
						BufferedOutputStream bos = new BufferedOutputStream(fos);
						try {
							long len = 0;

							byte[] buf = new byte[1024];
							int ch = -1;
							while ((ch = bis.read(buf)) != -1) {
								bos.write(buf, 0, ch);
								len += ch;
								// Gives the percent of the declared content length written so far;
								// with a length of 4096 and full 1024-byte reads it goes 25, 50,
								// 75, 100.
								int percent = (int) (len / (double) length * 100);
								Integer lastPercent = downloadTasks.get(taskId);
								// The map is written only when the value rises by at least one
								// point; a null entry, as after removeTask during the download,
								// stops progress updates for this task.
								if (lastPercent != null && percent - lastPercent >= 1) {
									downloadTasks.put(taskId, percent);
								}
							}
							// 刷新缓冲流,确保数据全部写入到文件中去
							bos.flush();
							bos.close();
							fos.flush();
							fos.close();
							is.close();
							bis.close();
						} finally {
							fos.close();
							bis.close();
						}
					}

					// Also reached when the body stream is null; then nothing was written, and the
					// insert still runs.
					downloadTasks.put(taskId, 200);
					// 如果下载成功就插入数据库中
					// 同一好友的多个提醒并行下载时，助手和视频记录逐个插入
					boolean success;
					synchronized (CloudVideoDownloadManager.class) {
						success = insertIntoDB(cloudRemind);
					}
					if (success) {
						downloadTasks.put(taskId, 300);
					} else {
						downloadTasks.put(taskId, -1);
					}
				} catch (ClientProtocolException e) {
					// Each failure branch removes the partial or empty file, so no half-written
					// video remains at the path, and marks the task -2.
					if (file.exists()) {
						file.delete();
					}
					downloadTasks.put(taskId, -2);
				} catch (IOException e) {
					if (file.exists()) {
						file.delete();
					}
					downloadTasks.put(taskId, -2);
				} catch (Exception e) {
					if (file.exists()) {
						file.delete();
					}
					downloadTasks.put(taskId, -2);
				}
			}

			// Returns true only when a reminder row is saved with a positive id. It needs a
			// thumbnail file at the assistant video picture path, either just downloaded or
			// already there; without it no rows are written and the task ends as -1.
			private boolean insertIntoDB(CloudRemind cloudRemind) {
				boolean success = false;
				String picPath = cloudRemind.getAssistantVideoPicPath();
				File fileNew = new File(picPath);
				File fileImageDir = fileNew.getParentFile();
				if (!fileImageDir.exists() && !fileImageDir.isDirectory()) {
					fileImageDir.mkdirs();
				}
				// The thumbnail is fetched only when a picture URL is given; a failed fetch is
				// only printed, and the file existence check below decides whether the inserts
				// run.
				if (StringUtil.isNotBlank(cloudRemind.getPicUrl())) {
					try {
						Bitmap bitmap = UAiImageUtil.decodeUrl(cloudRemind.getFullPicUrl());
						if (bitmap != null) {
							UAiImageUtil.saveImageFile(bitmap, picPath);
							bitmap.recycle();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (!StringUtil.isBlank(picPath) && fileNew.exists()) {
					// 小助手 ---> 视频 ---> 提醒

					Long assistantId;// 存储数据
					AssistantEntity oldAssistant = UAiAssistantDao
							.getAssistantByUaiId(cloudRemind.getUaiId());
					// An assistant returned with a non-null id is reused; otherwise a type 4
					// assistant is created whose id is the reminder's memberId.
					if (oldAssistant == null
							|| oldAssistant.getId() == null) {
						// 创建助手数据
						AssistantEntity newAssistant = new AssistantEntity();

						newAssistant.setId(cloudRemind.getMemberId());
						newAssistant.setUaiId(cloudRemind.getUaiId());
						newAssistant.setName(cloudRemind.getNickName());
						newAssistant.setType(4);
						newAssistant.setResourceUrl(cloudRemind.getAvatarUrl());

						// 存储新的数据
						assistantId = UAiAssistantDao
								.saveAssistant(newAssistant);
					} else {
						assistantId = oldAssistant.getId();
					}
					// A zero or negative assistant id ends the insert with success left false.
					if (assistantId > 0) {
						// 存储为视频的数据-
						long assistantVideoId = UAiAssistantVideoDao
								.findVideoIdByPath(cloudRemind.getAssistantVideoName());
						// When findVideoIdByPath returns 0, a new video row is created and its id
						// is used; any other value is reused as the reminder's video id, and no
						// second video row is added.
						if (assistantVideoId == 0) {
							AssistantVideoEntity video = new AssistantVideoEntity();
							video.setAssistantId(assistantId);
							video.setVideoPath(cloudRemind
									.getAssistantVideoName());// 存储本地视频名称
							video.setThumbnailPath(cloudRemind
									.getAssistantVideoThumbnailName());
							long videoId = UAiAssistantVideoDao
									.saveVideo(video);
							Logging.info(TAG, "wxn----insert into db : "
									+ assistantId + "--" + videoId);
							if (videoId > 0) {
								RemindEntity remind = new RemindEntity();
								// The reminder row takes memberId as its id, the same value a new
								// assistant gets.
								remind.setId(cloudRemind.getMemberId());
								remind.setUaiId(cloudRemind.getUaiId());
								remind.setCycle(0);// 默认不循环
								remind.setNote(cloudRemind.getContent());
								remind.setAssistantId(assistantId);
								remind.setVideoId(videoId);

								Calendar remindCalendar = cloudRemind
										.getRemindCalendar();
								remind.setRemindTime(remindCalendar
										.getTimeInMillis());// 提醒时间
								// Calendar months count from 0, so a March reminder stores 2 + 1 =
								// 3; DAY_OF_WEEK is stored as Calendar gives it, from 1 for Sunday
								// to 7 for Saturday.
								remind.setMonth(remindCalendar
										.get(Calendar.MONTH) + 1);// 提醒月
								remind.setDay(remindCalendar
										.get(Calendar.DAY_OF_MONTH));// 提醒日
								remind.setWeek(remindCalendar
										.get(Calendar.DAY_OF_WEEK));// 提醒星期
								remind.setHour(remindCalendar
										.get(Calendar.HOUR_OF_DAY));// 提醒小时
								remind.setMinute(remindCalendar
										.get(Calendar.MINUTE));// 提醒分钟
								remind.setCreateTime(System.currentTimeMillis());
								long remindId = UAiRemindDao
										.saveRemind(remind);
								if (remindId > 0) {
									success = true;
								}
							}
						} else {
							// Sets the same reminder fields as the branch above, linked to the
							// video id that was found.
							RemindEntity remind = new RemindEntity();
							remind.setId(cloudRemind.getMemberId());

							remind.setUaiId(cloudRemind.getUaiId());
							remind.setCycle(0);// 默认不循环
							remind.setNote(cloudRemind.getContent());
							remind.setAssistantId(assistantId);
							remind.setVideoId(assistantVideoId);

							Calendar remindCalendar = cloudRemind
									.getRemindCalendar();
							remind.setRemindTime(remindCalendar
									.getTimeInMillis());// 提醒时间
							remind.setMonth(remindCalendar.get(Calendar.MONTH) + 1);// 提醒月
							remind.setDay(remindCalendar
									.get(Calendar.DAY_OF_MONTH));// 提醒日
							remind.setWeek(remindCalendar
									.get(Calendar.DAY_OF_WEEK));// 提醒星期
							remind.setHour(remindCalendar
									.get(Calendar.HOUR_OF_DAY));// 提醒小时
							remind.setMinute(remindCalendar.get(Calendar.MINUTE));// 提醒分钟
							remind.setCreateTime(System.currentTimeMillis());
							long remindId = UAiRemindDao
									.saveRemind(remind);
							if (remindId > 0) {
								success = true;
							}
						}
					}
				}
				return success;
			}
		});
	}

	/**
	 * Returns the live field itself, so readers see each update as pool threads make it.
	 */
	public static Map<Long, Integer> getDownloadTasks() {
		return downloadTasks;
	}

	/**
	 * After removal, downNewFile accepts the same rid again.
	 */
	public static void removeTask(long taskId) {
		if (downloadTasks != null && downloadTasks.containsKey(taskId)) {
			downloadTasks.remove(taskId);
		}
	}
}
