package com.zalrilin.alarmclock.take;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ProgressBar;

import com.zalrilin.alarmclock.AppTestCase;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.activity.UAiMainActivity;
import com.zalrilin.alarmclock.activity.UAiTakeActivity;
import com.zalrilin.alarmclock.activity.UAiTakeListActivity;
import com.zalrilin.alarmclock.activity.UAiTakeVideoActivity;
import com.zalrilin.alarmclock.activity.UAiTakeVideoPicActivity;
import com.zalrilin.alarmclock.activity.UAiTakeVideoTitleActivity;
import com.zalrilin.alarmclock.database.dao.UAiAssistantVideoDao;
import com.zalrilin.alarmclock.entity.AssistantVideoEntity;
import com.zalrilin.alarmclock.helper.VideoUploadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;
import backend.Store;

/** F2, F3: record with the camera, keep the clip in my library, or pick a cover and title and upload it. */
@Config(shadows = TakeVideoTest.DecodingRetriever.class)
public class TakeVideoTest extends AppTestCase {

	/** What the recorder "films": these bytes land in its output file. */
	static final byte[] CLIP = "ftyp-clip-of-user-2".getBytes(StandardCharsets.UTF_8);

	/** The device's decoder: a 9 s video whose frames are solid pictures, one colour a second. */
	@Implements(MediaMetadataRetriever.class)
	public static class DecodingRetriever extends ShadowMediaMetadataRetriever {
		private String path;

		@Override
		@Implementation
		protected void setDataSource(String path) {
			this.path = path;
			super.setDataSource(path);
		}

		@Override
		@Implementation
		protected String extractMetadata(int key) {
			return key == MediaMetadataRetriever.METADATA_KEY_DURATION && new File(path).exists() ? "9000" : null;
		}

		@Override
		@Implementation
		protected Bitmap getFrameAtTime(long timeUs, int option) {
			if (!new File(path).exists()) {
				return null;
			}
			Bitmap frame = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
			frame.eraseColor(colour(timeUs));
			return frame;
		}
	}

	static int colour(long timeUs) {
		return 0xff000000 | (int) (timeUs / 1000000 * 0x201008 + 0x404040);
	}

	@Before
	public void setUpCamera() {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(1, front);
		for (int camera = 0; camera < 2; camera++) {
			ShadowCamcorderProfile.addProfile(camera, CamcorderProfile.QUALITY_480P, ShadowCamcorderProfile
					.createProfile(9, CamcorderProfile.QUALITY_480P, 2, 2, 2000000, 30, 720, 480, 3, 96000, 48000, 1));
		}
	}

	@After
	public void clearQueue() {
		VideoUploadManager.getUploadTasks().clear();
		UAiTakeVideoTitleActivity.mPicBitmap = null;
		ShadowCamera.clearCameraInfo();
		ShadowCamcorderProfile.reset();
	}

	@Test
	public void recordWithTheFrontCameraAndKeepTheClipInMyLibrary() {
		signIn("1900000002");
		UAiTakeVideoActivity camera = openCamera();
		String clip = record(camera);
		click(camera, R.id.take_btn_left);
		click(camera, R.id.take_video_opt_save);

		assertEquals("已保存视频", toast());
		assertTrue(camera.isFinishing());
		assertFalse(new File(clip).exists());
		List<AssistantVideoEntity> mine = UAiAssistantVideoDao.findVideoByAssistant(0L);
		assertEquals(1, mine.size());
		assertTrue(new File(mine.get(0).getFullVideoPath("me")).exists());
		assertNotNull(mine.get(0).getThumbnail("me"));
	}

	@Test
	public void pickACoverAndTitleThenTheQueuedUploadShowsInTheFollowFeed() {
		signIn("1900000002");
		UAiTakeActivity take = (UAiTakeActivity) launch(UAiMainActivity.class).getCurrentActivity();
		UAiTakeVideoTitleActivity title = describe(take, 1);
		((EditText) title.findViewById(R.id.video_title_et)).setText("我的新视频");
		click(title, R.id.input_authority_tv);
		click(title, R.id.authority_type_2);
		click(title, R.id.navigation_right_tv);
		assertTrue(title.isFinishing());
		assertEquals(1, VideoUploadManager.getUploadTasks().size());

		// the follow tab shows the upload's progress, then the new video at the top
		take.getTabHost().setCurrentTab(0);
		UAiTakeListActivity feed = (UAiTakeListActivity) take.getCurrentActivity();
		View progress = feed.findViewById(R.id.video_upload_layout);
		assertEquals(View.VISIBLE, progress.getVisibility());
		waitUntil("upload", () -> progress.getVisibility() == View.GONE);
		assertEquals("视频上传成功", toast());
		assertEquals(100, ((ProgressBar) feed.findViewById(R.id.video_upload_progress_pb)).getProgress());
		assertTrue(VideoUploadManager.getUploadTasks().isEmpty());

		Store.Video video = newest(BackendServer.store().videosOf(2));
		assertEquals("我的新视频", video.memo);
		assertEquals(2, video.viewType);
		assertArrayEquals(CLIP, BackendServer.store().media(video.url));
		assertNotNull(BackendServer.store().media(video.pic));
		waitUntil("new video in the feed", () -> TakeFeedTest.videoIds(feed).get(0) == video.id);
	}

