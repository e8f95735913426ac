/*
 * Plays one video in a surface, from either a local file or a path containing "http", and closes
 * when the surrounding view is tapped or back is pressed. setupView checks the path and gives the
 * surface a default size. The MediaPlayer is created only in surfaceCreated, once the surface
 * exists. It is prepared asynchronously and started in onPrepared, after the surface is resized to
 * the video. closePlayer stops and releases the player when the screen is closed.
 */
package com.zalrilin.alarmclock.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.util.Logging;
import com.zalrilin.alarmclock.util.StringUtil;

import java.io.File;

public class UAiVideoFloatPlayerActivity extends UAiBaseActivity implements
		MediaPlayer.OnCompletionListener, SurfaceHolder.Callback, View.OnClickListener {

	/**
	 * Intent extra carrying the file path or URL to play.
	 */
	public static final String INTENT_KEY_VIDEO_PATH = "intent_key_video_path";

	private MediaPlayer mPlayer;
	private SurfaceHolder mSurfaceHolder;
	private SurfaceView mVideoView;

	private View mProgressView;
	private View mProgressBg;

	private String mVideoPath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uai_video_float_player_layout);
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

	public void setupView() {
		mVideoPath = getIntent().getStringExtra(INTENT_KEY_VIDEO_PATH);
		Logging.info(TAG, "dev---play video path : " + mVideoPath);
		if (StringUtil.isBlank(mVideoPath)) {
			showToast("无法播放视频");
			finish();
		} else if (!StringUtil.contains(mVideoPath, "http")
				&& !new File(mVideoPath).exists()) {
			showToast("视频文件不存在");
			finish();
		} else {
			mVideoView = (SurfaceView) findViewById(R.id.uai_video_surface_view);
			mSurfaceHolder = mVideoView.getHolder();
			mSurfaceHolder.addCallback(this);
			// 设置Surface不维护自己的缓冲区，而是等待屏幕的渲染引擎将内容推送到用户面前
			mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

			findViewById(R.id.uai_video_surface_parent_view)
					.setOnClickListener(this);
			// Setting a listener, even null, makes the view clickable. Taps on the video area
			// therefore stop there instead of reaching the parent that closes the player.
			findViewById(R.id.uai_video_surface_layout_view)
					.setOnClickListener(null);

			mProgressView = findViewById(R.id.uai_video_loading_view);
			mProgressBg = findViewById(R.id.uai_video_loading_bg);
			// The loading overlay is shown only for remote videos, and onPrepared hides it.
			if (StringUtil.contains(mVideoPath, "http")) {
				mProgressBg.setVisibility(View.VISIBLE);
				mProgressView.setVisibility(View.VISIBLE);
			}
			// 初始化surfaceView时先按默认尺寸设置大小
			resetVideoSize(320, 420);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {

	}

	private void onFinish() {
		closePlayer();
		setResult(RESULT_OK, getIntent());
		finish();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// If the surface is created again, the earlier player is released first.
		if (mPlayer != null) {
			closePlayer();
		}
		mPlayer = new MediaPlayer();
		mPlayer.setDisplay(mSurfaceHolder);
		// Looping means onCompletion is not reached at the end of normal playback.
		mPlayer.setLooping(true);
		try {
			mPlayer.setDataSource(this, Uri.parse(mVideoPath));
			mPlayer.prepareAsync();
			mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					resetVideoSize(mPlayer.getVideoWidth(),
							mPlayer.getVideoHeight());

					mPlayer.start();
					mProgressView.setVisibility(View.GONE);
					mProgressBg.setVisibility(View.GONE);
				}

			});
			mPlayer.setOnCompletionListener(this);
			mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// Returning true marks the error as handled, so the completion listener is not
					// called. reset puts the player back to idle, which stops playback.
					mp.reset();
					return true;
				}
			});
		} catch (Exception e) {
			closePlayer();
			showToast("无法播放视频");
			finish();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	/**
	 * 重设 VideoView 大小
	 */
	private void resetVideoSize(int videoWidth, int videoHeight) {
		int width = getScreenWidth();
		// Example: with a screen width of 1080 and the default 320 by 420, height is 420 × 3.375 =
		// 1417. The surface is then set to 864 by 1133, four fifths of each.
		int height = (int) (videoHeight * ((float) width / videoWidth));
		ViewGroup.LayoutParams layoutParams = mVideoView.getLayoutParams();
		layoutParams.width = width * 4 / 5;
		layoutParams.height = height * 4 / 5;
		mVideoView.setLayoutParams(layoutParams);
	}

	protected void closePlayer() {
		// Stops only if playing, then releases the player and clears the field, so repeated calls
		// do nothing.
		if (mPlayer != null) {
			if (mPlayer.isPlaying()) {
				mPlayer.stop();
			}
			mPlayer.release();
			mPlayer = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK, getIntent());
			closePlayer();
			finish();
		}
		// Back also still goes on to the superclass handler after finishing.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.uai_video_surface_parent_view) {// 点击视频区域以外时关闭播放器
			closePlayer();
			finish();
		}
	}

}
