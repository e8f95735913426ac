/*
 * Lets the user take a photo or pick one from the gallery, then shrinks it, center-crops it to the
 * requested aspect ratio, optionally makes it round, saves it and uploads it. Options come from
 * intent extras read in onCreate. onActivityResult runs decode, crop and save on the UI thread,
 * then starts a background thread for upload. upload reports progress, success or failure through
 * mHandler, which updates the title, returns the server's "url" and finishes, or re-enables
 * picking. isUploading blocks new picks while an upload runs.
 */
package com.zalrilin.alarmclock.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.common.UAiCache;
import com.zalrilin.alarmclock.util.Logging;
import com.zalrilin.alarmclock.util.UAiImageUtil;
import com.zalrilin.alarmclock.web.UAiFileBody;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 换头像/封面：拍照或从相册选图，按 key_aspect_x:key_aspect_y 居中裁剪（key_to_circle 时裁成圆形），
 * 存到 key_save_path，再以 type=key_photo_type 上传，成功后把服务器给的相对地址以 "url" 返回。
 */
public class UAiPhotoPickerActivity extends UAiBaseActivity implements View.OnClickListener {

	/**
	 * Fixed endpoint for the multipart upload; the session cookies from UAiCache identify the
	 * user.
	 */
	private static final String UPLOAD_URL = "http://social.example/api/upload-file/";
	/**
	 * Request codes tell onActivityResult whether the image is in the camera file or in the
	 * returned data.
	 */
	private static final int REQUEST_CODE_CAMERA = 1;
	private static final int REQUEST_CODE_GALLERY = 2;
	/** 解码时的最短边下限，输出的最大宽度 */
	private static final int MAX_SIZE = 640;

	/**
	 * The what codes for mHandler: progress carries the percent in arg1, success the URL in obj,
	 * and error no payload.
	 */
	private static final int MESSAGE_PROGRESS = 1;
	private static final int MESSAGE_SUCCESS = 2;
	private static final int MESSAGE_ERROR = 3;

	private String mSavePath;
	private int mAspectX;
	private int mAspectY;
	private boolean isToCircle;
	private String mPhotoType;
	private File mCameraFile;
	private TextView mTitleTextView;
	private boolean isUploading;

	/**
	 * Built on the main thread, so the upload thread can post to it and the view changes happen on
	 * the UI thread.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_PROGRESS:
				mTitleTextView.setText("上传中 " + msg.arg1 + "%");
				break;
			case MESSAGE_SUCCESS:
				Intent data = new Intent();
				data.putExtra("url", (String) msg.obj);
				setResult(RESULT_OK, data);
				finish();
				break;
			case MESSAGE_ERROR:
				// After an error both pick buttons work again and the title goes back from the
				// progress text.
				isUploading = false;
				setPickEnabled(true);
				mTitleTextView.setText(getPickTitle());
				showToast("上传失败，请重试");
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uai_photo_picker_layout);

		Intent intent = getIntent();
		mSavePath = intent.getStringExtra("key_save_path");
		// Both sides are held at 1 or more, so crop never divides by zero.
		mAspectX = Math.max(1, intent.getIntExtra("key_aspect_x", 1));
		mAspectY = Math.max(1, intent.getIntExtra("key_aspect_y", 1));
		isToCircle = intent.getBooleanExtra("key_to_circle", false);
		mPhotoType = intent.getStringExtra("key_photo_type");
		// The camera writes into a file next to the save path; it is deleted once the result has
		// been read.
		mCameraFile = new File(mSavePath + ".camera.jpg");

		mTitleTextView = (TextView) findViewById(R.id.pick_title_tv);
		mTitleTextView.setText(getPickTitle());
		findViewById(R.id.pick_from_camera).setOnClickListener(this);
		findViewById(R.id.pick_from_gallery).setOnClickListener(this);
		findViewById(R.id.pick_cancel).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private String getPickTitle() {
		return "Avatar".equals(mPhotoType) ? "更换头像" : "更换封面";
	}

	private void setPickEnabled(boolean enabled) {
		findViewById(R.id.pick_from_camera).setEnabled(enabled);
		findViewById(R.id.pick_from_gallery).setEnabled(enabled);
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.pick_from_camera:
				// The folder must exist before the camera app is asked to write into it.
				mCameraFile.getParentFile().mkdirs();
				Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCameraFile));
				startActivityForResult(camera, REQUEST_CODE_CAMERA);
				break;
			case R.id.pick_from_gallery:
				Intent gallery = new Intent(Intent.ACTION_PICK);
				gallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(gallery, REQUEST_CODE_GALLERY);
				break;
			case R.id.pick_cancel:
				finish();
				break;
			}
		} catch (ActivityNotFoundException e) {
			showToast("没有可用的相机或相册");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or any result that arrives while an upload runs, is ignored.
		if (resultCode != RESULT_OK || isUploading) {
			return;
		}
		// A camera result is read from the file given as EXTRA_OUTPUT; a gallery result comes as
		// the URI in data, which may be missing.
		Uri uri = requestCode == REQUEST_CODE_CAMERA ? Uri.fromFile(mCameraFile) : (data == null ? null : data.getData());
		Bitmap bitmap = null;
		try {
			bitmap = uri == null ? null : decode(uri);
		} catch (Exception e) {
			Logging.debug(TAG, String.valueOf(e.getMessage()));
		}
		// Deleted whatever the source or outcome, so no temporary camera file is left behind.
		mCameraFile.delete();
		if (bitmap == null) {
			showToast("读取图片失败");
			return;
		}
		Bitmap photo = crop(bitmap);
		if (isToCircle) {
			photo = UAiImageUtil.getCircleBitmap(photo);
		}
		// The file at the save path is both what gets uploaded and the local copy the caller can
		// read.
		if (!UAiImageUtil.saveImageFile(photo, mSavePath)) {
			showToast("保存图片失败");
			return;
		}
		isUploading = true;
		setPickEnabled(false);
		// The network call runs off the UI thread; its results come back through mHandler.
		new Thread() {
			@Override
			public void run() {
				upload(new File(mSavePath));
			}
		}.start();
	}

	/** 按 2 的幂缩小解码，最短边不小于 MAX_SIZE */
	private Bitmap decode(Uri uri) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the size, so no pixels are decoded.
		options.inJustDecodeBounds = true;
		InputStream in = getContentResolver().openInputStream(uri);
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		int sample = 1;
		// The sample doubles while the shorter side would stay at least MAX_SIZE: 3264x2448 gives
		// 2448/2 = 1224 (sample 2), then 2448/4 = 612 stops, so it decodes at 1632x1224.
		while (Math.min(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIZE) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		in = getContentResolver().openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		in.close();
		return bitmap;
	}