	@Test
	public void anEmptyTitleIsRefused() {
		signIn("1900000002");
		UAiTakeActivity take = (UAiTakeActivity) launch(UAiMainActivity.class).getCurrentActivity();
		UAiTakeVideoTitleActivity title = describe(take, 0);
		((EditText) title.findViewById(R.id.video_title_et)).setText("  ");
		click(title, R.id.navigation_right_tv);
		assertEquals("请填写视频说明", toast());
		assertFalse(title.isFinishing());
		assertTrue(VideoUploadManager.getUploadTasks().isEmpty());
	}

	@Test
	public void aFailedUploadStaysQueued() {
		signIn("1900000002");
		UAiTakeActivity take = (UAiTakeActivity) launch(UAiMainActivity.class).getCurrentActivity();
		UAiTakeVideoTitleActivity title = describe(take, 0);
		((EditText) title.findViewById(R.id.video_title_et)).setText("传不上去");
		click(title, R.id.navigation_right_tv);

		BackendServer.stop();
		take.getTabHost().setCurrentTab(2);
		View progress = take.getCurrentActivity().findViewById(R.id.video_upload_layout);
		waitUntil("upload error", () -> progress.getVisibility() == View.GONE);
		assertEquals("视频上传失败", toast());
		assertEquals(1, VideoUploadManager.getUploadTasks().size());
		assertFalse(VideoUploadManager.getUploadTasks().get(0).isUploading());
	}

	/** Records a clip from the take tab, picks frame `cover` (of 10) as the cover and opens the title screen. */
	private UAiTakeVideoTitleActivity describe(UAiTakeActivity take, int cover) {
		click(take, R.id.navigation_right_iv);
		UAiTakeVideoActivity camera = follow(UAiTakeVideoActivity.class);
		surfaceReady(camera);
		String clip = record(camera);
		click(camera, R.id.take_btn_right);
		UAiTakeVideoPicActivity pic = follow(UAiTakeVideoPicActivity.class);
		assertEquals(clip, pic.getIntent().getStringExtra(UAiTakeVideoPicActivity.ACTION_KEY_VIDEO_PATH));
		Gallery gallery = (Gallery) pic.findViewById(R.id.take_pic_gallery);
		assertEquals(10, gallery.getCount());
		tap(gallery.getChildAt(cover - gallery.getFirstVisiblePosition()));
		assertEquals(cover, gallery.getSelectedItemPosition());
		click(pic, R.id.take_pic_next_btn);
		assertEquals(colour(900000L * cover), UAiTakeVideoTitleActivity.mPicBitmap.getPixel(0, 0));
		return follow(UAiTakeVideoTitleActivity.class);
	}

	/** A finger taps the middle of the view; the gallery scrolls the frame to its centre. */
	private static void tap(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long now = android.os.SystemClock.uptimeMillis();
		View root = view.getRootView();
		root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
	}

	private UAiTakeVideoActivity openCamera() {
		UAiTakeActivity take = (UAiTakeActivity) launch(UAiMainActivity.class).getCurrentActivity();
		click(take, R.id.navigation_right_iv);
		UAiTakeVideoActivity camera = follow(UAiTakeVideoActivity.class);
		surfaceReady(camera);
		return camera;
	}

	/** The preview surface comes up, as on a device once the screen shows. */
	private static void surfaceReady(UAiTakeVideoActivity camera) {
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) org.robolectric.shadow.api.Shadow.extract(
				camera.findViewById(R.id.take_video_view))).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		assertTrue(((ShadowCamera) org.robolectric.shadow.api.Shadow.extract(ReflectionHelpers.getField(camera,
				"mCamera"))).isPreviewing());
	}

	/** Starts and stops a recording; the camera writes CLIP into the recorder's output file. */
	private static String record(UAiTakeVideoActivity camera) {
		click(camera, R.id.take_btn_center);
		MediaRecorder recorder = ReflectionHelpers.getField(camera, "record");
		ShadowMediaRecorder shadow = shadowOf(recorder);
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		try (FileOutputStream out = new FileOutputStream(shadow.getOutputPath())) {
			out.write(CLIP);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		click(camera, R.id.take_btn_center);
		return shadow.getOutputPath();
	}

	static Store.Video newest(List<Store.Video> videos) {
		return videos.stream().max((a, b) -> Long.compare(a.id, b.id)).get();
	}

	static String toast() {
		View view = ShadowToast.getLatestToast().getView();
		return ((android.widget.TextView) view.findViewById(R.id.toast_message)).getText().toString();
	}
}
