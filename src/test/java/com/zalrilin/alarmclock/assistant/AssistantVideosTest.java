/*
 * Tests the screen that lists one assistant's server videos, which is reached from my space by
 * tapping the single assistant row. Before each test two server videos are kept and a user is
 * signed in. The tests then play one video, save one, have a save refused by the database, delete
 * one in edit mode and select one without deleting it. After each test the download task list is
 * cleared so that no task carries over into the next test.
 */
package com.zalrilin.alarmclock.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrilin.alarmclock.AppTestCase;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.activity.UAiAssistantVideosActivity;
import com.zalrilin.alarmclock.activity.UAiMySpaceActivity;
import com.zalrilin.alarmclock.activity.UAiVideoFloatPlayerActivity;
import com.zalrilin.alarmclock.database.UAiDBHelper;
import com.zalrilin.alarmclock.database.dao.UAiAssistantVideoDao;
import com.zalrilin.alarmclock.helper.AssistantVideoDownloadManager;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;

/** The server videos of one of my assistants (大伟, videos 8 and 9): list, play, save, delete. */
public class AssistantVideosTest extends AppTestCase {

	/**
	 * Id returned by signIn, used to read back which videos the server still keeps.
	 */
	private long me;

	@Before
	public void keepTwoVideosOfDawei() {
		// Both videos are kept before the sign-in, so the screen lists exactly two of them, and
		// open waits for that.
		BackendServer.store().keep(2, 8);
		BackendServer.store().keep(2, 9);
		me = signIn("1900000002");
	}

	@Test
	public void playDownloadsFirstAndSaveKeepsTheVideoOnThePhone() {
		// clips of my own fill the phone's rows up to 9, the number of the server video saved below
		while (keepMyVideo("clip") < 9) {
		}
		GridView grid = open();
		// Play on cell 0 must download before the player starts, so the wait runs the clock, and
		// the path extra must name a file that already exists.
		cell(grid, 0, R.id.video_adapter_item_play_iv).performClick();
		waitUntilTicking("player", () -> shadowOf(app()).peekNextStartedActivity() != null);
		Intent player = nextStartedActivity(UAiVideoFloatPlayerActivity.class);
		assertTrue(new File(player.getStringExtra("intent_key_video_path")).exists());

		// Save on cell 1 must store a row under assistant 4 with file name video_9.mp4, and the
		// reopened screen must hide that cell's save button.
		cell(grid, 1, R.id.video_adapter_item_down_iv).performClick();
		waitUntilTicking("saved", () -> "助理已保存".equals(toastText()));
		assertEquals("video_9.mp4", UAiAssistantVideoDao.findVideoByAssistant(4L).get(0).getVideoPath());
		assertEquals(View.GONE, cell(open(), 1, R.id.video_adapter_item_down_iv).getVisibility());
	}

	@Test
	public void aRowThePhoneRefusesIsNotToldAsSaved() {
		// the database refuses every new video row, as with a full disk
		UAiDBHelper.getInstance().openDatabase().execSQL(
				"create trigger full_disk before insert on uai_assistant_video begin select raise(abort, 'full'); end");
		cell(open(), 1, R.id.video_adapter_item_down_iv).performClick();
		waitUntilTicking("the failure", () -> String.valueOf(toastText()).contains("失败"));
	}

	@Test
	public void editModeDeletesAVideo() {
		// The grid's context is the videos screen, so the screen is taken from the view that open
		// returns.
		UAiAssistantVideosActivity screen = (UAiAssistantVideosActivity) open().getContext();
		GridView grid = (GridView) screen.findViewById(R.id.video_grid_view);
		// The right bar item turns on edit mode. Deleting cell 0 must leave one cell, with only
		// video 9 still kept on the server for assistant 4.
		click(screen, R.id.navigation_right_tv);
		cell(grid, 0, R.id.video_adapter_item_delete_iv).performClick();
		waitUntil("deleted", () -> grid.getCount() == 1);
		assertEquals(Arrays.asList(9L), BackendServer.store().kept(me, 4));
	}

	@Test
	public void tappingAPictureOnlySelectsIt() {
		UAiAssistantVideosActivity screen = (UAiAssistantVideosActivity) open().getContext();
		GridView grid = (GridView) screen.findViewById(R.id.video_grid_view);
		// After two taps on the right bar item, tapping a picture must show its select mark and
		// leave both 8 and 9 kept on the server.
		click(screen, R.id.navigation_right_tv);
		click(screen, R.id.navigation_right_tv);
		cell(grid, 0, R.id.video_adapter_item_photo_iv).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, cell(grid, 0, R.id.video_adapter_item_select_iv).getVisibility());
		assertEquals(Arrays.asList(8L, 9L), BackendServer.store().kept(me, 4));
	}

	/** My space, assistant tab, 大伟: his videos screen with both videos laid out. */
	private static GridView open() {
		UAiMySpaceActivity space = launch(UAiMySpaceActivity.class);
		ListView list = (ListView) space.findViewById(R.id.video_list_view);
		waitUntil("my assistant", () -> itemCount(list) == 1);
		// Data rows come after any header views, so position getHeaderViewsCount() builds the
		// first assistant row through the adapter.
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("大伟", ((TextView) row.findViewById(R.id.assistant_adapter_item_name_tv)).getText().toString());
		row.findViewById(R.id.assistant_adapter_item_layout).performClick();
		UAiAssistantVideosActivity screen = follow(UAiAssistantVideosActivity.class);
		GridView grid = (GridView) screen.findViewById(R.id.video_grid_view);
		// getChildCount counts laid-out cells, so this wait also makes sure the cells that cell()
		// reads exist.
		waitUntil("two videos", () -> grid.getChildCount() == 2);
		return grid;
	}

	/**
	 * getChildAt takes an index among the laid-out cells, not an adapter position. The two are the
	 * same here because both videos are on screen from the top.
	 */
	private static View cell(GridView grid, int position, int id) {
		return grid.getChildAt(position).findViewById(id);
	}

	@After
	public void dropDownloadTasks() {
		// The task list is reached through the class, so its tasks would outlive the test without
		// this clear.
		AssistantVideoDownloadManager.getDownloadTasks().clear();
	}
}
