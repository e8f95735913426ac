/*
 * Downloads a single video on a five-thread pool and, when an assistant member is given, records
 * the assistant and the video in the database. downNewFile registers the video id in downloadTasks
 * with two slots: the percentage, and a flag that is 1 for an assistant save. The worker updates
 * the percentage and sends coded messages to MyHandler. For an assistant save the percentage
 * reaches 100 only after the video row exists. Any failure deletes the file and sends code 4,
 * whose handler drops the entry.
 */
package com.zalrilin.alarmclock.helper;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.zalrilin.alarmclock.entity.VideoEntity;
import com.zalrilin.alarmclock.util.Logging;
import com.zalrilin.alarmclock.util.StringUtil;
import com.zalrilin.alarmclock.util.UAiImageUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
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

public class AssistantVideoDownloadManager {
	private static final String TAG = "AssistantVideoDownloadManager";
	public static Context context;
	private static boolean cancelUpdate = false;// 是否取消下载
	/**
	 * Built once, by the first downNewFile call, on that caller's Looper; later tasks post to the
	 * same handler.
	 */
	private static MyHandler mHandler;
	// 下载线程
	private static ExecutorService executorService = Executors
			.newFixedThreadPool(5); // 固定五个线程来执行任务
	/**
	 * Key is the video id, value is {percent, flag}; each change stores a new array rather than
	 * changing the old one.
	 */
	private static Map<Long, Integer[]> downloadTasks = new ConcurrentHashMap<Long, Integer[]>();

	/**
	 * 从服务方端下载视频
	 * @param context	上下文环境
	 * @param videoEntity	视频实体类
	 * @param assistant	助手实体类
	 * @param savePath 视频保存路径
	 */
	public static void downNewFile(Context context,VideoEntity videoEntity, MemberEntity assistant,String savePath) {
		// A video already in the map is not downloaded again until its entry is removed.
		if (!downloadTasks.containsKey(videoEntity.getId())) {
			if (mHandler == null)
				mHandler = new MyHandler(Looper.myLooper(), context);
			//key:videoId, value[percent,backEnd]
			int isAssistant=assistant!=null ? 1 : 0;
			downloadTasks.put(videoEntity.getId(),new Integer[]{0,isAssistant});

			// 开始下载
			downFile(videoEntity, assistant, savePath);
		}
	}

