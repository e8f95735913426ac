/*
 * Drives the reminder screens under Robolectric against the in-process BackendServer, then reads
 * the backend Store to see what the app did. For sending, a member signs in and sends a reminder
 * to a friend from the day view or from a friend's space, and the tests check the upload, its
 * retry or its abandonment. For the received and sent lists, Store.Remind rows are seeded through
 * remind() before the list opens, then accepted, rejected or deleted by touches on the rows. The
 * helpers chain the screens in order: openEditorTomorrow feeds a calendar result into the day
 * view, remindTa switches the editor to friend mode, and sendFromEditor hands the editor's result
 * back to the day view.
 */
package com.zalrilin.alarmclock.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrilin.alarmclock.AppTestCase;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.activity.UAiBaseActivity;
import com.zalrilin.alarmclock.activity.UAiLoginActivity;
import com.zalrilin.alarmclock.activity.UAiRemindActivity;
import com.zalrilin.alarmclock.activity.UAiRemindCloudActivity;
import com.zalrilin.alarmclock.activity.UAiRemindEditActivity;
import com.zalrilin.alarmclock.application.UAiApplication;
import com.zalrilin.alarmclock.common.UAiCache;
import com.zalrilin.alarmclock.database.dao.UAiAssistantDao;
import com.zalrilin.alarmclock.database.dao.UAiAssistantVideoDao;
import com.zalrilin.alarmclock.database.dao.UAiRemindDao;
import com.zalrilin.alarmclock.entity.AssistantVideoEntity;
import com.zalrilin.alarmclock.entity.RemindEntity;
import com.zalrilin.alarmclock.helper.CloudRemindManager;

import java.io.File;

import org.junit.Test;

import backend.BackendServer;
import backend.Store;

/** Send a reminder to a friend, the received / sent lists, accept, reject and delete. */
public class CloudRemindTest extends AppTestCase {

	/**
	 * One day in milliseconds, 24 * 3,600,000 = 86,400,000. remind() adds it so seeded reminders
	 * fall tomorrow, and batchAcceptTakesEveryRemindInTime subtracts two of it to make one
	 * reminder already past.
	 */
	private static final long DAY = 24 * 3600_000L;
	/**
	 * Ids for seeded reminders, taken and bumped by remind(); it is static and nothing here resets
	 * it, so ids keep growing from 9000 across the tests in one JVM.
	 */
	private static long nextId = 9000;

	@Test
	public void sendToAFriendFromTheDayView() throws Exception {
		// Signing in with this number makes the app act as member 2, as the from == 2 filters
		// below show.
		signIn("1900000002");
		keepMyVideo("self_1");
		UAiRemindActivity day = launch(UAiRemindActivity.class);
		UAiRemindEditActivity editor = remindTa(day);
		// remindTa clicked the title and waited for the friend 大伟 before returning, so the editor
		// is already in remind TA mode.
		assertEquals("提醒TA", text(editor, R.id.navigation_bar_title_tv));
		sendFromEditor(day, editor);
		// The upload finishes after the click returns, so the test waits until the Store holds any
		// reminder from member 2.
		waitUntilTicking("yun-remind", () -> BackendServer.store().reminds().stream().anyMatch(x -> x.from == 2));
		Store.Remind sent = BackendServer.store().reminds().stream().filter(x -> x.from == 2).findFirst().get();
		// Member 4 is 大伟, the friend remindTa waited for.
		assertEquals(4, sent.to);
		// No note was typed, so the content is the placeholder 无备注内容.
		assertEquals("无备注内容", sent.content);
		assertEquals("100%", text(day, R.id.video_upload_progress_tv));
		// After a successful upload the progress layout is hidden, though its text stays at 100%.
		assertEquals(View.GONE, day.findViewById(R.id.video_upload_layout).getVisibility());
		// A non-null cloud reminder here is what the failure tests keep for retrying; success must
		// leave none.
		assertNull(CloudRemindManager.getCloudRemind());
	}