	/** 居中裁出要求的宽高比，宽度超过 MAX_SIZE 时等比缩小 */
	private Bitmap crop(Bitmap source) {
		int width = source.getWidth();
		// Long math avoids int overflow; at 16:9 on 1632x1224 the height is 1632*9/16 = 918, which
		// fits, so no width correction is needed.
		int height = (int) ((long) width * mAspectY / mAspectX);
		if (height > source.getHeight()) {
			height = source.getHeight();
			width = (int) ((long) height * mAspectX / mAspectY);
		}
		width = Math.max(1, width);
		height = Math.max(1, height);
		// The offsets center the crop: (1632-1632)/2 = 0 and (1224-918)/2 = 153.
		Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
		if (width > MAX_SIZE) {
			// A wide crop is scaled to MAX_SIZE, keeping the ratio: 1632x918 becomes 640 x
			// 918*640/1632 = 640x360.
			cropped = Bitmap.createScaledBitmap(cropped, MAX_SIZE, Math.max(1, height * MAX_SIZE / width), true);
		}
		return cropped;
	}

	/** 与视频上传一样用 cookie 识别用户；回复 result.url 为图片的相对地址 */
	private void upload(File file) {
		try {
			DefaultHttpClient client = new DefaultHttpClient();
			client.setCookieStore(UAiCache.mCookieStore);
			HttpPost post = new HttpPost(UPLOAD_URL);
			MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			entity.addPart("s3_file", new UAiFileBody(file, new UAiFileBody.FileUploadListener() {
				@Override
				public void update(int progress) {
					// Called on the upload thread; the percent goes into arg1 for the handler.
					mHandler.obtainMessage(MESSAGE_PROGRESS, progress, 0).sendToTarget();
				}
			}));
			// type 为 Avatar 或 CoverUrl，服务器据此更新头像或封面
			entity.addPart("type", new StringBody(String.valueOf(mPhotoType)));
			post.setEntity(entity);
			HttpResponse response = client.execute(post);
			// Success needs both HTTP 200 and a JSON status of 200; anything else falls through to
			// the error message.
			if (response.getStatusLine().getStatusCode() == 200) {
				JSONObject json = new JSONObject(EntityUtils.toString(response.getEntity()));
				if (json.getInt("status") == 200) {
					String url = json.getJSONObject("result").getString("url");
					mHandler.obtainMessage(MESSAGE_SUCCESS, url).sendToTarget();
					return;
				}
			}
		} catch (Exception e) {
			Logging.debug(TAG, String.valueOf(e.getMessage()));
		}
		// Reached on a non-200 reply or any exception, so the screen always either finishes or
		// re-enables picking.
		mHandler.obtainMessage(MESSAGE_ERROR).sendToTarget();
	}
}
