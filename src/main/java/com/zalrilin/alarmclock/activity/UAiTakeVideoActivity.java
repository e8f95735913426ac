/*
 * Records a short clip from the device camera on the VideoView's surface, lets the user replay it,
 * and then passes it on, saves it or discards it. An int state field moves the center button
 * through none, recording, record complete, playing and play stopped, and most button handlers
 * branch on it. surfaceCreated opens the camera preview, and startRecording reopens that camera
 * for a MediaRecorder that writes to mOutputFilePath. A Timer and a scheduled executor post ticks
 * to a Handler that advances the progress bar during recording and during playback. The right
 * button either opens a picker of stored videos or hands the recorded path to the next screen.
 */
package com.zalrilin.alarmclock.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.umeng.analytics.MobclickAgent;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.database.dao.UAiAssistantVideoDao;
import com.zalrilin.alarmclock.entity.AssistantVideoEntity;
import com.zalrilin.alarmclock.listener.UAiAnimationListener;
import com.zalrilin.alarmclock.util.Logging;
import com.zalrilin.alarmclock.util.UAiActivityUtil;
import com.zalrilin.alarmclock.util.UAiDialogUtil;
import com.zalrilin.alarmclock.util.UAiImageUtil;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class UAiTakeVideoActivity extends UAiBaseActivity implements View.OnClickListener, SurfaceHolder.Callback {

    /**
     * These intent extras are read in setupView and forwarded unchanged to the next screen. The
     * remind flag also picks the output folder and changes what back does after recording.
     */
    public static final String INTENT_KEY_TAKE_FOR_REMIND = "intent_key_take_for_remind";
    public static final String INTENT_KEY_TAKE_FOR_ACTIVITY = "intent_key_take_for_activity";

    /**
     * Request codes matched in onActivityResult: one for the thumbnail screen started after
     * recording, one for the stored-video picker.
     */
    private static final int REQUEST_CODE_TAKE_VIDEO_PIC = 1021;
    private static final int REQUEST_CODE_PICK_VIDEO_PUBLISH = 1022;

    /**
     * Values of state. Recording starts from none on the center button and ends in record complete
     * on stop or at the time limit. From record complete or play stop the center button starts
     * playing, and playing goes back to play stop. Nothing shown returns to none.
     */
    private static final int state_none = 0;
    private static final int state_recording = 1;
    private static final int state_record_complete = 2;
    private static final int state_playing = 3;
    private static final int state_play_stop = 4;

    /**
     * The camera ids are static, so they keep their values across instances. init sets the count
     * and the facing ids on each create; the default id is set only when a front camera is found
     * and otherwise stays at its previous value, initially 0.
     */
    private static int mCameraNumber;
    private static int mDefaultCameraId;
    private static int mFrontCameraId;
    private static int mBackCameraId;

    private MediaRecorder record = null;
    private MediaController mMediaController;

    private SurfaceHolder mSurfaceHolder;

    private int state;

    /**
     * Static path of the clip being recorded. startRecording sets it, and playback, save, delete
     * and the next screen read it.
     */
    private static String mOutputFilePath;
    private VideoView mVideoView;
    private Camera mCamera;
    private View mTakeVideoNoteBtn;
    private View mTakeVideoNoteView;
    private ProgressBar mProgressBar;
    private View mCameraSwapBtn;
    private View mBottomLayout;
    private ScheduledFuture mScheduledFuture;
    private long mActivityId;
    private boolean isTakeForRemind;

    /**
     * When playback ends the bar is forced to 100 because the per-tick step is rounded down. After
     * a 3000 ms recording, time/interval is 15, the step is 100/15 = 6, and 15 ticks reach only
     * 90.
     */
    private MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            stopPlayingRecording();
            mProgressBar.setProgress(100);
        }
    };
    private ImageView mRecordBtn;
    private ImageView mNextBtn;

    /**
     * Slides the option bar up from one of its own heights below into place. preStep starts it
     * after making the bar visible.
     */
    private Animation mAnimationBottomToTop = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
            Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0);
    /**
     * Slides the option bar down by its own height. mAnimationListener then hides the bar,
     * otherwise the view would return to its place when the animation ends.
     */
    private Animation mAnimationTopToBottom = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,
            Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,1.0f);
    private Animation.AnimationListener mAnimationListener = new UAiAnimationListener() {
        @Override
        public void onAnimationEnd(Animation animation) {
            mBottomLayout.setVisibility(View.GONE);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupView must run before init, because init toggles the swap button that setupView
        // looks up.
        setContentView(R.layout.uai_take_video_layout);
        setupView();
        init();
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

    private void setupView() {
        isTakeForRemind = getIntent().getBooleanExtra(INTENT_KEY_TAKE_FOR_REMIND, false);
        mActivityId = getIntent().getLongExtra(INTENT_KEY_TAKE_FOR_ACTIVITY, 0);

        mVideoView = (VideoView) findViewById(R.id.take_video_view);
        // The preview is sized to the screen width with a 1.3125 height ratio. For example, 1080
        // px wide gives (int)1417.5 = 1417 px high.
        int width = getScreenWidth();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width,(int)(width * 1.3125));
        mVideoView.setLayoutParams(params);
        // Registering this activity as the surface callback makes surfaceCreated open the camera
        // once the surface exists.
        mSurfaceHolder = mVideoView.getHolder();
        mSurfaceHolder.addCallback(this);
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mVideoView.setOnCompletionListener(mOnCompletionListener);
        mProgressBar = (ProgressBar) findViewById(R.id.take_video_bar);
        mProgressBar.setSecondaryProgress(20);
        mProgressBar.setProgress(0);

        findViewById(R.id.take_btn_left).setOnClickListener(this);
        mRecordBtn = (ImageView) findViewById(R.id.take_btn_center);
        mRecordBtn.setOnClickListener(this);
        mNextBtn = (ImageView) findViewById(R.id.take_btn_right);
        mNextBtn.setOnClickListener(this);
        mTakeVideoNoteView = findViewById(R.id.take_video_note_view);
        mTakeVideoNoteBtn = findViewById(R.id.take_video_note_btn);
        mTakeVideoNoteBtn.setOnClickListener(this);
        mCameraSwapBtn = findViewById(R.id.take_camera_swap_btn);
        mCameraSwapBtn.setOnClickListener(this);
        findViewById(R.id.take_clause_info_btn).setOnClickListener(this);

        mBottomLayout = findViewById(R.id.opt_layout);
        findViewById(R.id.take_video_opt_delete).setOnClickListener(this);
        findViewById(R.id.take_video_opt_save).setOnClickListener(this);
        findViewById(R.id.take_video_opt_cancel).setOnClickListener(this);
    }

    private void init() {
        // With no camera, a toast is shown and the activity finishes. Otherwise the ids are filled
        // from each camera's facing value, 1 for front and 0 for back, and the default becomes the
        // front camera when one exists. If several cameras share a facing, the last one wins.
        mCameraNumber = Camera.getNumberOfCameras();
        if (mCameraNumber == 0) {
            showToast("没有找到摄像头");
            finish();
        }
        else {
            setSwapCameraView(true); //显示摄像头切换按钮
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            for (int i = 0; i < mCameraNumber; i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == 1) { //前置摄像头
                    mFrontCameraId = i;
                    mDefaultCameraId = i;
                }
                else if (cameraInfo.facing == 0) { //后面摄像头
                    mBackCameraId = i;
                }
            }
        }
    }

    private void setSwapCameraView(boolean isShow) {
        // Fewer than two cameras always hides the swap button, whatever isShow says.
        if (mCameraNumber < 2) {
            mCameraSwapBtn.setVisibility(View.GONE);
        }
        else {
            mCameraSwapBtn.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.take_clause_info_btn:
            mTakeVideoNoteView.setVisibility(View.VISIBLE);
            break;
        case R.id.take_camera_swap_btn:
            // Switching cameras is allowed only in state_none.
            if (mCameraNumber > 1 && state == state_none) {
                swapCamera();
            }
            break;
        case R.id.take_btn_left:
            preStep();
            break;
        case R.id.take_btn_center:
            // startRecording clears record on failure, so a null recorder leaves state and the
            // buttons unchanged.
            if (state == state_none) {
                startRecording();
                if (record == null) {
                    break;
                }
                time = 0;
                mRecordBtn.setImageResource(R.drawable.btn_take_stop_selector);
                state = state_recording;
                // Ticks every 200 ms starting at time 0. The timer is cancelled in stopRecording
                // and state never returns to state_none here, so this schedule runs once per
                // activity.
                mRecordTimer.schedule(mRecordTask, 0, interval);
                mNextBtn.setVisibility(View.GONE);
            }
            else if (state == state_recording) {
                stopRecording();
            }
            else if (state == state_record_complete || state == state_play_stop) {
                // Replay restarts the bar at 0 and adds a fixed step every interval through
                // Handler message 2. The future is kept so stopPlayingRecording can cancel it.
                mProgressBar.setProgress(0);
                mScheduledFuture = mExecutorService.scheduleAtFixedRate(mRunnable, 0, interval,TimeUnit.MILLISECONDS);
                playRecording();
            }
            else if (state == state_playing) {
                stopPlayingRecording();
            }
            break;
        case R.id.take_btn_right:
            // Before a clip exists, the camera is released and a stored video is picked instead.
            // The chosen id comes back in onActivityResult.
            if (state == state_none || state == state_recording) {
                stopPreviewDisplay();
                Intent intent = new Intent(this, UAiVideoListActivity.class);
                intent.putExtra("intent_key_pick_video", true);
                startActivityForResult(intent,REQUEST_CODE_PICK_VIDEO_PUBLISH);
            }
            else {
                // With a finished clip, its path, the remind flag and the activity id go to the
                // thumbnail screen, and this activity then finishes.
                Intent intent = new Intent(this,UAiTakeVideoPicActivity.class);
                intent.putExtra("action_key_video_path",mOutputFilePath);
                intent.putExtra(INTENT_KEY_TAKE_FOR_REMIND, isTakeForRemind);
                intent.putExtra(INTENT_KEY_TAKE_FOR_ACTIVITY, mActivityId);
                startActivityForResult(intent, REQUEST_CODE_TAKE_VIDEO_PIC);
                finish();
            }
            break;
        case R.id.take_video_note_btn:
            mTakeVideoNoteView.setVisibility(View.GONE);
            break;
        case R.id.take_video_opt_delete:
            deleteVideo();
            finishTake();
            break;
        case R.id.take_video_opt_save:
            // The clip is moved, not copied, into the assistant video folder under a time-stamped
            // name. For example, .../video/video_123.mp4 gives videoName video_123.mp4, picPath
            // .../video/video_123.png and thumbnail name video_123.png. Only bare file names are
            // stored in the entity.
            String savePath = String.format("%s%sassistant_me/video/video_%s.mp4", Environment.getExternalStorageDirectory(), "/zalrilin/sns/", System.currentTimeMillis());
            File videoFile = new File(mOutputFilePath);
            new File(savePath).getParentFile().mkdirs();
            // If the rename or the first-frame capture fails, nothing is saved and no toast
            // appears, but the activity still finishes.
            if (videoFile.renameTo(new File(savePath))) {
                Bitmap picBitmap = UAiActivityUtil.takeFirstVideoFrame(savePath);
                if (picBitmap != null) {
                    String videoName = savePath.substring(savePath.lastIndexOf("/") + 1, savePath.length());
                    String picPath = savePath.substring(0, savePath.lastIndexOf(".")) + ".png";
                    boolean bb = UAiImageUtil.saveImageFile(picBitmap,picPath);
                    AssistantVideoEntity video = new AssistantVideoEntity();
                    video.setAssistantId(0L); //默认为0
                    // The thumbnail name is set only when the png was written.
                    if (bb) {
                        video.setThumbnailPath(videoName.substring(0, videoName.lastIndexOf(".")) + ".png");
                    }
                    video.setVideoPath(videoName);
                    // A return value above zero from saveVideo is taken as success.
                    if (UAiAssistantVideoDao.saveVideo(video) > 0) {
                        showToast("已保存视频");
                    }
                    else {
                        showToast("保存视频失败");
                    }
                }
            }
            finish();
            break;
        case R.id.take_video_opt_cancel:
            // Cancel only slides the option bar away. The clip stays and state is unchanged.
            mAnimationTopToBottom.setDuration(400);
            mAnimationTopToBottom.setAnimationListener(mAnimationListener);
            mBottomLayout.startAnimation(mAnimationTopToBottom);
            break;
        }
    }

    /**
     * Back and the left button share this method. Before recording it finishes the activity, and
     * during recording it asks for confirmation. After recording it discards the clip in remind
     * mode, or otherwise shows the option bar. It returns true only in the first case.
     */
    private boolean preStep() {
        boolean b = true;
        if (state == state_none) {
            finish();
        }
        else if (state == state_recording) {
            showExitDialog("视频正在录制中，是否确认退出?");
            b = false;
        }
        else {
            if (isTakeForRemind) {
                deleteVideo();
                finishTake();
            }
            else {
                mBottomLayout.setVisibility(View.VISIBLE);
                mAnimationBottomToTop.setDuration(400);
                mBottomLayout.startAnimation(mAnimationBottomToTop);
            }
            b = false;
        }
        return b;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns preStep's result, and other keys get the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK ? preStep() : super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, so state stays as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case REQUEST_CODE_PICK_VIDEO_PUBLISH:
                // The picked id is forwarded to the thumbnail screen in place of a file path.
                Long videoId = data.getLongExtra("intent_key_selected_video_id", 0);
                Intent intent = new Intent(this,UAiTakeVideoPicActivity.class);
                intent.putExtra("action_key_video_id", videoId);
                intent.putExtra(INTENT_KEY_TAKE_FOR_REMIND, isTakeForRemind);
                intent.putExtra(INTENT_KEY_TAKE_FOR_ACTIVITY, mActivityId);
                startActivity(intent);
                finish();
                break;
            case REQUEST_CODE_TAKE_VIDEO_PIC:
                setResult(RESULT_OK);
                finish();
                break;
            }
        }
    }

    private void stopPreviewDisplay() {
        if (record != null) {
            record.stop();
            record.release();
        }
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.lock();
            mCamera.release();
        }
    }

    /**
     * A new output path is built on every start: under assistant_me/video for reminders, otherwise
     * under member_me, with a millisecond time stamp. Any old file at that path is removed and
     * missing folders are created.
     */
    private void startRecording() {
        if (record != null) {
            record.stop();
            record.release();
        }

        if (isTakeForRemind) {
            mOutputFilePath = String.format("%s%sassistant_me/video/video_%s.mp4",
                    Environment.getExternalStorageDirectory(), "/zalrilin/sns/", System.currentTimeMillis());
        }
        else {
            mOutputFilePath = String.format("%s%smember_me/video_%s.mp4",
                    Environment.getExternalStorageDirectory(), "/zalrilin/sns/", System.currentTimeMillis());
        }
        File outFile = new File(mOutputFilePath);
        if (outFile.exists()) {
            outFile.delete();
        }

        if (!outFile.getParentFile().exists()) {
            outFile.getParentFile().mkdirs();
        }

        try {
            if (record == null) {
                record = new MediaRecorder();
            }
            else {
                record.reset();
            }

            // The preview camera is released and reopened so it can be unlocked and handed to
            // MediaRecorder. unlock must come before setCamera.
            mCamera.stopPreview();
            mCamera.release();

            mCamera = Camera.open(mDefaultCameraId);
            mCamera.setDisplayOrientation(90);
            mCamera.unlock();

            record.setCamera(mCamera);
            // Sources must be set before setProfile, which also sets the output format and
            // encoders. setVideoSize then overrides the profile size with 640x480, and
            // setMaxDuration caps the clip at 9000 ms.
            record.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            record.setAudioSource(MediaRecorder.AudioSource.MIC);

            boolean isSupport = false;
            // hasProfile with a camera id needs API 15, so older versions fall back to
            // QUALITY_LOW.
            if (getAndroidSDKVersion() >= 15) {
                isSupport = CamcorderProfile.hasProfile(mDefaultCameraId, CamcorderProfile.QUALITY_480P);
            }

            if (isSupport) {
                record.setProfile(CamcorderProfile.get(mDefaultCameraId, CamcorderProfile.QUALITY_480P));
            }
            else {
                record.setProfile(CamcorderProfile.get(mDefaultCameraId, CamcorderProfile.QUALITY_LOW));
            }
            record.setVideoSize(640, 480);
            record.setMaxDuration(9000);
            record.setPreviewDisplay(mSurfaceHolder.getSurface());
            record.setOutputFile(mOutputFilePath);
            // The hint is rotation metadata for players: 90 degrees for the back camera and 270
            // for the front one, matching the 90 degree portrait preview.
            if (mDefaultCameraId == mBackCameraId) {
                record.setOrientationHint(90);
            }
            else {
                record.setOrientationHint(270);
            }
            // prepare must follow all the setters and come before start. The swap button is hidden
            // only after start succeeds.
            record.prepare();
            record.start();
            setSwapCameraView(false);
        } catch (Exception e) {
            Logging.info(TAG,e.toString());
            e.printStackTrace();
            if (record != null) {
                record.release();
                record = null;
            }
        }
    }

    /**
     * Combines the sensor orientation with the display rotation. A front camera at 270 with
     * rotation 0 gives (270+0)%360 = 270, then (360-270)%360 = 90 to undo mirroring. A back camera
     * at 90 with rotation 90 gives (90-90+360)%360 = 0.
     */
    private int getOrientation(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = getDisplayRotation();
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        return result;

    }

    /**
     * Maps the Surface rotation constant to degrees, and any other value to 0.
     */
    public int getDisplayRotation() {
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0: return 0;
            case Surface.ROTATION_90: return 90;
            case Surface.ROTATION_180: return 180;
            case Surface.ROTATION_270: return 270;
        }
        return 0;
    }

    /**
     * Called from the center button and from Handler message 1 at the time limit. It stops the
     * recorder, relocks and releases the camera, and switches the buttons to play and next.
     */
    protected void stopRecording() {
        state = state_record_complete;
        mRecordBtn.setImageResource(R.drawable.btn_video_play_selector);
        mNextBtn.setVisibility(View.VISIBLE);
        mNextBtn.setImageResource(R.drawable.btn_take_next_selector);

        mRecordTimer.cancel();

        if (record != null) {
            record.stop();
            mCamera.lock();
            mCamera.release();
        }
        setSwapCameraView(true);
    }

    /**
     * The media controller is created hidden and only once, so the VideoView has one without
     * showing controls. The clip is reloaded from mOutputFilePath on every play.
     */
    protected void playRecording() {
        state = state_playing;
        mRecordBtn.setImageResource(R.drawable.btn_video_pause_selector);
        if (mMediaController == null) {
            mMediaController = new MediaController(this);
            mMediaController.setVisibility(View.GONE);
            mVideoView.setMediaController(mMediaController);
        }
        mVideoView.setVideoPath(mOutputFilePath);
        mVideoView.start();
    }

    protected void pausePlayingRecording() {
        state = state_play_stop;
        mRecordBtn.setImageResource(R.drawable.btn_video_play_selector);
        mVideoView.pause();
    }

    /**
     * Cancelling the future stops the message 2 ticks. This is reached from the center button,
     * from playback completion and from finishTake.
     */
    protected void stopPlayingRecording() {
        state = state_play_stop;
        mRecordBtn.setImageResource(R.drawable.btn_video_play_selector);
        mVideoView.stopPlayback();
        mScheduledFuture.cancel(true);
    }

    /**
     * Toggles between the stored front and back ids and reopens the preview on the new camera.
     */
    private void swapCamera() {
        if (mDefaultCameraId == mFrontCameraId) {
            mDefaultCameraId = mBackCameraId;
        }
        else {
            mDefaultCameraId = mFrontCameraId;
        }
        mCamera.stopPreview();
        mCamera.release();
        setCamera();
    }

    /**
     * Opens the current default camera and binds it to the surface. A failed setPreviewDisplay is
     * only printed, and the preview is still started.
     */
    private void setCamera() {
        try {
            mCamera = Camera.open(mDefaultCameraId);
            mCamera.setPreviewDisplay(mSurfaceHolder);
        } catch (IOException e) {
            e.printStackTrace();
        }

        mCamera.setDisplayOrientation(90);
        mCamera.startPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        Logging.info(TAG, "dbg---surfaceCreated");
        setCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        Logging.info(TAG, "dbg---surfaceChanged");
    }

    /**
     * Losing the surface during recording ends the recording as if stop were pressed, then the
     * camera is released.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Logging.info(TAG, "dbg---surfaceDestroyed");
        if (state == state_recording) {
            stopRecording();
        }
        if (mCamera != null) {
            mCamera.release();
        }
    }

    /**
     * Confirming discards the clip and leaves the screen. Cancelling only closes the dialog, and
     * recording goes on.
     */
    private void showExitDialog(String message) {
        UAiDialogUtil.buildCustomAlertDialog(this, message, "确定",
            new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                    deleteVideo();
                    finishTake();
                }
            }, "取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                }
            }).show();
    }

    /**
     * When deletion fails, the file is queued for deletion at JVM exit instead.
     */
    private void deleteVideo() {
        File file = new File(mOutputFilePath);
        if (file.exists()) {
            boolean b = file.delete();
            if (!b) {
                file.deleteOnExit();
            }
        }
    }

    /**
     * Stops recording or playback when a recorder exists, cancels the playback ticks, drops the
     * view references and finishes.
     */
    private void finishTake() {
        if (record != null) {
            if (state == state_recording) {
                stopRecording();
            }
            else if (state == state_playing) {
                stopPlayingRecording();
            }
        }
        if (mScheduledFuture != null && !mScheduledFuture.isCancelled()) {
            mScheduledFuture.cancel(true);
        }
        mMediaController = null;
        mVideoView = null;

        finish();
    }

    // 0: recording tick, 1: recording time limit reached, 2: playback tick
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    int tt = mProgressBar.getProgress();
                    // Each 200 ms recording tick adds 200/100 = 2, so 50 ticks fill the bar to 100
                    // when time reaches 10000.
                    tt += interval / 100;
                    mProgressBar.setProgress(tt);
                    break;
                case 1:
                    // The limit tick cancels the timer itself before stopping the recording.
                    mRecordTimer.cancel();
                    stopRecording();
                    break;
                case 2:
                    int progress = mProgressBar.getProgress();
                    // The step spreads 100 over the recorded tick count. A full 10000 ms recording
                    // gives 10000/200 = 50 ticks and a step of 2.
                    progress += 100 / (time / interval);
                    mProgressBar.setProgress(progress);
                    Logging.info(TAG, "dbg----time=" + time + "----interval=" + interval + "----progress=" + progress);
                    break;
            }
        }
    };

    /**
     * time counts recorded milliseconds in interval steps and later sizes the playback step.
     * interval is the tick period in ms for both recording and playback.
     */
    private int time = 0;
    private int interval = 200;
    /**
     * Daemon timer thread. Its task only posts messages, so the UI work runs on the thread that
     * created the Handler.
     */
    private Timer mRecordTimer = new Timer(true);
    private TimerTask mRecordTask = new TimerTask() {
        @Override
        public void run() {
            // Until 10 s have been counted, each tick posts message 0 and adds interval. After
            // that it posts message 1, whose handler cancels the timer.
            if (time < 10*1000) {
                mHandler.sendEmptyMessage(0);
                time += interval;
            } else {
                mHandler.sendEmptyMessage(1);
            }
        }
    };

    /**
     * Single background thread for the playback ticks, shut down in onDestroy.
     */
    private ScheduledExecutorService mExecutorService = Executors.newSingleThreadScheduledExecutor();
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(2);
        }
    };

    /**
     * Releases whatever camera and recorder remain and stops the playback executor.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCamera != null) {
            mCamera.release();
        }
        if (record != null) {
            record.release();
            record = null;
        }
        mExecutorService.shutdownNow();
    }
}