	@Test
	public void sendFromFriendSpaceUploadsInBackground() throws Exception {
		signIn("1900000002");
		keepMyVideo("self_1");
		// The date extra is one day ahead so the save passes the time check that
		// remindTaNeedsSignIn shows failing.
		Intent intent = friendIntent(4, "大伟").putExtra(UAiRemindEditActivity.INTENT_KEY_DATE_TIME,
				System.currentTimeMillis() + DAY);
		UAiRemindEditActivity editor = launch(UAiRemindEditActivity.class, intent);
		click(editor, R.id.navigation_bar_right_btn);
		// No day view is running, so only the Store and the static flag below show that the upload
		// happened.
		waitUntilTicking("yun-remind", () -> BackendServer.store().reminds().stream().anyMatch(x -> x.from == 2 && x.to == 4));
		// The background upload sets this static flag on UAiRemindActivity.
		assertTrue(UAiRemindActivity.isNeedUpdateUploadCloudRemind);
	}

	@Test
	public void remindTaNeedsSignIn() {
		// Launched without signIn, so the title tap that would switch to friend mode starts the
		// login screen for a result.
		UAiRemindEditActivity editor = launch(UAiRemindEditActivity.class);
		shadowOf(app()).clearNextStartedActivities();
		click(editor, R.id.navigation_bar_title_tv);
		assertEquals(UAiLoginActivity.class.getName(), shadowOf(editor).getNextStartedActivityForResult().intent
				.getComponent().getClassName());
		// Cancelling the login leaves the editor in its remind-myself mode.
		shadowOf(editor).receiveResult(new Intent(editor, UAiLoginActivity.class), Activity.RESULT_CANCELED, null);
		// back in "remind myself": the save checks the time (a friend save would say 没有好友)
		click(editor, R.id.navigation_bar_right_btn);
		assertEquals("提醒时间已过时", toastText());
	}

	@Test
	public void listNeedsSignIn() {
		UAiRemindCloudActivity list = launch(UAiRemindCloudActivity.class);
		// With no signed-in user the cloud list finishes itself as soon as it is launched and
		// starts the login screen, which follow then picks up.
		assertTrue(list.isFinishing());
		follow(UAiLoginActivity.class);
	}

