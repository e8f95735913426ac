package com.zalrilin.alarmclock.campaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrilin.alarmclock.AppTestCase;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.activity.UAiActivityDetailActivity;
import com.zalrilin.alarmclock.activity.UAiActivityListActivity;
import com.zalrilin.alarmclock.activity.UAiTakeVideoActivity;
import com.zalrilin.alarmclock.activity.UAiTakeVideoPicActivity;
import com.zalrilin.alarmclock.activity.UAiTakeVideoTitleActivity;
import com.zalrilin.alarmclock.helper.VideoUploadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;
import backend.Store;

/** J1-J3: the campaign list, a campaign's members and videos, joining with a recorded video. */
@Config(shadows = CampaignTest.Decoder.class)
public class CampaignTest extends AppTestCase {

	/** The device's decoder: any recorded file is a 5 s clip of grey frames. */
	@Implements(MediaMetadataRetriever.class)
	public static class Decoder extends ShadowMediaMetadataRetriever {
		private String path;

		@Override
		@Implementation
		protected void setDataSource(String path) {
			this.path = path;
		}

		@Override
		@Implementation
		protected String extractMetadata(int key) {
			return key == MediaMetadataRetriever.METADATA_KEY_DURATION && new File(path).exists() ? "5000" : null;
		}

		@Override
		@Implementation
		protected Bitmap getFrameAtTime(long timeUs, int option) {
			Bitmap frame = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
			frame.eraseColor(0xff808080);
			return new File(path).exists() ? frame : null;
		}
	}

	@After
	public void clearQueue() {
		VideoUploadManager.getActivityUploadTasks().clear();
		UAiTakeVideoTitleActivity.mPicBitmap = null;
		ShadowCamera.clearCameraInfo();
		ShadowCamcorderProfile.reset();
	}

	@Test
	public void campaignListOpensDetailWithMembersAndVideos() {
		UAiActivityListActivity campaigns = launch(UAiActivityListActivity.class);
		ListView list = campaigns.findViewById(R.id.list);
		waitUntil("two campaigns", () -> rows(list) == 2);
		UAiActivityDetailActivity detail = open(list).get();
		assertEquals("拍一段早安视频叫醒大家", text(detail, R.id.intro_tv));
		assertEquals("前三名获得520A币", text(detail, R.id.reward_tv));
		ListView videos = detail.findViewById(R.id.list);
		waitUntil("its two videos", () -> rows(videos) == 2);
		waitUntil("its two members", () -> members(detail).getChildCount() == 2);
	}

	@Test
	public void joinWithARecordedVideoThenNotTwice() {
		signIn("1900000004");
		UAiActivityListActivity campaigns = launch(UAiActivityListActivity.class);
		ListView list = campaigns.findViewById(R.id.list);
		waitUntil("two campaigns", () -> rows(list) == 2);
		ActivityController<UAiActivityDetailActivity> controller = open(list);
		UAiActivityDetailActivity detail = controller.get();
		ListView videos = detail.findViewById(R.id.list);
		waitUntil("its two videos", () -> rows(videos) == 2);

		click(detail, R.id.activity_take_tv);
		UAiTakeVideoActivity camera = follow(UAiTakeVideoActivity.class);
		record(camera);
		click(camera, R.id.take_btn_right);
		UAiTakeVideoPicActivity pic = follow(UAiTakeVideoPicActivity.class);
		click(pic, R.id.take_pic_next_btn);
		UAiTakeVideoTitleActivity title = follow(UAiTakeVideoTitleActivity.class);
		((EditText) title.findViewById(R.id.video_title_et)).setText("大伟的早安");
		click(title, R.id.navigation_right_tv);
		assertEquals(1, VideoUploadManager.getActivityUploadTasks().size());

		controller.pause().resume();
		waitUntil("joined", () -> "已参加".equals(text(detail, R.id.activity_take_tv)));
		Store.Video joined = BackendServer.store().videosOf(4).stream().max((a, b) -> Long.compare(a.id, b.id)).get();
		assertEquals("大伟的早安", joined.memo);
		assertEquals(1, joined.actionId);
		waitUntil("the new video and member", () -> rows(videos) == 3 && members(detail).getChildCount() == 3);

		shadowOf(app()).clearNextStartedActivities();
		click(detail, R.id.activity_take_tv);
		assertEquals("你已经参加过此活动了", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_message))
				.getText().toString());
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	/** Opens the running campaign (the list shows the newest first). */
	private static ActivityController<UAiActivityDetailActivity> open(ListView list) {
		list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list).findViewById(R.id.activity_pic).performClick();
		Intent next = shadowOf(app()).getNextStartedActivity();
		assertEquals(UAiActivityDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("晒出你的早安视频", next.getStringExtra(UAiActivityDetailActivity.KEY_ACTIVITY_NAME));
		ActivityController<UAiActivityDetailActivity> controller = Robolectric.buildActivity(UAiActivityDetailActivity.class,
				next).setup();
		waitUntil("the campaign", () -> text(controller.get(), R.id.intro_tv).length() > 0);
		return controller;
	}

	/** The front camera films a clip: start, the recorder writes its file, stop. */
	private static void record(UAiTakeVideoActivity camera) {
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(camera.findViewById(
				R.id.take_video_view))).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		click(camera, R.id.take_btn_center);
		ShadowMediaRecorder recorder = shadowOf((MediaRecorder) ReflectionHelpers.getField(camera, "record"));
		try (FileOutputStream out = new FileOutputStream(recorder.getOutputPath())) {
			out.write("ftyp-morning-clip".getBytes());
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		click(camera, R.id.take_btn_center);
	}

	@org.junit.Before
	public void setUpCamera() {
		for (int id = 0; id < 2; id++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
			ShadowCamera.addCameraInfo(id, info);
			ShadowCamcorderProfile.addProfile(id, CamcorderProfile.QUALITY_480P, ShadowCamcorderProfile.createProfile(9,
					CamcorderProfile.QUALITY_480P, 2, 2, 2000000, 30, 720, 480, 3, 96000, 48000, 1));
		}
	}

	private static LinearLayout members(UAiActivityDetailActivity detail) {
		return detail.findViewById(R.id.user_list_layout_ly);
	}

	private static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
