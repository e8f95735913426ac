/*
 * Tests campaigns: the list of two, a campaign's detail with its intro, reward, videos and
 * members, and joining it. Joining goes through the camera screen, the picture step and the title
 * step, using either a fresh recording or a clip picked from the video library. A submitted title
 * must queue one campaign upload. After the detail screen pauses and resumes, it must show the
 * joined state, the new video on the server and one more video and member. A second join must only
 * show a toast and start nothing. open builds the detail screen from the intent the list starts,
 * so the test drives it through its own controller.
 */
package com.zalrilin.alarmclock.campaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zalrilin.alarmclock.CameraTestCase;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.activity.UAiActivityDetailActivity;
import com.zalrilin.alarmclock.activity.UAiActivityListActivity;
import com.zalrilin.alarmclock.activity.UAiTakeVideoActivity;
import com.zalrilin.alarmclock.activity.UAiTakeVideoPicActivity;
import com.zalrilin.alarmclock.activity.UAiTakeVideoTitleActivity;
import com.zalrilin.alarmclock.activity.UAiVideoListActivity;
import com.zalrilin.alarmclock.helper.VideoUploadManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import backend.Store;

/** The campaign list, a campaign's members and videos, joining with a recorded video or a library clip. */
public class CampaignTest extends CameraTestCase {

	@Test
	public void campaignListOpensDetailWithMembersAndVideos() {
		UAiActivityListActivity campaigns = launch(UAiActivityListActivity.class);
		ListView list = campaigns.findViewById(R.id.list);
		waitUntil("two campaigns", () -> itemCount(list) == 2);
		// open returns the controller; get gives the detail screen it built.
		UAiActivityDetailActivity detail = open(list).get();
		assertEquals("拍一段早安视频叫醒大家", text(detail, R.id.intro_tv));
		assertEquals("前三名获得520A币", text(detail, R.id.reward_tv));
		ListView videos = detail.findViewById(R.id.list);
		waitUntil("its two videos", () -> itemCount(videos) == 2);
		waitUntil("its two members", () -> members(detail).getChildCount() == 2);
	}

	@Test
	public void joinWithARecordedVideoThenNotTwice() {
		signIn("1900000004");
		UAiActivityListActivity campaigns = launch(UAiActivityListActivity.class);
		ListView list = campaigns.findViewById(R.id.list);
		waitUntil("two campaigns", () -> itemCount(list) == 2);
		ActivityController<UAiActivityDetailActivity> controller = open(list);
		UAiActivityDetailActivity detail = controller.get();
		ListView videos = detail.findViewById(R.id.list);
		waitUntil("its two videos", () -> itemCount(videos) == 2);

		click(detail, R.id.activity_take_tv);
		UAiTakeVideoActivity camera = follow(UAiTakeVideoActivity.class);
		// The camera surface is reported ready before recording, because record and the right
		// button act on that camera.
		surfaceReady(camera);
		record(camera);
		// After a recording, the right button goes on to the picture step.
		click(camera, R.id.take_btn_right);
		UAiTakeVideoPicActivity pic = follow(UAiTakeVideoPicActivity.class);
		click(pic, R.id.take_pic_next_btn);
		UAiTakeVideoTitleActivity title = follow(UAiTakeVideoTitleActivity.class);
		((EditText) title.findViewById(R.id.video_title_et)).setText("大伟的早安");
		click(title, R.id.navigation_right_tv);
		// Submitting the title must queue exactly one campaign upload task.
		assertEquals(1, VideoUploadManager.getActivityUploadTasks().size());

		// The test relies on the pause and resume, as when the detail screen returns to the front,
		// to have it reload and show the joined state.
		controller.pause().resume();
		waitUntil("joined", () -> "已参加".equals(text(detail, R.id.activity_take_tv)));
		// The newest server video of user 4 must carry the typed title and campaign id 1.
		Store.Video joined = newestVideoOf(4);
		assertEquals("大伟的早安", joined.memo);
		assertEquals(1, joined.actionId);
		waitUntil("the new video and member", () -> itemCount(videos) == 3 && members(detail).getChildCount() == 3);

		// Earlier starts are cleared, so the null check below sees only what the second tap
		// starts.
		shadowOf(app()).clearNextStartedActivities();
		click(detail, R.id.activity_take_tv);
		assertEquals("你已经参加过此活动了", toastText());
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void joinWithAClipFromMyLibrary() {
		// The clip kept here gives the library grid a first cell to pick.
		keepMyVideo("b");
		signIn("1900000004");
		UAiActivityListActivity campaigns = launch(UAiActivityListActivity.class);
		ListView list = campaigns.findViewById(R.id.list);
		waitUntil("two campaigns", () -> itemCount(list) == 2);
		click(open(list).get(), R.id.activity_take_tv);
		UAiTakeVideoActivity camera = follow(UAiTakeVideoActivity.class);
		surfaceReady(camera);
		// With nothing recorded, the right button opens the video library instead of the picture
		// step.
		click(camera, R.id.take_btn_right);
		UAiVideoListActivity library = follow(UAiVideoListActivity.class);
		((GridView) library.findViewById(R.id.video_grid_view)).getChildAt(0).findViewById(R.id.video_adapter_item_photo_iv)
				.performClick();
		// The library's pick goes back to the camera, which then moves on to the picture step.
		returnResult(camera, library);
		click(follow(UAiTakeVideoPicActivity.class), R.id.take_pic_next_btn);
		UAiTakeVideoTitleActivity title = follow(UAiTakeVideoTitleActivity.class);
		((EditText) title.findViewById(R.id.video_title_et)).setText("大伟的早安");
		click(title, R.id.navigation_right_tv);
		assertEquals(1, VideoUploadManager.getActivityUploadTasks().size());
	}

	/** Opens the running campaign (the list shows the newest first). */
	private static ActivityController<UAiActivityDetailActivity> open(ListView list) {
		// The second data row, at header count plus one, is built through the adapter and its
		// picture is tapped. The started intent must carry the campaign's name.
		list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list).findViewById(R.id.activity_pic).performClick();
		Intent next = nextStartedActivity(UAiActivityDetailActivity.class);
		assertEquals("晒出你的早安视频", next.getStringExtra(UAiActivityDetailActivity.KEY_ACTIVITY_NAME));
		// setup takes the detail screen through create, start and resume, so it runs as a screen
		// that has been opened.
		ActivityController<UAiActivityDetailActivity> controller = Robolectric.buildActivity(UAiActivityDetailActivity.class,
				next).setup();
		// The detail is ready once its intro text is no longer empty.
		waitUntil("the campaign", () -> text(controller.get(), R.id.intro_tv).length() > 0);
		return controller;
	}

	private static LinearLayout members(UAiActivityDetailActivity detail) {
		// Each child of this layout stands for one member, so its child count is the number of
		// members.
		return detail.findViewById(R.id.user_list_layout_ly);
	}
}
