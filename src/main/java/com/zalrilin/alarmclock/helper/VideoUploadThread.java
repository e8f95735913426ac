/*
 * Uploads a video on a background thread in two multipart POSTs: first the cover bitmap as PNG,
 * whose JSON reply carries a video id, then the video file tagged with that id. Progress and
 * outcome go to a Handler as message_start, message_upload, message_success or message_error. One
 * constructor takes a VideoUploadEntity and also sends its memo, view, share and activity fields.
 * The other takes a CloudRemind, and when it is given no handler or listener it uses its own pair,
 * which feeds progress into CloudRemindManager and, on success, posts the reminder request.
 */
package com.zalrilin.alarmclock.helper;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zalrilin.alarmclock.application.UAiApplication;
import com.zalrilin.alarmclock.common.UAiCache;
import com.zalrilin.alarmclock.helper.CloudRemindManager.CloudRemind;
import com.zalrilin.alarmclock.helper.VideoUploadManager.VideoUploadEntity;
import com.zalrilin.alarmclock.util.Logging;
import com.zalrilin.alarmclock.util.NumberUtil;
import com.zalrilin.alarmclock.util.StringUtil;
import com.zalrilin.alarmclock.web.UAiFileBody;
import com.zalrilin.alarmclock.web.UAiFileBody.FileUploadListener;
import com.zalrilin.alarmclock.web.core.BaseResponse;
import com.zalrilin.alarmclock.web.core.HttpClient;
import com.zalrilin.alarmclock.web.core.HttpRequestHandler;
import com.zalrilin.alarmclock.web.core.HttpRequestListener;
import com.zalrilin.alarmclock.web.param.CloudRemindParam;
import com.zalrilin.alarmclock.web.request.UAiCloudRemindRequestHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class VideoUploadThread extends Thread
{
	private static final String TAG = "VideoUploadThread";

	private String url;

	private Handler mHandler;

	private String videoPath;

	private Bitmap picBitmap;

	private VideoUploadEntity mVideoUploadEntity;

	private FileUploadListener mFileUploadListener;

	private CloudRemind mCloudRemind;

	private boolean isCloudRemind;
	
	private boolean isBGCloudRemind;

	/**
	 * Turns each progress callback into a message_upload that carries the percent under
	 * write_percent, so mBGCloudRemindHandler applies it on its own looper and not on the calling
	 * thread.
	 */
	private FileUploadListener mBGCloudRemindListener = new FileUploadListener()
	{

		@Override
		public void update(int percent)
		{
			Logging.info(TAG, String.format("wxn-------cloud remin progess = %s", percent));
			Logging.info(TAG, "上传中...");
			Message msg = mBGCloudRemindHandler.obtainMessage(message_upload);
			Bundle bundle = new Bundle();
			{
				bundle.putInt("write_percent", percent);
			}
			msg.setData(bundle);
			msg.sendToTarget();
		}
	};

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this object, not
	 * the upload thread, so that thread must have a looper.
	 */
	public Handler mBGCloudRemindHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// Start needs no action for a background reminder.
			case message_start:

				break;
			case message_error:
				Logging.info(TAG, "wxn----上传失败");
				CloudRemindManager.setWhat(message_error);
				break;
			case message_upload:
				Bundle bundle = msg.getData();
				int percent = bundle.getInt("write_percent", 0);
				CloudRemindManager.setPercent(percent);
				CloudRemindManager.setWhat(message_upload);
				break;
			// Only a successful video upload leads to the reminder request.
			case message_success:
				Logging.info(TAG, "wxn----上传成功");
				sendCloudRemind();
				break;
			}
		}
	};

	public VideoUploadThread(Handler handler, VideoUploadEntity uploadEntity, FileUploadListener fileUploadListener)
	{
		this.mHandler = handler;
		this.mVideoUploadEntity = uploadEntity;
		this.mFileUploadListener = fileUploadListener;
		// Ordinary uploads post to upload-file; the reminder constructor uses yun-upload-file
		// instead.
		this.url = String.format("%s/api/upload-file/", "http://social.example");
		this.videoPath = mVideoUploadEntity.getVideoPath();
		this.picBitmap = mVideoUploadEntity.getPicBitmap();
		
	}

	public VideoUploadThread(Handler handler, CloudRemind cloudRemind, FileUploadListener fileUploadListener)
	{
		this.mHandler = handler;
		this.mCloudRemind = cloudRemind;
		this.mFileUploadListener = fileUploadListener;
		this.isCloudRemind = true;
		this.url = String.format("%s/api/yun-upload-file/", "http://social.example");
		this.videoPath = mCloudRemind.getVideoPath();
		this.picBitmap = mCloudRemind.getPicBitmap();
		// If either one is missing, both are replaced, so a lone handler or lone listener from the
		// caller is dropped and the thread runs as a background reminder.
		if(mHandler == null || mFileUploadListener == null)
		{
			mHandler = mBGCloudRemindHandler;
			mFileUploadListener = mBGCloudRemindListener;
			isBGCloudRemind = true;
		}
	}

	/**
	 * Reads the reminder from CloudRemindManager, not mCloudRemind, so it relies on that being the
	 * object whose video id doPost set.
	 */
	private void sendCloudRemind()
	{
		final CloudRemind cloudRemind = CloudRemindManager.getCloudRemind();

		UAiCloudRemindRequestHandler mCloudRemindRequestHandler = new UAiCloudRemindRequestHandler(
				cloudRemind.getFriendId(), cloudRemind.getVideoId(), cloudRemind.getMemo(), cloudRemind.getRemindTime());

		mCloudRemindRequestHandler.setRequestListener(new HttpRequestListener()
		{
			@Override
			public void onStartHttpRequest(HttpRequestHandler paramHttpRequestHandler)
			{
			}

			@Override
			public void onSuccessHttpRequest(HttpRequestHandler paramHttpRequestHandler,
					BaseResponse paramBaseResponse)
			{
				// The stored reminder is cleared only on success; after a failure it stays in
				// CloudRemindManager.
				CloudRemindManager.setCloudRemind(null);
				ToastHelper.showToast("发送云提醒成功");
			}

			@Override
			public void onFailureHttpRequest(HttpRequestHandler paramHttpRequestHandler, Throwable paramThrowable)
			{
				ToastHelper.showToast("发送云提醒失败");
			}

			@Override
			public void onFinishHttpRequest(HttpRequestHandler paramHttpRequestHandler)
			{
			}
		});
		// The remind time is divided by 1000 here but passed whole to the request handler above;
		// for example 90000 is posted as 90.
		CloudRemindParam param = new CloudRemindParam(cloudRemind.getFriendId(), cloudRemind.getVideoId(),
				cloudRemind.getMemo(), cloudRemind.getRemindTime() / 1000);
		HttpClient.getInstance(UAiApplication.getUAiApplication().getApplicationContext()).post(
				mCloudRemindRequestHandler.getURL(), param, mCloudRemindRequestHandler);
	}

	@Override
	public void run()
	{
		try
		{
			// Any exception from either POST becomes message_error, as do doPost's own early
			// returns, except a 200 with no entity.
			doPost();
		} catch (Exception e)
		{
			e.printStackTrace();
			mHandler.obtainMessage(message_error).sendToTarget();
		}
	}

	private void doPost() throws Exception
	{
		File videoFile = new File(videoPath);
		// A missing path or a directory returns at once: only message_error reaches the handler,
		// without message_start.
		if (videoFile.isDirectory() || !videoFile.exists())
		{
			Logging.info(TAG, "wxn----文件不存在");
			mHandler.obtainMessage(message_error).sendToTarget();
			return;
		}
		DefaultHttpClient mDefaultHttpClient = new DefaultHttpClient();
		// Both requests share the app-wide cookie store, so they carry the same session cookies.
		mDefaultHttpClient.setCookieStore(UAiCache.mCookieStore);
		HttpPost mHttpPost = new HttpPost(url);
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

		// 传输视频封面
		ByteArrayBody bab = new ByteArrayBody(bitmap2Bytes(picBitmap), "image/png", String.format("%s_pic.png",
				System.currentTimeMillis()));
		// Type 1 marks this request as the cover; the video request reuses the s3_file field name
		// with type 2.
		reqEntity.addPart("s3_file", bab);
		reqEntity.addPart("type", new StringBody("1"));
		// Reminder uploads send only the image and its type; memo, view type, share type and
		// activity id go only with ordinary uploads.
		if (!isCloudRemind)
		{
			reqEntity.addPart("memo", new StringBody(mVideoUploadEntity.getMemo(), Charset.forName("UTF-8")));
			reqEntity.addPart("viewType", new StringBody(String.valueOf(mVideoUploadEntity.getViewType())));
			reqEntity.addPart("shareType", new StringBody(String.valueOf(mVideoUploadEntity.getShareType())));
			long activityId = mVideoUploadEntity.getActivityId();
			if(activityId > 0)
			{
				reqEntity.addPart("actionID", new StringBody(String.valueOf(activityId)));
			}
		}
		mHttpPost.setEntity(reqEntity);

		// Start is signalled only once the body is built, just before the first blocking execute.
		mHandler.obtainMessage(message_start).sendToTarget();
		HttpResponse mHttpResponse = mDefaultHttpClient.execute(mHttpPost);
		int statusCode = mHttpResponse.getStatusLine().getStatusCode();
		if (statusCode == 200)
		{
			Logging.info(TAG, "wxn---上传视频封面成功");

			HttpEntity httpEntity = mHttpResponse.getEntity();
			if (httpEntity != null)
			{
				String result = EntityUtils.toString(httpEntity);
				Logging.info(TAG, "wxn---result=" + result);

				String videoId = "";
				try
				{
					// A blank body, a JSON status other than 200, or a parse error sends
					// message_error and returns before the video is uploaded.
					if (StringUtil.isBlank(result))
					{
						mHandler.obtainMessage(message_error).sendToTarget();
						return;
					}
					// Tabs and line breaks are removed before parsing, including any inside JSON
					// string values.
					result = result.replaceAll("[\\t\\n\\r]", "");
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					if (status != HttpStatus.SC_OK)
					{
						String des = jsonObject.getString("des");
						Logging.info(TAG, "response status : " + des);
						mHandler.obtainMessage(message_error).sendToTarget();
						return;
					} else
					{
						JSONObject responseObject = jsonObject.getJSONObject("result");
						videoId = responseObject.getString("videoID");
					}
				} catch (Exception e)
				{
					e.printStackTrace();
					mHandler.obtainMessage(message_error).sendToTarget();
					return;
				}
				// Only the video body carries the listener, so progress reports cover the second
				// request alone.
				UAiFileBody videoFileBody = new UAiFileBody(videoFile, mFileUploadListener);
				Logging.info(TAG, "wxn-----video file length:" + videoFileBody.getContentLength());

				MultipartEntity videoEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				videoEntity.addPart("s3_file", videoFileBody);
				videoEntity.addPart("type", new StringBody("2"));
				videoEntity.addPart("vid", new StringBody(videoId));
				if (isCloudRemind)
				{
					// For a reminder the id is stored as a long, with 0 as the default, and no
					// actionID is sent.
					mCloudRemind.setVideoId(NumberUtil.createLong(videoId, 0));
				}else
				{
					long activityId = mVideoUploadEntity.getActivityId();
					if(activityId > 0)
					{
						videoEntity.addPart("actionID", new StringBody(String.valueOf(activityId)));
					}
				}

				// The same client and HttpPost are reused for the second request with the new
				// entity.
				mHttpPost.setEntity(videoEntity);

				HttpResponse response = mDefaultHttpClient.execute(mHttpPost);
				if (response.getStatusLine().getStatusCode() == 200)
				{
					Logging.info(TAG, "wxn---上传视频成功");
					mHandler.obtainMessage(message_success).sendToTarget();
				} else
				{
					Logging.info(TAG, "上传视频失败");
					mHandler.obtainMessage(message_error).sendToTarget();
				}

			}

		} else
		{
			Logging.info(TAG, "上传视频封面失败");
			mHandler.obtainMessage(message_error).sendToTarget();
		}

	}

	/**
	 * These codes are shared by the caller's handler and mBGCloudRemindHandler.
	 */
	public static final int message_start = 101;
	public static final int message_error = 102;
	public static final int message_success = 103;
	public static final int message_upload = 104;

	/**
	 * PNG is lossless, so the quality of 100 has no effect; a null bitmap throws here, and run
	 * turns that into message_error.
	 */
	public byte[] bitmap2Bytes(Bitmap bm)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

}
