/*
 * Lets the user pick a thumbnail from frames taken from a recorded or stored video, then either
 * saves the video locally or passes it on for titling and upload. init reads the intent, resolves
 * the file path, using the database when a positive video id is given, and extracts the frames.
 * setupView feeds those frames into a Gallery, whose selection drives the large preview and the
 * highlighted item. The next button branches on the remind flag: it either saves a database record
 * with the chosen frame written as a PNG beside the video, or hands the selected bitmap over
 * through UAiTakeVideoTitleActivity's static field and waits for that screen's result. The back
 * button deletes a freshly recorded file and returns to recording.
 */
package com.zalrilin.alarmclock.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.database.dao.UAiAssistantVideoDao;
import com.zalrilin.alarmclock.entity.AssistantVideoEntity;
import com.zalrilin.alarmclock.util.StringUtil;
import com.zalrilin.alarmclock.util.UAiActivityUtil;
import com.zalrilin.alarmclock.util.UAiImageUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * 从视频帧中选择缩略图
 * 
 */
public class UAiTakeVideoPicActivity extends UAiBaseActivity implements View.OnClickListener {

	/**
	 * Request code for the title screen; only RESULT_OK with this code makes this screen finish
	 * with RESULT_OK too.
	 */
	private static final int REQUEST_CODE_VIDEO_PUBLISH = 201;
	public static final String ACTION_KEY_VIDEO_PATH = "action_key_video_path";
	public static final String ACTION_KEY_VIDEO_ID = "action_key_video_id";