	private static void downFile(final VideoEntity videoEntity, final MemberEntity assistant, final String savePath) {
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				long videoId=videoEntity.getId();
				String title="video";
				String url=videoEntity.getFullVideoUrl();	//videoEntity传入的是全路径
				File saveFile = new File(savePath);
				try {
					// Same flag that downNewFile stored; it is repeated in every later array.
					int backEnd= assistant==null ? 0 : 1;
					HttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet(url);
					HttpResponse response = client.execute(get);
					// An error answer is not a video: the download fails as on a network error.
					if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
						throw new HttpResponseException(response.getStatusLine().getStatusCode(), url);
					}
					HttpEntity entity = response.getEntity();
					// A missing length gives -1 here, so percentages come out negative and no
					// progress is written.
					long length = entity.getContentLength();
					InputStream is = entity.getContent();
					if (is != null) {
						File parent = saveFile.getParentFile();
						if (!parent.exists() || !parent.isDirectory()) {
							parent.mkdirs();
						}
						if (saveFile.exists()) {
							saveFile.delete();
						}
						saveFile.createNewFile();
						// 以读出流作为参数创建一个带有缓冲的输入流
						BufferedInputStream bis = new BufferedInputStream(is);
						// 创建一个新的写入流，将读取到的数据写入到文件中
						FileOutputStream fos = new FileOutputStream(saveFile);
						// 以写入流作为参数创建一个带有缓冲的写入流
						BufferedOutputStream bos = new BufferedOutputStream(fos);
						// The outer finally closes the output before the input, and the inner
						// finally closes the input even if closing the output throws.
						try {
						int read;
						long count = 0;
						int tmp;
						byte[] buffer = new byte[1024];
						while ((read = bis.read(buffer)) != -1
								&& !cancelUpdate) {
							bos.write(buffer, 0, read);
							count += read;
							// Example: with length 1000, count 1000 gives 100. For an assistant
							// save that step is withheld, so 99 stays until insertIntoDB succeeds
							// and 100 is stored below.
							tmp = (int) (((double) count / length) * 100);
							// 每 1%进行一次通知操作; a save reaches 100 only once its row is made (below)
							Integer[] current = downloadTasks.get(videoId);
							// current is null once the task was removed mid-download; progress is
							// then no longer written.
							if (current != null && (tmp - current[0]) >= 1 && (tmp < 100 || assistant == null)) {
								downloadTasks.put(videoId,new Integer[]{tmp,backEnd});
								Message msg = mHandler.obtainMessage(3, tmp);
								Bundle b = new Bundle();
								b.putString("name", title);
								msg.setData(b);
								// arg1 holds the id cast to int, and the handler widens it back to
								// long for removal, which finds the key only when the id fits in
								// an int.
								msg.arg1=(int)videoId;
								mHandler.sendMessage(msg);
							}
						}
						bos.flush();
						} finally {
							try {
								bos.close();
								fos.close();
							} finally {
								is.close();
								bis.close();
							}
						}
					}
					// A failed insert throws, so the generic catch deletes the file and reports
					// code 4 with this text.
					if(assistant!=null) {
						//后台下载完成,插入数据库
						if (!this.insertIntoDB(videoEntity,assistant)) {
							throw new Exception("未能保存");
						}
						downloadTasks.put(videoId,new Integer[]{100,backEnd});
					}
					// Code 2 carries the saved file; when cancelUpdate is set the partial file is
					// deleted instead.
					if (!cancelUpdate) {
						Message msg = mHandler.obtainMessage(2, saveFile);
						msg.arg1=(int)videoId;
						Bundle b = new Bundle();
						b.putString("name", title);
						msg.setData(b);
						mHandler.sendMessage(msg);
					} else {
						saveFile.delete();
					}
				} catch (ClientProtocolException e) {
					if (saveFile.exists()) {
						saveFile.delete();
					}
					Message msg = mHandler.obtainMessage(4,title+ "下载失败：网络异常！");
					msg.arg1=(int)videoId;
					mHandler.sendMessage(msg);
				} catch (IOException e) {
					if (saveFile.exists()) {
						saveFile.delete();
					}
					Message msg = mHandler.obtainMessage(4,title+ "下载失败：文件传输异常");
					msg.arg1=(int)videoId;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					if (saveFile.exists()) {
						saveFile.delete();
					}
					Message msg = mHandler.obtainMessage(4,title+ "下载失败," + e.getMessage());
					msg.arg1=(int)videoId;
					mHandler.sendMessage(msg);
				}
			}


			/**
			 * 后台下载插入数据库，先判断助手是否添加，未添加则插入，已添加则使用已有id
			 * @param video 视频实体类
			 * @param member 助手会员实体类
			 * @return 视频是否已存入数据库
			 */
			private boolean insertIntoDB(VideoEntity video,MemberEntity member) {
				long assistantId= member.getId();	//user.id 当助手添加后，assistant.id 和user.id相同
				AssistantEntity assistantEntity = new AssistantEntity();
				assistantEntity.setId(assistantId);
				assistantEntity.setUaiId(member.getUaiId());
				assistantEntity.setName(member.getNickName());
				// Type 3 here; the zip download manager writes type 2.
				assistantEntity.setType(3);
				assistantEntity.setResourceUrl(member.getAvatarUrl());
				//准备助手目录
				String vFolderPath = String.format(
						"%s%sassistant_%s/video/",
						Environment.getExternalStorageDirectory(), "/zalrilin/sns/",
						member.getUaiId());
				File vFolder = new File(vFolderPath);
				// A path resolving outside the sns folder fails the save, and the downloaded video
				// is then deleted.
				if (!isWithin(new File(Environment.getExternalStorageDirectory(), "zalrilin/sns"), vFolder)) {
					return false;
				}
				if (!vFolder.exists() && !vFolder.isDirectory()) {
					vFolder.mkdirs();
				}
				// 下载助手缩略图
				String thumbnailPath=vFolder.getParentFile().getAbsolutePath()	+ "/thumbnail.png";
				File thumbnail=new File(thumbnailPath);
				// The assistant thumbnail is fetched only when absent, so later videos never
				// refresh an existing one.
				if (!thumbnail.exists()) {
					try {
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
				}
				// 下载视频缩略图
				if (StringUtil.isNotBlank(video.getPicUrl())) {
					try {
						String vPicUrl = String.format("%s%s",
								"http://s1.example/social", video.getPicUrl());
						Bitmap bitmap = UAiImageUtil.decodeUrl(vPicUrl);
						if (bitmap != null) {
							UAiImageUtil.saveImageFile(bitmap, video
									.getVideoPicAssistantPath(member
											.getUaiId()));
							bitmap.recycle();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Lookup is by uaiId, so an assistant stored earlier is reused rather than
				// inserted again.
				AssistantEntity oldAssistantEntity = UAiAssistantDao.getAssistantByUaiId(member.getUaiId());
				Long aid=0L;
				if (oldAssistantEntity == null || oldAssistantEntity.getId() == null) {
					//助手从未添加,保存
					aid = UAiAssistantDao.saveAssistant(assistantEntity);
				} else {
					//助手已添加过,使用已有id
					aid = oldAssistantEntity.getId();
				}
				// An aid of 0 or less returns false, as does a video row without a positive id.
				if (aid > 0) {
					//保存视频数据
					String videoName = String.format("video_%s.mp4", video.getId());
					String thumbnailName = String.format("video_%s.png", video.getId());
					AssistantVideoEntity videoEntity = new AssistantVideoEntity();
					videoEntity.setAssistantId(aid);
					videoEntity.setVideoPath(videoName);
					videoEntity.setThumbnailPath(thumbnailName);
					long id = UAiAssistantVideoDao.saveVideo(videoEntity);
					Logging.info(TAG, "wxn----insert into db : " + aid + "--" + id);
					return id > 0;
				}
				return false;
			}
		});
	}

	/**
	 * Same canonical-prefix check as in the zip manager: the trailing separator rejects sibling
	 * folders and the base itself, and an IOException counts as outside.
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
	 * Returns the live map, so callers see each {percent, flag} entry as it changes.
	 */
	public static Map<Long, Integer[]> getDownloadTasks() {
		return downloadTasks;
	}
	/**
	 * Dropping an id lets downNewFile accept it again, and a running worker stops writing progress
	 * once it finds the entry gone.
	 */
	public static void removeTask(long videoId) {
		if(downloadTasks!=null && downloadTasks.containsKey(videoId)){
			downloadTasks.remove(videoId);
		}
	}
	/**
	 * Only codes 0 and 4 act: both toast the text in msg.obj and drop the task, while codes 2 and
	 * 3 from the worker change nothing here.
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
				case 0:
					Toast.makeText(context, msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
					// 任务的key为Long类型
					downloadTasks.remove((long) msg.arg1);
					break;
				case 4:
					Toast.makeText(context, msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
					downloadTasks.remove((long) msg.arg1);
					break;
				}
			}
		}
	}
}
