package com.zalrilin.alarmclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;
import android.view.View;

import com.zalrilin.alarmclock.activity.UAiTakeVideoActivity;
import com.zalrilin.alarmclock.activity.UAiTakeVideoTitleActivity;
import com.zalrilin.alarmclock.helper.VideoUploadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;
import backend.Store;

/**
 * The device for recording: a back and a front camera with a 480p profile, a recorder whose camera
 * "films" CLIP, a decoder that reads 9 s of solid frames from any existing file, and a player that
 * plays any file. Clears the upload queues after each test.
 */
@Config(shadows = CameraTestCase.DecodingRetriever.class)
public abstract class CameraTestCase extends AppTestCase {

	/** What the recorder "films": these bytes land in its output file. */
	protected static final byte[] CLIP = "ftyp-clip-of-user-2".getBytes(StandardCharsets.UTF_8);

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

	protected static int colour(long timeUs) {
		return 0xff000000 | (int) (timeUs / 900000) * 0x1a1a1a;
	}

	@Before
	public void setUpCamera() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(9000, 0));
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
		VideoUploadManager.getActivityUploadTasks().clear();
		UAiTakeVideoTitleActivity.mPicBitmap = null;
		ShadowCamera.clearCameraInfo();
		ShadowCamcorderProfile.reset();
	}

	/** The preview surface comes up, as on a device once the screen shows. */
	protected static void surfaceReady(UAiTakeVideoActivity camera) {
		surfaceReady(camera.findViewById(R.id.take_video_view));
		assertTrue(((ShadowCamera) Shadow.extract(ReflectionHelpers.getField(camera, "mCamera"))).isPreviewing());
	}

	protected static void surfaceReady(View surfaceView) {
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(surfaceView))
				.getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
	}

	/** Starts and stops a recording; the camera writes CLIP into the recorder's output file. */
	protected static String record(UAiTakeVideoActivity camera) {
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

	/** The video of this member that the server got last. */
	protected static Store.Video newestVideoOf(long memberId) {
		List<Store.Video> videos = BackendServer.store().videosOf(memberId);
		return videos.stream().max((a, b) -> Long.compare(a.id, b.id)).get();
	}
}