	private ImageView mPicImageView;
	private Gallery mGallery;
	private ImageView mNextView;
	private boolean isTakeForRemind;
	/**
	 * Last position reported by the gallery listener; saveRemindVideo reads it to pick the frame
	 * to save.
	 */
	private int mChoicePosition;
	/**
	 * Positive only when the video was loaded from the database; deleteVideo relies on this to
	 * keep stored files.
	 */
	private Long mVideoId;
	private String mVideoFilePath;
	private ArrayList<Bitmap> mBitmaps;
	private View mExitView;
	/**
	 * Item view highlighted last, so the next selection can reset its background.
	 */
	private View mOldChoiceItemView;
	private long mActivityId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uai_take_video_pic_layout);
		init();
		setupView();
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

	private void init() {
		Intent intent = getIntent();
		isTakeForRemind = intent.getBooleanExtra("intent_key_take_for_remind", false);
		// Defaults to 0 when absent; a positive value later routes the upload to the activity
		// queue in the title screen.
		mActivityId = intent.getLongExtra("intent_key_take_for_activity", 0);
		mVideoFilePath = intent.getStringExtra(ACTION_KEY_VIDEO_PATH);
		mVideoId = intent.getLongExtra(ACTION_KEY_VIDEO_ID, 0);

		// A stored video overrides any path passed in the intent.
		if (mVideoId > 0) {
			AssistantVideoEntity entity = UAiAssistantVideoDao.getVideo(mVideoId);
			mVideoFilePath = entity.getFullVideoPath("me");
		}
		if (StringUtil.isBlank(mVideoFilePath)) {
			showToast("找不到视频文件");
			// finish only schedules closing; onCreate still continues into setupView, where a null
			// list gives an empty gallery because the adapter counts zero items.
			finish();
		} else {
			mBitmaps = UAiActivityUtil.takeVideoFrames(mVideoFilePath);
			// Failure is only reported; the screen stays open with an empty gallery.
			if (mBitmaps == null || mBitmaps.isEmpty()) {
				showToast("视频截图失败");
			}
		}
	}

	private void setupView() {
		mPicImageView = (ImageView) findViewById(R.id.pic_show_iv);
		mExitView = findViewById(R.id.take_pic_prev_btn);
		mExitView.setOnClickListener(this);
		mNextView = (ImageView) findViewById(R.id.take_pic_next_btn);
		mNextView.setOnClickListener(this);
		if (isTakeForRemind) {
			mNextView.setImageResource(R.drawable.btn_take_done_selector);
		}
		mGallery = (Gallery) findViewById(R.id.take_pic_gallery);
		mGallery.setAdapter(new ImageAdapter(this, mBitmaps));
		if (mBitmaps != null && !mBitmaps.isEmpty()) {
			// Starts on the middle frame, e.g. 9 frames selects index 4 and 10 frames selects
			// index 5.
			mGallery.setSelection(mBitmaps.size() / 2);
		}

		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				mChoicePosition = position;
				mPicImageView.setImageBitmap(mBitmaps.get(position));
				// Restores the previous item to the adapter's normal background before
				// highlighting the new one.
				if (mOldChoiceItemView != null) {
					mOldChoiceItemView.setBackgroundColor(Color.parseColor("#fcfcfc"));
				}
				v.setBackgroundColor(Color.parseColor("#47d067"));
				mOldChoiceItemView = v;
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.take_pic_prev_btn:
			// Removes the file only when it was freshly recorded, then restarts recording with the
			// same remind flag.
			deleteVideo();
			Intent intent = new Intent(this, UAiTakeVideoActivity.class);
			intent.putExtra("intent_key_take_for_remind", isTakeForRemind);
			startActivity(intent);
			finish();
			break;
		case R.id.take_pic_next_btn:
			if (isTakeForRemind) {
				saveRemindVideo();
				MobclickAgent.onEvent(UAiTakeVideoPicActivity.this, "录制新视频");
				UAiVideoListActivity.needUpdate = true;
				finish();
			} else {
				// With no frames, tapping next does nothing in this branch.
				if (mBitmaps != null && !mBitmaps.isEmpty()) {
					// The thumbnail travels through a static field rather than the intent; the
					// title screen refuses to start when it is null.
					UAiTakeVideoTitleActivity.mPicBitmap = mBitmaps.get(mGallery.getSelectedItemPosition());
					Intent i = new Intent(this, UAiTakeVideoTitleActivity.class);
					i.putExtra(ACTION_KEY_VIDEO_PATH, mVideoFilePath);
					i.putExtra("intent_key_take_for_activity", mActivityId);
					startActivityForResult(i, REQUEST_CODE_VIDEO_PUBLISH);
				}
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_CODE_VIDEO_PUBLISH) {
				setResult(Activity.RESULT_OK);
				finish();
			}
		}
	}

	/**
	 * Builds a record with assistant id 0 and, when frames exist, writes the chosen frame as a PNG
	 * next to the video; paths are stored as bare file names. For /a/b/clip.mp4 the image goes to
	 * /a/b/clip.png, and the record gets clip.mp4 as its video and clip.png as its thumbnail, the
	 * thumbnail set only if writing succeeded.
	 */
	private boolean saveRemindVideo() {
		AssistantVideoEntity video = new AssistantVideoEntity();
		video.setAssistantId(0L);
		if (mBitmaps != null && !mBitmaps.isEmpty()) {
			Bitmap pic = mBitmaps.get(mChoicePosition);

			String videoName = mVideoFilePath.substring(mVideoFilePath.lastIndexOf("/") + 1, mVideoFilePath.length());
			String picPath = mVideoFilePath.substring(0, mVideoFilePath.lastIndexOf(".")) + ".png";
			boolean saved = UAiImageUtil.saveImageFile(pic, picPath);

			if (saved) {
				video.setThumbnailPath(videoName.substring(0, videoName.lastIndexOf(".")) + ".png");
			}
			video.setVideoPath(videoName);
		}
		// A positive new row id is taken as success.
		long nid = UAiAssistantVideoDao.saveVideo(video);
		if (nid > 0) {
			showToast("已保存视频");
		} else {
			showToast("保存视频失败");
		}
		return false;
	}

	/**
	 * Wraps each frame in a padded layout whose background shows as a border; the selection
	 * listener recolors that layout because it is the view the Gallery passes back.
	 */
	private class ImageAdapter extends BaseAdapter {

		private Context mContext;
		private ArrayList<Bitmap> bitmaps;

		public ImageAdapter(Context c, ArrayList<Bitmap> bitmaps) {
			mContext = c;
			this.bitmaps = bitmaps;
		}

		public int getCount() {
			return bitmaps == null ? 0 : bitmaps.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view is built on every call; convertView is not reused.
			ImageView i = new ImageView(mContext);
			i.setImageBitmap(bitmaps.get(position));
			i.setAdjustViewBounds(true);
			i.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			RelativeLayout layout = new RelativeLayout(mContext);
			layout.setPadding(2, 2, 2, 2);
			layout.setBackgroundColor(Color.parseColor("#fcfcfc"));
			layout.addView(i);
			return layout;
		}

	}

	private void deleteVideo() {
		// 从db调出来的不要删除视频啊,所以大于0不删除
		if (mVideoId == null || mVideoId <= 0) {
			File f = new File(mVideoFilePath);
			if (f.exists()) {
				// If immediate deletion fails, the file is queued for removal when the VM exits.
				boolean result = f.delete();
				if (!result)
					f.deleteOnExit();
			}
		}
	}
}
