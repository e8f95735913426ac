/*
 * Plays a reminder video full-width on a SurfaceView, turning the screen on and disabling the
 * keyguard when the device is locked, and lets the user log or dismiss the reminder. onCreate
 * calls setupView, which reads the intent and loads either a live reminder (remind mode) or a
 * history record plus its reminder; it finishes early when the path, file, id or records are
 * missing. In remind mode a history entity is built and the reminder's time is advanced at once.
 * Playback starts when the surface is created and repeats until the fifth completion. Button
 * clicks and that fifth completion write history state, set UAiRemindActivity's update flags and
 * finish through onFinish.
 */
package com.zalrilin.alarmclock.activity;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.database.dao.UAiRemindDao;
import com.zalrilin.alarmclock.database.dao.UAiRemindHistoryDao;
import com.zalrilin.alarmclock.entity.RemindEntity;
import com.zalrilin.alarmclock.entity.RemindHistoryEntity;
import com.zalrilin.alarmclock.util.DateUtil;
import com.zalrilin.alarmclock.util.Logging;
import com.zalrilin.alarmclock.util.StringUtil;
import com.zalrilin.alarmclock.util.UAiActivityUtil;
import com.zalrilin.alarmclock.view.UAiImageButton;

import java.io.File;

public class UAiVideoPlayerActivity extends UAiBaseActivity implements MediaPlayer.OnCompletionListener,
	SurfaceHolder.Callback, View.OnClickListener {

	public static final String INTENT_KEY_VIDEO_PATH = "intent_key_video_path";
	public static final String INTENT_KEY_REMIND_ID = "intent_key_remind_id";
	public static final String INTENT_KEY_REMIND_VIDEO = "intent_key_remind_video";
	
	private MediaPlayer mPlayer;
	private String mVideoPath;
	private SurfaceView mVideoView;
	private SurfaceHolder mSurfaceHolder;
	
	private PowerManager.WakeLock mWakeLock = null;
	private KeyguardManager.KeyguardLock mKeyguardLock = null;
	
	/**
	 * The reminder being shown; in history mode it may be a placeholder rebuilt from the history
	 * record.
	 */
	private RemindEntity mRemind;
	/**
	 * Set only in history mode, where the intent's id is a history id.
	 */
	private RemindHistoryEntity mHistory;
	/**
	 * True when the intent's id names a reminder, false when it names a history record.
	 */
	private boolean isRemindVideo;
	
	/**
	 * Built only in remind mode; recordRemindLog saves it.
	 */
	private RemindHistoryEntity mRemindHistory;
	
	/**
	 * Number of completed plays; onCompletion stops after five.
	 */
	private int playCount;
	
	public void onCreate(Bundle savedInstanceState){
	    super.onCreate(savedInstanceState);
	    Logging.info(TAG, "wxn--video playing....");
	    setContentView(R.layout.uai_video_player_layout);
	    // setWakeLock runs before the view setup, so the screen is turned on and the keyguard
	    // disabled even if setupView then finishes the activity.
	    this.setWakeLock();
	    this.setupView();
	    
	    // finish() does not end onCreate, so mRemind is checked here because setupView may have
	    // finished early without loading it.
	    if(isRemindVideo && mRemind != null) {
	    	mRemindHistory = buildRemindHistoryEntity();
    		//更新提醒的时间
    		updateRemindTime();
	    }
	    
	    playCount = 0;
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
		Intent intent = getIntent();
		mVideoPath = intent.getStringExtra(INTENT_KEY_VIDEO_PATH);
		Logging.info(TAG, "wxn---play video path : "+mVideoPath);
		// A blank path or a missing file shows a toast and finishes; the surface callback is then
		// never registered, so no player is created.
		if(StringUtil.isBlank(mVideoPath)) {
			showToast("无法播放视频");
        	finish();
		} else if(!new File(mVideoPath).exists()) {
			showToast("视频文件不存在");
			finish();
		} else {
		    mVideoView = (SurfaceView) findViewById(R.id.uai_video_surface_view);
		    mSurfaceHolder = mVideoView.getHolder();
		    mSurfaceHolder.addCallback(this);
		    mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		    
		    isRemindVideo = intent.getBooleanExtra(INTENT_KEY_REMIND_VIDEO, false);
		    long remindId = intent.getLongExtra(INTENT_KEY_REMIND_ID, 0);
		    
		    // 0 is the getLongExtra default, so a missing id extra lands here.
		    if(remindId == 0) {
		    	finish();
			} else {
				
				
				// In remind mode the id is a reminder id; otherwise it is a history id, and the
				// reminder is found through the history's remind id.
				if(isRemindVideo) {
					mRemind = UAiRemindDao.getRemind(remindId);
				} else {
					mHistory = UAiRemindHistoryDao.findHistoryById(remindId);
					
					if(mHistory == null) {
						finish();
						return;
					} else {
						mRemind = UAiRemindDao.getRemind(mHistory.getRemindId());
						
						// A deleted repeating reminder leaves mRemind null, so its history is
						// discarded below; only a one-time record is kept through a placeholder.
						if(mRemind == null) {
							if(mHistory.getCycle() == 0) {//一次性操作，如果提醒被删除的话，需要保存之前的操作记录
								mRemind = new RemindEntity();
								mRemind.setNote(mHistory.getContent());
								mRemind.setUaiId(mHistory.getUaiId());
							}
						}
						// The history's own time replaces the reminder's current time, so the
						// screen shows when this occurrence fired.
						if(mRemind != null)
							mRemind.setRemindTime(mHistory.getRemindTime());
					}
				}
				// With no reminder there is nothing to show: any history row is deleted and both
				// flags are set so the reminder screens reload.
				if(mRemind == null) {
					if(mHistory != null)
						UAiRemindHistoryDao.deleteHistory(mHistory.getId());
					UAiRemindActivity.needUpdateHistory = true;
					UAiRemindActivity.needUpdate = true;
					finish();
				} else {
					
					ImageView photoView = (ImageView) findViewById(R.id.assistant_photo);
					
				    // For example, external storage + "/zalrilin/sns/assistant_" + uaiId +
				    // "/photo.png". A missing file falls back to the icon_take drawable.
				    String circlePhotoPath = String.format("%s%sassistant_%s/photo.png",
				    		Environment.getExternalStorageDirectory(), "/zalrilin/sns/",
				    		mRemind.getUaiId());
				    
				    Bitmap photo = UAiActivityUtil.getImageFromFile(circlePhotoPath);
				    
				    if(photo != null) {
				    	photoView.setImageBitmap(photo);
				    } else {
				    	photoView.setImageResource(R.drawable.icon_take);
				    }
				    
					TextView memoView = (TextView) findViewById(R.id.assistant_title);
					memoView.setText(mRemind.getNote());
					
					TextView timeView = (TextView) findViewById(R.id.assistant_value);
					timeView.setText(DateUtil.format(mRemind.getRemindTime().longValue()));
					
					findViewById(R.id.remind_log_btn_layout).setVisibility(View.VISIBLE);
					
					UAiImageButton leftImageButton = (UAiImageButton) findViewById(R.id.remind_un_log);
					leftImageButton.setOnClickListener(this);
					UAiImageButton rightImageButton = (UAiImageButton) findViewById(R.id.remind_log);
					rightImageButton.setOnClickListener(this);
					// Read history gets back and delete-record buttons; unread history and remind
					// mode keep the layout's default buttons.
					if(mHistory != null && mHistory.isRead()) {//已读历史记录
						leftImageButton.setButtonIcon(R.drawable.icon_back_normal);
						leftImageButton.setButtonTitle("返回");
						
						rightImageButton.setButtonIcon(R.drawable.delete_white);
						rightImageButton.setButtonTitle("删除记录");
					}
				}
			}
	    }
	}
	
	@SuppressWarnings("deprecation")
	public void setWakeLock() {
		if (isScreenUnlocked(UAiVideoPlayerActivity.this)) {
		} else {
			PowerManager pm;
	        KeyguardManager.KeyguardLock kl;
	        KeyguardManager km;
	        pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
	        mWakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
	                | PowerManager.SCREEN_DIM_WAKE_LOCK, "bright");

	        mWakeLock.acquire();
	        km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
	        kl = km.newKeyguardLock("unLock");
	        kl.disableKeyguard();
	        mKeyguardLock = kl;
		}
      }

	/**
	 * True when the keyguard is not restricting input.
	 */
	public boolean isScreenUnlocked(Context context) {
    	KeyguardManager mKeyguardManager = (KeyguardManager) context
				.getSystemService(Context.KEYGUARD_SERVICE);
		return !mKeyguardManager.inKeyguardRestrictedInputMode();
	}

	@Override
	public void onClick(View v) {
		// Left button: in history mode an unread record is deleted, a read one is kept. Right
		// button: remind mode saves mRemindHistory as read; history mode deletes a read record or
		// marks an unread one read. Both buttons then finish.
		switch (v.getId()) {
		case R.id.remind_un_log://未记录
			if(!isRemindVideo && !mHistory.isRead()) {
				UAiRemindHistoryDao.deleteHistory(mHistory.getId());
				UAiRemindActivity.needUpdate = true;
				UAiRemindActivity.needUpdateHistory = true;
			}
			onFinish();
			break;
		case R.id.remind_log://已记录
		    if(isRemindVideo) {
	    		boolean save = recordRemindLog();
	    		if(!save) {
	    			Logging.info(TAG, "save remind history error");
	    		} else {
	    			UAiRemindActivity.needUpdateHistory = true;
	    		}
	    	} else { 
		    	if(mHistory.isRead()) {//把已读记录删掉
		    		UAiRemindHistoryDao.deleteHistory(mHistory.getId());
		    		UAiRemindActivity.needUpdate = true;
		    		UAiRemindActivity.needUpdateHistory = true;
		    	} else {
		    		mHistory.setRead(true);
		    		UAiRemindHistoryDao.read(mHistory);
		    		UAiRemindActivity.needUpdate = true;
		    		UAiRemindActivity.needUpdateHistory = true;
		    	}
	    	}
		    onFinish();
			break;
			default:
				break;
		}
	}

    /**
     * Calling start after completion replays from the beginning. On the fifth completion in remind
     * mode the history is saved with read set to false, so an unwatched reminder is stored as
     * unread.
     */
    public void onCompletion(MediaPlayer mp) {
    	playCount++;
    	if(playCount >= 5) {//播放5次后退出
    		 mPlayer.pause();
             if (isRemindVideo) {// 记录提醒历史
     			if(mRemindHistory != null){
     				mRemindHistory.setRead(false);
     				boolean save = recordRemindLog();
     				if(!save) {
     					Logging.info(TAG, "save remind history error");
     				} else {
     					UAiRemindActivity.needUpdateHistory = true;
     				}
     			}
     		}
             onFinish();
    	} else {
            mPlayer.start();
    	}
	}
    
    /**
     * The player is released before finishing, and RESULT_OK returns the launching intent to the
     * caller.
     */
    private void onFinish() {
    	closePlayer();
    	setResult(RESULT_OK, getIntent());
    	finish();
    }

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	/**
	 * Each surface creation builds a fresh player, releasing any earlier one. onPrepared sizes the
	 * view and starts playback. The error listener resets the player and returns true, which marks
	 * the error handled, so onCompletion is not called for it.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		if(mPlayer != null) {
			closePlayer();
		}
		mPlayer = new MediaPlayer();
		mPlayer.setDisplay(mSurfaceHolder);
		try {
			mPlayer.setDataSource(this, Uri.parse(mVideoPath));
			mPlayer.prepareAsync();
			mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
				@Override
				public void onPrepared(MediaPlayer mp) {
					resetVideoSize(mPlayer.getVideoWidth(),mPlayer.getVideoHeight());
					mPlayer.start();
				}
			});
			mPlayer.setOnCompletionListener(UAiVideoPlayerActivity.this);
			mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					mp.reset();
					return true;
				}
			});
		} catch(Exception e) {
			closePlayer();
			showToast("无法播放视频");
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/**
	 * Fits the view to the screen width and keeps the aspect ratio: a 1280x720 video on a
	 * 1080-pixel-wide screen gives 720 * (1080 / 1280) = 607.5, cut to 607.
	 */
	private void resetVideoSize(int videoWidth, int videoHeight) {
		int width = getScreenWidth();
		int height = (int) (videoHeight * ((float) width / videoWidth));
		
		ViewGroup.LayoutParams lp = mVideoView.getLayoutParams();
		lp.width = width;
		lp.height = height;
		mVideoView.setLayoutParams(lp);
	}
	
    /**
     * Stops only a playing player, then releases it and clears the field, so repeated calls do
     * nothing.
     */
    protected void closePlayer(){
        if(mPlayer!=null){
            if(mPlayer.isPlaying()){
                mPlayer.stop();
            }
            mPlayer.release();
            mPlayer = null;
        }
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// Returning false without calling super skips the default back handling, so Back does not
		// close the screen; only the buttons or the fifth play do.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		} else {
			return super.onKeyDown(keyCode, msg);
		}
	}
    
    private boolean recordRemindLog() {
    	// False when no history entity was built or when save does not return a positive value.
    	return mRemindHistory != null && UAiRemindHistoryDao.save(mRemindHistory) > 0;
	}
    
    /**
     * 提醒日志
     */
    private RemindHistoryEntity buildRemindHistoryEntity() {
    	RemindHistoryEntity entity = new RemindHistoryEntity();
    	entity.setRemindId(mRemind.getId());
    	entity.setUaiId(mRemind.getUaiId());
    	entity.setAssistantId(mRemind.getAssistantId());
    	entity.setVideoId(mRemind.getVideoId());
    	entity.setVideoPath(mVideoPath);
    	entity.setRemindTime(mRemind.getRemindTime());
    	entity.setContent(mRemind.getNote());
    	entity.setRead(true);
    	entity.setCycle(mRemind.getCycle());
    	entity.setMonth(mRemind.getMonth());
    	entity.setDay(mRemind.getDay());
    	entity.setWeek(mRemind.getWeek());
    	return entity;
    }
    
    /**
     * 更新提醒在数据库的时间，并设置下一次的提醒时间
     */
	private void updateRemindTime() {
		// needUpdate is set and the update broadcast is sent whether or not the reset succeeded.
		boolean f = UAiRemindDao.resetRemindTime(mRemind);
		showToast(f ? "更新提醒时间成功" : "更新提醒时间失败");
		UAiRemindActivity.needUpdate = true;
		Intent intent = new Intent("android.intent.action.UAI_REMIND_UPDATE");
        sendBroadcast(intent);
	}

    @Override
    protected void onDestroy() {
    	// Releases the player and restores the keyguard and the wake lock if setWakeLock took
    	// them.
    	super.onDestroy();
    	closePlayer();
    	if (mKeyguardLock != null) {
    		mKeyguardLock.reenableKeyguard();
    		mKeyguardLock = null;
    	}
    	// The wake lock is only non-null when setWakeLock took its acquiring branch.
    	if (mWakeLock != null) {
    		mWakeLock.release();
    	}
    }
}