	@Test
	public void listNeedsNetwork() {
		signIn("1900000002");
		UAiRemindActivity day = launch(UAiRemindActivity.class);
		// Clearing the active network in the ConnectivityManager shadow makes the app see no
		// connection.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		shadowOf(app()).clearNextStartedActivities();
		click(day, R.id.remind_cloud_list_btn);
		assertEquals("网络不可用", toastText());
		// The list button only shows 网络不可用 and starts nothing.
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	/** User 2 sends a reminder to a friend while the server is down; the day view keeps it to retry. */
	private UAiRemindActivity sendWithTheServerDown() {
		signIn("1900000002");
		keepMyVideo("self_1");
		UAiRemindActivity day = launch(UAiRemindActivity.class);
		UAiRemindEditActivity editor = remindTa(day);
		// The server stops only after remindTa has loaded the mutual friends, so it is the upload
		// alone that fails.
		BackendServer.stop();
		sendFromEditor(day, editor);
		return day;
	}

	@Test
	public void failedUploadIsRetried() throws Exception {
		UAiRemindActivity day = sendWithTheServerDown();
		View retry = day.findViewById(R.id.resend_cloud_btn);
		// A failed upload shows the resend button in the day view, and the toast points the user
		// to it.
		waitUntilTicking("upload failure", () -> retry.getVisibility() == View.VISIBLE);
		assertEquals("好友提醒发送失败，请点击右上角重试", toastText());

		BackendServer.start();
		// signOut clears the token, user id and cookies, and the following signIn sets them again
		// for the restarted server.
		signOut();
		signIn("1900000002");
		click(day, R.id.resend_cloud_btn);
		waitUntilTicking("yun-remind after retry", () -> BackendServer.store().reminds().stream().anyMatch(x -> x.from == 2));
		// A successful retry clears the reminder that was kept for retrying.
		assertNull(CloudRemindManager.getCloudRemind());
	}

	@Test
	public void failedUploadIsAbandoned() throws Exception {
		UAiRemindActivity day = sendWithTheServerDown();
		// The close button appears together with the resend button once the upload has failed.
		waitUntilTicking("upload failure", () -> day.findViewById(R.id.close_send_cloud_btn).getVisibility() == View.VISIBLE);
		click(day, R.id.close_send_cloud_btn);
		// Closing drops the kept reminder and hides both the progress layout and the resend
		// button, so nothing is left to retry.
		assertNull(CloudRemindManager.getCloudRemind());
		assertEquals(View.GONE, day.findViewById(R.id.video_upload_layout).getVisibility());
		assertEquals(View.GONE, day.findViewById(R.id.resend_cloud_btn).getVisibility());
	}

	@Test
	public void receivedAndSentListsAndBadge() {
		signIn("1900000002");
		// A reminder sent by member 2 to member 4 with video 3. It belongs to the sent list, while
		// the received reminder 记得喂猫 is in the Store before anything is seeded.
		remind(2, 4, 3, "周末爬山");
		UAiRemindActivity day = launch(UAiRemindActivity.class);
		TextView badge = day.findViewById(R.id.remind_cloud_unread_count);
		waitUntilTicking("badge", () -> badge.getVisibility() == View.VISIBLE);
		// The badge counts only received reminders, so the seeded sent one does not raise it above
		// 1.
		assertEquals("1", badge.getText().toString());

		click(day, R.id.remind_cloud_list_btn);
		UAiRemindCloudActivity cloud = follow(UAiRemindCloudActivity.class);
		ListView list = cloud.findViewById(R.id.cloud_remind_list);
		// The list opens on the received tab.
		waitUntilTicking("received", () -> list.getAdapter().getCount() == 1);
		assertEquals("记得喂猫", text(shownRow(list, 0), R.id.remind_memo_tv));
		click(cloud, R.id.friend_remind_btn);
		// friend_remind_btn switches the same ListView to sent reminders. The wait also checks the
		// row's text, because both tabs hold exactly one row.
		waitUntilTicking("sent", () -> list.getAdapter().getCount() == 1 && text(shownRow(list, 0), R.id.remind_memo_tv)
				.equals("周末爬山"));
		// Member 4 has neither accepted nor rejected, so the status reads 对方未响应.
		assertEquals("对方未响应", text(shownRow(list, 0), R.id.remind_accept_progress_or_title));
	}

	@Test
	public void acceptDownloadsAndAddsALocalReminder() {
		signIn("1900000002");
		// my own clips take local rows 4-6; 小美's clip is server video 6
		for (String name : new String[] { "mine_a", "mine_b", "mine_c" }) {
			// Each kept clip takes a local video row, so 小美's downloaded clip cannot reuse the
			// server's video number as its local id.
			keepMyVideo(name);
		}
		UAiRemindActivity day = launch(UAiRemindActivity.class);
		UAiRemindCloudActivity cloud = openList(day);
		ListView list = cloud.findViewById(R.id.cloud_remind_list);
		waitUntilTicking("received", () -> list.getAdapter().getCount() == 1);
		// The received reminder 记得喂猫 is index 0 in the Store, which is why get(0) is checked
		// below.
		touch(shownRow(list, 0).findViewById(R.id.remind_cloud_accept_or_reject_iv), 20, 20);
		// The backend marks an acceptance with accept 1 (rejectOne shows 2 for a rejection); once
		// accepted, the row leaves the received list.
		waitUntilTicking("accepted", () -> BackendServer.store().reminds().get(0).accept == 1);
		waitUntilTicking("row gone", () -> list.getAdapter().getCount() == 0);
		assertTrue(UAiRemindActivity.isNeedUpdateUnReadCloudRemind);

		// Finds the new local reminder by its note among the reminders on the accepted reminder's
		// own date.
		RemindEntity local = UAiRemindDao.findAllReminds(BackendServer.store().reminds().get(0).remindTime).stream()
				.filter(r -> "记得喂猫".equals(r.getNote())).findFirst().get();
		// The assistant looked up by this uai id is named 小美, as the last assertion checks, and
		// the video and picture files are stored under that same id.
		assertEquals("404324", local.getUaiId());
		AssistantVideoEntity video = UAiAssistantVideoDao.getVideo(local.getVideoId());
		// The clip is kept as video_6.mp4 and tied to the reminder's assistant, and both of its
		// files must be non-empty on disk.
		assertEquals("video_6.mp4", video.getVideoPath());
		assertEquals(local.getAssistantId(), video.getAssistantId());
		assertTrue(new File(video.getFullVideoPath("404324")).length() > 0);
		assertTrue(new File(video.getFullPicPath("404324")).length() > 0);
		assertEquals("小美", UAiAssistantDao.getAssistantByUaiId("404324").getName());

		// Back on the list returns its result to the day view, whose static mRemindList then holds
		// the accepted reminder.
		cloud.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		returnResult(day, cloud);
		assertTrue(UAiBaseActivity.mRemindList.stream().anyMatch(r -> "记得喂猫".equals(r.getNote())));
	}

	@Test
	public void batchAcceptTakesEveryRemindInTime() {
		signIn("1900000002");
		// Three more reminders received by member 2; with 记得喂猫 the received list has four.
		remind(4, 2, 8, "起床啦");
		remind(3, 2, 7, "午休");
		Store.Remind late = remind(6, 2, 12, "过期了");
		// remindTime becomes now + DAY - 2 * DAY = now - DAY, one day in the past.
		late.remindTime -= 2 * DAY;
		UAiRemindCloudActivity cloud = openList();
		ListView list = cloud.findViewById(R.id.cloud_remind_list);
		waitUntilTicking("received", () -> list.getAdapter().getCount() == 4);
		// The expired reminder is the first row, labelled 已过期.
		assertEquals("已过期", text(shownRow(list, 0), R.id.remind_accept_progress_or_title));
		click(cloud, R.id.batch_receive_btn);
		// Batch receive must accept every reminder except the late one; the wait passes once all
		// the others have accept 1.
		waitUntilTicking("in time accepted", () -> BackendServer.store().reminds().stream().allMatch(x -> x == late
				|| x.accept == 1));
		// Each in-time reminder, 记得喂猫 included, must now exist as a local reminder.
		for (String note : new String[] { "记得喂猫", "起床啦", "午休" }) {
			assertTrue(note, UAiRemindDao.findAllReminds(System.currentTimeMillis() + DAY).stream()
					.anyMatch(r -> note.equals(r.getNote())));
		}
		// The expired reminder stays unanswered, with accept 0.
		assertEquals(0, late.accept);
	}

	@Test
	public void rejectOne() {
		signIn("1900000002");
		ListView list = openList().findViewById(R.id.cloud_remind_list);
		waitUntilTicking("received", () -> list.getAdapter().getCount() == 1);
		// The delete icon is pressed only after a touch on the row's option area, and a
		// confirmation dialog follows.
		touch(shownRow(list, 0).findViewById(R.id.remind_opt_layout), 200, 100);
		touch(shownRow(list, 0).findViewById(R.id.remind_delete_iv), 20, 20);
		confirmDialog();
		// For a received reminder, delete means reject, which the backend records as accept 2.
		waitUntilTicking("rejected", () -> BackendServer.store().reminds().get(0).accept == 2);
		waitUntilTicking("row gone", () -> list.getAdapter().getCount() == 0);
		assertEquals("拒绝云提醒成功", toastText());
	}

	@Test
	public void deleteOneSentThenAllSent() {
		signIn("1900000002");
		// Four reminders from member 2; first is kept to check its fromDeleted flag.
		Store.Remind first = remind(2, 3, 3, "一");
		remind(2, 4, 3, "二");
		remind(2, 3, 4, "三");
		remind(2, 4, 4, "四");
		UAiRemindCloudActivity cloud = openList();
		ListView list = cloud.findViewById(R.id.cloud_remind_list);
		// The received tab still shows only 记得喂猫.
		waitUntilTicking("received", () -> list.getAdapter().getCount() == 1);
		click(cloud, R.id.friend_remind_btn);
		waitUntilTicking("sent", () -> list.getAdapter().getCount() == 4);
		// Row 3 is the first-seeded reminder, so the sent list shows the seeded reminders in
		// reverse order.
		touch(shownRow(list, 3).findViewById(R.id.remind_opt_layout), 200, 100);
		touch(shownRow(list, 3).findViewById(R.id.remind_delete_iv), 20, 20);
		confirmDialog();
		// Deleting a sent reminder only sets the sender-side flag; the reminder stays in the
		// Store.
		waitUntilTicking("one deleted", () -> first.fromDeleted);
		waitUntilTicking("row gone", () -> list.getAdapter().getCount() == 3);

		click(cloud, R.id.batch_delete_btn);
		confirmDialog();
		// Batch delete on the sent tab must set fromDeleted on every reminder from member 2.
		waitUntilTicking("all deleted", () -> BackendServer.store().reminds().stream().allMatch(x -> x.from != 2
				|| x.fromDeleted));
		waitUntilTicking("list empty", () -> list.getAdapter().getCount() == 0);
		// get(0) is 记得喂猫, received by member 2; the sent-side batch delete leaves its
		// receiver-side flag toDeleted alone.
		assertFalse(BackendServer.store().reminds().get(0).toDeleted);
	}

	// ------------------------------------------------------------------ helpers

	/** Picks tomorrow on the day view's calendar, then opens the editor from its add button. */
	private static UAiRemindEditActivity openEditorTomorrow(UAiRemindActivity day) {
		click(day, R.id.remind_year_month_day);
		// The date button starts a calendar for a result; answering with intent_key_date_time one
		// day ahead sets the day view to tomorrow.
		Intent calendar = shadowOf(day).getNextStartedActivityForResult().intent;
		shadowOf(day).receiveResult(calendar, Activity.RESULT_OK, new Intent().putExtra("intent_key_date_time",
				System.currentTimeMillis() + DAY));
		// Cleared so that follow picks up the editor and not the calendar.
		shadowOf(app()).clearNextStartedActivities();
		click(day, R.id.remind_add_btn);
		return follow(UAiRemindEditActivity.class);
	}

	/** The editor switched to "remind TA" by its title, once the mutual friends are in. */
	private static UAiRemindEditActivity remindTa(UAiRemindActivity day) {
		UAiRemindEditActivity editor = openEditorTomorrow(day);
		click(editor, R.id.navigation_bar_title_tv);
		// In friend mode the editor fills the assistant name once the mutual friends have loaded,
		// here with 大伟.
		waitUntilTicking("mutual friends", () -> text(editor, R.id.assistant_name).equals("大伟"));
		return editor;
	}

	/** Saves in "remind TA" mode and hands the result back to the day view, which starts the upload. */
	private static void sendFromEditor(UAiRemindActivity day, UAiRemindEditActivity editor) {
		click(editor, R.id.navigation_bar_right_btn);
		// The save must finish the editor, or no result would reach the day view.
		assertTrue(editor.isFinishing());
		returnResult(day, editor);
	}

	/** The day view's list button, signed in. */
	private static UAiRemindCloudActivity openList() {
		return openList(launch(UAiRemindActivity.class));
	}

	private static UAiRemindCloudActivity openList(UAiRemindActivity day) {
		// Cleared so that follow finds the cloud list and not an earlier screen.
		shadowOf(app()).clearNextStartedActivities();
		click(day, R.id.remind_cloud_list_btn);
		return follow(UAiRemindCloudActivity.class);
	}

	/** What the settings screen's log out leaves: no token, no user, no cookies. */
	private static void signOut() {
		// The token and user id are blanked both in shared preferences and in the static fields,
		// so either source reads as signed out.
		preferences().edit().putString("key_share_uai_token", "").putLong("key_share_user_id", 0L).commit();
		UAiApplication.mUaiToken = "";
		UAiApplication.mUserId = 0;
		UAiCache.mCurrentMember = null;
		UAiCache.mCookieStore = null;
	}

	/** A reminder in the backend from one member to another, for tomorrow. */
	private static Store.Remind remind(long from, long to, long video, String content) {
		Store.Remind x = new Store.Remind();
		x.id = nextId++;
		x.from = from;
		x.to = to;
		x.video = video;
		x.content = content;
		// Due one day ahead; time is the sending moment, now.
		x.remindTime = System.currentTimeMillis() + DAY;
		x.time = System.currentTimeMillis();
		// Added straight to the live Store list, so the app sees it on its next request.
		BackendServer.store().reminds().add(x);
		return x;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
