/*
 * Covers the operation screen that feed rows open for deleting and sharing. The operation helper
 * taps a row's button, captures the intent the feed tried to start, checks its operation type and
 * returns it; each test then launches the screen with that intent itself, and one intent can be
 * reused for several launches. Results are read from toasts, the clipboard and the backend store.
 * When a delete finishes, its result is handed back to the tab host and the main screen is
 * resumed, so the feed drops the deleted video.
 */
package com.zalrilin.alarmclock.take;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.zalrilin.alarmclock.AppTestCase;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.activity.UAiMainActivity;
import com.zalrilin.alarmclock.activity.UAiTakeActivity;
import com.zalrilin.alarmclock.activity.UAiTakeListActivity;
import com.zalrilin.alarmclock.activity.UAiVideoOperationActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;

/** Delete my video or my share from the follow feed; share a video to Sina, WeChat, my log, the clipboard. */
public class VideoOperationTest extends AppTestCase {

	@Test
	public void deleteMyVideoFromTheFollowFeed() {
		signIn("1900000004");
		// Built through a controller so the main screen can be paused and resumed around the
		// operation.
		ActivityController<UAiMainActivity> main = Robolectric.buildActivity(UAiMainActivity.class).setup();
		UAiTakeActivity take = (UAiTakeActivity) main.get().getCurrentActivity();
		UAiTakeListActivity feed = feed(take, 0);
		// Tab 0's top row is video 9, which is the video deleted below.
		assertEquals(9L, (long) TakeFeedTest.videoIds(feed).get(0));
		Intent request = operation(feed, 0, R.id.space_more_iv, "delete_video");
		main.pause(); // the operation screen covers the main screen
		UAiVideoOperationActivity screen = launch(UAiVideoOperationActivity.class, request);
		click(screen, R.id.video_opt_a);
		confirmDialog();
		waitUntil("deleted", screen::isFinishing);
		assertEquals("删除成功", toastText());
		// User 4 keeps one video after the delete.
		assertEquals(1, BackendServer.store().videosOf(4).size());

		returnResult(take, screen);
		main.resume(); // back on the tab, the feed drops the deleted video
		// With video 9 gone, video 8 is now at the top of the feed.
		assertEquals(8L, (long) TakeFeedTest.videoIds(feed).get(0));
	}

	@Test
	public void deleteMyShareFromTheFollowFeed() {
		signIn("1900000003");
		UAiTakeListActivity feed = feed((UAiTakeActivity) launch(UAiMainActivity.class).getCurrentActivity(), 0);
		UAiVideoOperationActivity screen = launch(UAiVideoOperationActivity.class, operation(feed, 0, R.id.space_more_iv,
				"delete_log"));
		click(screen, R.id.video_opt_a);
		confirmDialog();
		waitUntil("deleted", screen::isFinishing);
		// Deleting a share removes only the A7:3 entry from user 3's log; video 3 itself stays
		// among user 2's videos, as the next line checks.
		assertFalse(BackendServer.store().logs(3).contains("A7:3"));
		assertEquals(1, BackendServer.store().videosOf(2).stream().filter(v -> v.id == 3).count());
	}

	@Test
	public void shareToTheClipboardMyLogSinaAndWeChat() {
		signIn("1900000004");
		// The first row of tab 2 gives the share request; its video id, 12, shows up in the copied
		// link and in the log entry below.
		Intent request = operation(feed((UAiTakeActivity) launch(UAiMainActivity.class).getCurrentActivity(), 2), 0,
				R.id.space_share_icon, "share_video");

		UAiVideoOperationActivity screen = launch(UAiVideoOperationActivity.class, request);
		click(screen, R.id.video_share_copy);
		waitUntil("copied", screen::isFinishing);
		ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("http://www.alarmclock-app.example/video/12", clipboard.getText().toString());

		screen = launch(UAiVideoOperationActivity.class, request);
		click(screen, R.id.video_share_zalrilin);
		waitUntil("shared to my log", screen::isFinishing);
		assertEquals("为老王增加1点人气值", toastText());
		assertTrue(BackendServer.store().logs(4).contains("A7:12"));

		UAiVideoOperationActivity sina = launch(UAiVideoOperationActivity.class, request);
		click(sina, R.id.video_share_sina);
		waitUntil("shared to Sina", () -> "分享完成".equals(toastText()));
		// The Sina screen finishes only some time after the done toast, so the main looper is
		// moved on by a second before the check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(sina.isFinishing());

		UAiVideoOperationActivity weChat = launch(UAiVideoOperationActivity.class, request);
		click(weChat, R.id.video_share_wx);
		// the WeChat stand-in is a device without the WeChat app
		waitUntil("WeChat checked", () -> "请先安装微信客户端".equals(toastText()));
		// Checks the share count stored for the first video of user 6 after all four attempts.
		assertEquals(4, BackendServer.store().videosOf(6).get(0).shares);
	}

	private static UAiTakeListActivity feed(UAiTakeActivity take, int tab) {
		// Switching tabs makes that tab's list activity current; its rows load asynchronously, so
		// the helper waits until at least one video id shows.
		take.getTabHost().setCurrentTab(tab);
		UAiTakeListActivity feed = (UAiTakeListActivity) take.getCurrentActivity();
		waitUntil("feed", () -> !TakeFeedTest.videoIds(feed).isEmpty());
		return feed;
	}

	/** Taps a button of a feed row and returns the operation screen it asked for. */
	private static Intent operation(UAiTakeListActivity feed, int row, int button, String type) {
		TakeFeedTest.row(feed, row).findViewById(button).performClick();
		// The feed's start request is captured rather than run, so the caller decides when to
		// launch the operation screen.
		Intent next = nextStartedActivity(UAiVideoOperationActivity.class);
		assertEquals(type, next.getStringExtra("intent_action_key_opt_type"));
		return next;
	}
}
