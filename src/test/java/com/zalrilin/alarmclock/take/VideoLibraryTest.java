/*
 * Exercises the user's own video library grid, reached both from the camera screen and on its own,
 * and the float player it opens. Each test first puts a clip into the library with keepMyVideo;
 * the assertions then find that clip as a database row and as a file under dir(). Screens are
 * followed one to the next as each starts the following activity, and results are handed back with
 * returnResult before the receiving screen moves on. When the library is opened directly, its
 * first grid cell is a record cell, so video cells start at index 1.
 */
package com.zalrilin.alarmclock.take;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.os.Environment;
import android.widget.GridView;

import com.zalrilin.alarmclock.CameraTestCase;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.activity.UAiMainActivity;
import com.zalrilin.alarmclock.activity.UAiTakeActivity;
import com.zalrilin.alarmclock.activity.UAiTakeVideoActivity;
import com.zalrilin.alarmclock.activity.UAiTakeVideoPicActivity;
import com.zalrilin.alarmclock.activity.UAiVideoFloatPlayerActivity;
import com.zalrilin.alarmclock.activity.UAiVideoListActivity;
import com.zalrilin.alarmclock.database.dao.UAiAssistantVideoDao;
import com.zalrilin.alarmclock.entity.AssistantVideoEntity;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** My video library (pick, delete, the record cell) and the float player. */
public class VideoLibraryTest extends CameraTestCase {

	@Test
	public void pickALibraryVideoFromTheCameraScreen() {
		long clip = keepMyVideo("b");
		signIn("1900000002");
		UAiTakeActivity take = (UAiTakeActivity) launch(UAiMainActivity.class).getCurrentActivity();
		click(take, R.id.navigation_right_iv);
		UAiTakeVideoActivity camera = follow(UAiTakeVideoActivity.class);
		surfaceReady(camera);
		// With nothing recorded, this button opens the library; after a recording it leads to the
		// cover screen instead, as the second test shows.
		click(camera, R.id.take_btn_right);
		UAiVideoListActivity library = follow(UAiVideoListActivity.class);
		GridView grid = (GridView) library.findViewById(R.id.video_grid_view);
		// Opened from the camera, the grid holds just the one video and no record cell.
		assertEquals(1, grid.getChildCount());
		grid.getChildAt(0).findViewById(R.id.video_adapter_item_photo_iv).performClick();
		assertTrue(library.isFinishing());

		// The camera starts the cover screen only once it gets the library's result, and the extra
		// checked below carries the picked clip's id.
		returnResult(camera, library);
		UAiTakeVideoPicActivity cover = follow(UAiTakeVideoPicActivity.class);
		assertEquals(clip, cover.getIntent().getLongExtra(UAiTakeVideoPicActivity.ACTION_KEY_VIDEO_ID, 0));
		assertFalse(cover.isFinishing());
	}

	@Test
	public void deleteAVideoAndRecordANewOneFromTheRecordCell() {
		long first = keepMyVideo("a");
		// Built through a controller rather than launch, so the test can pause and resume the
		// screen later to make the grid reload.
		ActivityController<UAiVideoListActivity> screen = Robolectric.buildActivity(UAiVideoListActivity.class).setup();
		UAiVideoListActivity library = screen.get();
		GridView grid = (GridView) library.findViewById(R.id.video_grid_view);
		// the record cell, then the video
		assertEquals(2, grid.getChildCount());

		// The delete icon is tapped between two clicks of this button, which turn the delete mode
		// on and then off again.
		click(library, R.id.navigation_right_tv);
		grid.getChildAt(1).findViewById(R.id.video_adapter_item_delete_iv).performClick();
		assertEquals("删除视频成功", toastText());
		// A delete removes both the database row and the clip file under dir().
		assertNull(UAiAssistantVideoDao.getVideo(first));
		assertFalse(new File(dir(), "a.mp4").exists());
		click(library, R.id.navigation_right_tv);

		// Cell 0, the record cell, opens the camera.
		grid.getChildAt(0).findViewById(R.id.video_adapter_item_photo_iv).performClick();
		UAiTakeVideoActivity camera = follow(UAiTakeVideoActivity.class);
		surfaceReady(camera);
		String clip = record(camera);
		click(camera, R.id.take_btn_right);
		UAiTakeVideoPicActivity cover = follow(UAiTakeVideoPicActivity.class);
		click(cover, R.id.take_pic_next_btn);
		assertEquals("已保存视频", toastText());

		// After the pause and resume the grid counts the record cell plus the newly saved clip,
		// which gives the 2 checked below.
		screen.pause().resume();
		List<AssistantVideoEntity> mine = UAiAssistantVideoDao.findVideoByAssistant(0L);
		assertEquals(1, mine.size());
		assertEquals(clip, mine.get(0).getFullVideoPath("me"));
		assertEquals(2, grid.getAdapter().getCount());
	}

	@Test
	public void floatPlayerLoopsALibraryVideoAndClosesOnATapOutside() {
		keepMyVideo("a");
		UAiVideoListActivity library = launch(UAiVideoListActivity.class);
		GridView grid = (GridView) library.findViewById(R.id.video_grid_view);
		// Cell 1 is the library video, because cell 0 is the record cell.
		grid.getChildAt(1).findViewById(R.id.video_adapter_item_play_iv).performClick();
		UAiVideoFloatPlayerActivity player = follow(UAiVideoFloatPlayerActivity.class);
		assertEquals(new File(dir(), "a.mp4").getPath(), player.getIntent().getStringExtra(
				UAiVideoFloatPlayerActivity.INTENT_KEY_VIDEO_PATH));
		surfaceReady(player.findViewById(R.id.uai_video_surface_view));
		// The player's MediaPlayer is private, so it is read by reflection to check playback and
		// looping.
		MediaPlayer media = ReflectionHelpers.getField(player, "mPlayer");
		waitUntil("playing", media::isPlaying);
		assertTrue(media.isLooping());

		// A tap on the surface's parent view closes the player.
		click(player, R.id.uai_video_surface_parent_view);
		assertTrue(player.isFinishing());
	}

	/**
	 * The library folder in external storage where keepMyVideo's clips land, each named after its
	 * argument plus .mp4.
	 */
	private static File dir() {
		return new File(Environment.getExternalStorageDirectory(), "zalrilin/sns/assistant_me/video");
	}
}
