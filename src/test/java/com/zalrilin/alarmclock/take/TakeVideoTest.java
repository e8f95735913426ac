/*
 * Covers recording with the fake camera from `CameraTestCase` and what follows it. The left button
 * leads to saving the clip into the local library. The right button leads to picking a cover frame
 * and a title, which queues an upload in `VideoUploadManager`. The queued task's progress shows on
 * the take tab's feed, and the server store is then checked for the stored video, cover and title.
 * `BackendServer.stop` and `reset` drive the failure path, where the task must stay queued and
 * idle.
 */
package com.zalrilin.alarmclock.take;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ProgressBar;

import com.zalrilin.alarmclock.CameraTestCase;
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
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.Store;

/** Record with the camera, keep the clip in my library, or pick a cover and title and upload it. */
public class TakeVideoTest extends CameraTestCase {

	@Test
	public void recordWithTheFrontCameraAndKeepTheClipInMyLibrary() {
		signIn("1900000002");
		UAiTakeVideoActivity camera = openCamera();
		// `record` returns the path of the recorded clip file.
		String clip = record(camera);
		click(camera, R.id.take_btn_left);
		click(camera, R.id.take_video_opt_save);

		assertEquals("已保存视频", toastText());
		assertTrue(camera.isFinishing());
		// After saving, the clip no longer exists at its recorded path. The library instead holds
		// one entry under assistant id 0, and that entry's full path exists.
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
		// Cover frame 1 of 10 is picked here, so the stored cover differs from frame 0.
		UAiTakeVideoTitleActivity title = describe(take, 1);
		((EditText) title.findViewById(R.id.video_title_et)).setText("我的新视频");
		// The second authority option must reach the server as a view type of 2.
		click(title, R.id.input_authority_tv);
		click(title, R.id.authority_type_2);
		click(title, R.id.navigation_right_tv);
		assertTrue(title.isFinishing());
		// Closing the title screen leaves exactly one task in the upload queue.
		assertEquals(1, VideoUploadManager.getUploadTasks().size());

		// the follow tab shows the upload's progress, then the new video at the top
		take.getTabHost().setCurrentTab(0);
		UAiTakeListActivity feed = (UAiTakeListActivity) take.getCurrentActivity();
		View progress = feed.findViewById(R.id.video_upload_layout);
		assertEquals(View.VISIBLE, progress.getVisibility());
		// The progress layout hides when the upload ends; the bar is then at 100 and the queue is
		// empty.
		waitUntil("upload", () -> progress.getVisibility() == View.GONE);
		assertEquals("视频上传成功", toastText());
		assertEquals(100, ((ProgressBar) feed.findViewById(R.id.video_upload_progress_pb)).getProgress());
		assertTrue(VideoUploadManager.getUploadTasks().isEmpty());

		Store.Video video = newestVideoOf(2);
		assertEquals("我的新视频", video.memo);
		assertEquals(2, video.viewType);
		// The server must hold exactly the recorded clip's bytes at the video's url, and a cover
		// image at its pic.
		assertArrayEquals(CLIP, BackendServer.store().media(video.url));
		assertNotNull(BackendServer.store().media(video.pic));
		// The feed reloads after the upload, and the new video must appear at the top.
		waitUntil("new video in the feed", () -> TakeFeedTest.videoIds(feed).indexOf(video.id) == 0);
	}

	@Test
	public void anEmptyTitleIsRefused() {
		signIn("1900000002");
		UAiTakeActivity take = (UAiTakeActivity) launch(UAiMainActivity.class).getCurrentActivity();
		UAiTakeVideoTitleActivity title = describe(take, 0);
		((EditText) title.findViewById(R.id.video_title_et)).setText("  ");
		click(title, R.id.navigation_right_tv);
		assertEquals("请填写视频说明", toastText());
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

		// The server is stopped after the task is queued. Showing tab 2 then runs the upload,
		// which fails.
		BackendServer.stop();
		take.getTabHost().setCurrentTab(2);
		View progress = take.getCurrentActivity().findViewById(R.id.video_upload_layout);
		// The failure appears as a custom toast whose text sits in the toast_message view.
		waitUntil("upload error", () -> ShadowToast.showedCustomToast("视频上传失败", R.id.toast_message));
		assertEquals(View.GONE, progress.getVisibility());
		assertEquals(1, VideoUploadManager.getUploadTasks().size());
		// The failed task stays queued and is not marked as uploading, so it can be tried again.
		assertFalse(VideoUploadManager.getUploadTasks().get(0).isUploading());

		BackendServer.reset(); // back, but without the session: the cover is refused (101)
		// Toasts are cleared so the next wait can only match a new failure.
		ShadowToast.reset();
		// Switching away and back to tab 2 runs the queued task again.
		take.getTabHost().setCurrentTab(0);
		take.getTabHost().setCurrentTab(2);
		waitUntil("refused", () -> ShadowToast.showedCustomToast("视频上传失败", R.id.toast_message));
		assertEquals(1, VideoUploadManager.getUploadTasks().size());
		assertFalse(VideoUploadManager.getUploadTasks().get(0).isUploading());
	}

	/** Records a clip from the take tab, picks frame `cover` (of 10) as the cover and opens the title screen. */
	private UAiTakeVideoTitleActivity describe(UAiTakeActivity take, int cover) {
		click(take, R.id.navigation_right_iv);
		UAiTakeVideoActivity camera = follow(UAiTakeVideoActivity.class);
		// The camera's preview surface must be ready before recording.
		surfaceReady(camera);
		String clip = record(camera);
		click(camera, R.id.take_btn_right);
		UAiTakeVideoPicActivity pic = follow(UAiTakeVideoPicActivity.class);
		// The cover picker receives the recorded clip's path as its extra.
		assertEquals(clip, pic.getIntent().getStringExtra(UAiTakeVideoPicActivity.ACTION_KEY_VIDEO_PATH));
		Gallery gallery = (Gallery) pic.findViewById(R.id.take_pic_gallery);
		// The picker offers 10 frames from the clip.
		assertEquals(10, gallery.getCount());
		// as on a device: the gallery lays out the new selection first, then tells the screen
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		// The property is cleared in finally so other tests keep Robolectric's default selection
		// behaviour.
		try {
			gallery.setSelection(cover);
			// Idling 100 ms lets the queued selection callback reach the screen.
			shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		} finally {
			System.clearProperty("robolectric.useRealSpinnerSelection");
		}
		assertEquals(cover, gallery.getSelectedItemPosition());
		click(pic, R.id.take_pic_next_btn);
		// Frame `cover` is taken at 900000 × cover in the camera test case's time units: 0 for
		// cover 0 and 900000 for cover 1. The chosen bitmap's first pixel must match the colour
		// `colour` gives for that time.
		assertEquals(colour(900000L * cover), UAiTakeVideoTitleActivity.mPicBitmap.getPixel(0, 0));
		return follow(UAiTakeVideoTitleActivity.class);
	}

	/**
	 * Opens the camera from the take tab and waits for its surface, ready to record.
	 */
	private UAiTakeVideoActivity openCamera() {
		UAiTakeActivity take = (UAiTakeActivity) launch(UAiMainActivity.class).getCurrentActivity();
		click(take, R.id.navigation_right_iv);
		UAiTakeVideoActivity camera = follow(UAiTakeVideoActivity.class);
		surfaceReady(camera);
		return camera;
	}
}
