package com.zalrilin.alarmclock.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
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
import com.zalrilin.alarmclock.util.UAiImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.Store;

/** D1-D4: send a reminder to a friend, the received / sent lists, accept, reject and delete. */
public class CloudRemindTest extends AppTestCase {

	private static final long DAY = 24 * 3600_000L;
	private static long nextId = 9000;

	@Test
	public void sendToFriendThenFriendReceivesIt() throws Exception {
		signIn("1900000002");
		selfVideo();
		UAiRemindActivity day = launch(UAiRemindActivity.class);
		UAiRemindEditActivity editor = remindTa(day);
		assertEquals("提醒TA", text(editor, R.id.navigation_bar_title_tv));
		sendFromEditor(day, editor);
		until("yun-remind", () -> BackendServer.store().reminds().stream().anyMatch(x -> x.from == 2));
		Store.Remind sent = BackendServer.store().reminds().stream().filter(x -> x.from == 2).findFirst().get();
		assertEquals(4, sent.to);
		assertEquals("100%", text(day, R.id.video_upload_progress_tv));
		assertEquals(View.GONE, day.findViewById(R.id.video_upload_layout).getVisibility());
		assertNull(CloudRemindManager.getCloudRemind());

		signOut();
		signIn("1900000004");
		ListView list = openList().findViewById(R.id.cloud_remind_list);
		until("received list", () -> list.getAdapter().getCount() == 1);
		assertEquals("无备注内容", text(row(list, 0), R.id.remind_memo_tv));
	}

	@Test
	public void sendFromFriendSpaceUploadsInBackground() throws Exception {
		signIn("1900000002");
		selfVideo();
		Intent intent = new Intent(app(), UAiRemindEditActivity.class).putExtra("intent_action_key_friend_id", 4L)
				.putExtra("intent_action_key_friend_name", "大伟")
				.putExtra(UAiRemindEditActivity.INTENT_KEY_DATE_TIME, System.currentTimeMillis() + DAY);
		UAiRemindEditActivity editor = launch(UAiRemindEditActivity.class, intent);
		click(editor, R.id.navigation_bar_right_btn);
		until("yun-remind", () -> BackendServer.store().reminds().stream().anyMatch(x -> x.from == 2 && x.to == 4));
		assertTrue(UAiRemindActivity.isNeedUpdateUploadCloudRemind);
	}

	@Test
	public void remindTaNeedsSignIn() {
		UAiRemindEditActivity editor = launch(UAiRemindEditActivity.class);
		shadowOf(app()).clearNextStartedActivities();
		click(editor, R.id.navigation_bar_title_tv);
		assertEquals(UAiLoginActivity.class.getName(), shadowOf(editor).getNextStartedActivityForResult().intent
				.getComponent().getClassName());
		shadowOf(editor).receiveResult(new Intent(editor, UAiLoginActivity.class), Activity.RESULT_CANCELED, null);
		// back in "remind myself": the save checks the time (a friend save would say 没有好友)
		click(editor, R.id.navigation_bar_right_btn);
		assertEquals("提醒时间已过时", lastToast());
	}

	@Test
	public void listNeedsSignIn() {
		UAiRemindCloudActivity list = launch(UAiRemindCloudActivity.class);
		assertTrue(list.isFinishing());
		follow(UAiLoginActivity.class);
	}

	@Test
	public void listNeedsNetwork() {
		signIn("1900000002");
		UAiRemindActivity day = launch(UAiRemindActivity.class);
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		shadowOf(app()).clearNextStartedActivities();
		click(day, R.id.remind_cloud_list_btn);
		assertEquals("网络不可用", lastToast());
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void failedUploadIsRetried() throws Exception {
		signIn("1900000002");
		selfVideo();
		UAiRemindActivity day = launch(UAiRemindActivity.class);
		UAiRemindEditActivity editor = remindTa(day);
		BackendServer.stop();
		sendFromEditor(day, editor);
		View retry = day.findViewById(R.id.resend_cloud_btn);
		until("upload failure", () -> retry.getVisibility() == View.VISIBLE);
		assertEquals("好友提醒发送失败，请点击右上角重试", lastToast());

		BackendServer.start();
		signOut();
		signIn("1900000002");
		click(day, R.id.resend_cloud_btn);
		until("yun-remind after retry", () -> BackendServer.store().reminds().stream().anyMatch(x -> x.from == 2));
		assertNull(CloudRemindManager.getCloudRemind());
	}

	@Test
	public void failedUploadIsAbandoned() throws Exception {
		signIn("1900000002");
		selfVideo();
		UAiRemindActivity day = launch(UAiRemindActivity.class);
		UAiRemindEditActivity editor = remindTa(day);
		BackendServer.stop();
		sendFromEditor(day, editor);
		until("upload failure", () -> day.findViewById(R.id.close_send_cloud_btn).getVisibility() == View.VISIBLE);
		click(day, R.id.close_send_cloud_btn);
		assertNull(CloudRemindManager.getCloudRemind());
		assertEquals(View.GONE, day.findViewById(R.id.video_upload_layout).getVisibility());
		assertEquals(View.GONE, day.findViewById(R.id.resend_cloud_btn).getVisibility());
	}

	@Test
	public void receivedAndSentListsAndBadge() {
		signIn("1900000002");
		remind(2, 4, 3, "周末爬山");
		UAiRemindActivity day = launch(UAiRemindActivity.class);
		TextView badge = day.findViewById(R.id.remind_cloud_unread_count);
		until("badge", () -> badge.getVisibility() == View.VISIBLE);
		assertEquals("1", badge.getText().toString());

		click(day, R.id.remind_cloud_list_btn);
		UAiRemindCloudActivity cloud = follow(UAiRemindCloudActivity.class);
		ListView list = cloud.findViewById(R.id.cloud_remind_list);
		until("received", () -> list.getAdapter().getCount() == 1);
		assertEquals("记得喂猫", text(row(list, 0), R.id.remind_memo_tv));
		click(cloud, R.id.friend_remind_btn);
		until("sent", () -> list.getAdapter().getCount() == 1 && text(row(list, 0), R.id.remind_memo_tv)
				.equals("周末爬山"));
		assertEquals("对方未响应", text(row(list, 0), R.id.remind_accept_progress_or_title));
	}

	@Test
	public void acceptDownloadsAndAddsALocalReminder() {
		signIn("1900000002");
		UAiRemindActivity day = launch(UAiRemindActivity.class);
		UAiRemindCloudActivity cloud = openList(day);
		ListView list = cloud.findViewById(R.id.cloud_remind_list);
		until("received", () -> list.getAdapter().getCount() == 1);
		tap(row(list, 0).findViewById(R.id.remind_cloud_accept_or_reject_iv));
		until("accepted", () -> BackendServer.store().reminds().get(0).accept == 1);
		until("row gone", () -> list.getAdapter().getCount() == 0);
		assertTrue(UAiRemindActivity.isNeedUpdateUnReadCloudRemind);

		RemindEntity local = UAiRemindDao.findAllReminds(BackendServer.store().reminds().get(0).remindTime).stream()
				.filter(r -> "记得喂猫".equals(r.getNote())).findFirst().get();
		assertEquals("404324", local.getUaiId());
		AssistantVideoEntity video = UAiAssistantVideoDao.getVideo(local.getVideoId());
		assertTrue(new File(video.getFullVideoPath("404324")).length() > 0);
		assertTrue(new File(video.getFullPicPath("404324")).length() > 0);
		assertEquals("小美", UAiAssistantDao.getAssistantByUaiId("404324").getName());

		cloud.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(day).receiveResult(cloud.getIntent(), Activity.RESULT_OK, shadowOf(cloud).getResultIntent());
		assertTrue(UAiBaseActivity.mRemindList.stream().anyMatch(r -> "记得喂猫".equals(r.getNote())));
	}

	@Test
	public void batchAcceptTakesEveryRemindInTime() {
		signIn("1900000002");
		remind(4, 2, 8, "起床啦");
		remind(3, 2, 7, "午休");
		Store.Remind late = remind(6, 2, 12, "过期了");
		late.remindTime -= 2 * DAY;
		UAiRemindCloudActivity cloud = openList();
		ListView list = cloud.findViewById(R.id.cloud_remind_list);
		until("received", () -> list.getAdapter().getCount() == 4);
		assertEquals("已过期", text(row(list, 0), R.id.remind_accept_progress_or_title));
		click(cloud, R.id.batch_receive_btn);
		until("in time accepted", () -> BackendServer.store().reminds().stream().allMatch(x -> x == late
				|| x.accept == 1));
		for (String note : new String[] { "记得喂猫", "起床啦", "午休" }) {
			assertTrue(note, UAiRemindDao.findAllReminds(System.currentTimeMillis() + DAY).stream()
					.anyMatch(r -> note.equals(r.getNote())));
		}
		assertEquals(0, late.accept);
	}

	@Test
	public void rejectOne() {
		signIn("1900000002");
		ListView list = openList().findViewById(R.id.cloud_remind_list);
		until("received", () -> list.getAdapter().getCount() == 1);
		swipeLeft(row(list, 0).findViewById(R.id.remind_opt_layout));
		tap(row(list, 0).findViewById(R.id.remind_delete_iv));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		until("rejected", () -> BackendServer.store().reminds().get(0).accept == 2);
		until("row gone", () -> list.getAdapter().getCount() == 0);
		assertEquals("拒绝云提醒成功", lastToast());
	}

	@Test
	public void deleteOneSentThenAllSent() {
		signIn("1900000002");
		Store.Remind first = remind(2, 3, 3, "一");
		remind(2, 4, 3, "二");
		remind(2, 3, 4, "三");
		remind(2, 4, 4, "四");
		UAiRemindCloudActivity cloud = openList();
		ListView list = cloud.findViewById(R.id.cloud_remind_list);
		until("received", () -> list.getAdapter().getCount() == 1);
		click(cloud, R.id.friend_remind_btn);
		until("sent", () -> list.getAdapter().getCount() == 4);
		swipeLeft(row(list, 3).findViewById(R.id.remind_opt_layout));
		tap(row(list, 3).findViewById(R.id.remind_delete_iv));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		until("one deleted", () -> first.fromDeleted);
		until("row gone", () -> list.getAdapter().getCount() == 3);

		click(cloud, R.id.batch_delete_btn);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		until("all deleted", () -> BackendServer.store().reminds().stream().allMatch(x -> x.from != 2
				|| x.fromDeleted));
		until("list empty", () -> list.getAdapter().getCount() == 0);
		assertFalse(BackendServer.store().reminds().get(0).toDeleted);
	}

	// ------------------------------------------------------------------ helpers

	/** waitUntil with the main looper's clock running: the list polls downloads every 200 ms. */
	private static void until(String what, java.util.function.BooleanSupplier done) {
		waitUntil(what, () -> {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			return done.getAsBoolean();
		});
	}

	/** Picks tomorrow on the day view's calendar, then opens the editor from its add button. */
	private static UAiRemindEditActivity openEditorTomorrow(UAiRemindActivity day) {
		click(day, R.id.remind_year_month_day);
		Intent calendar = shadowOf(day).getNextStartedActivityForResult().intent;
		shadowOf(day).receiveResult(calendar, Activity.RESULT_OK, new Intent().putExtra("intent_key_date_time",
				System.currentTimeMillis() + DAY));
		shadowOf(app()).clearNextStartedActivities();
		click(day, R.id.remind_add_btn);
		return follow(UAiRemindEditActivity.class);
	}

	/** The editor switched to "remind TA" by its title, once the mutual friends are in. */
	private static UAiRemindEditActivity remindTa(UAiRemindActivity day) {
		UAiRemindEditActivity editor = openEditorTomorrow(day);
		click(editor, R.id.navigation_bar_title_tv);
		until("mutual friends", () -> text(editor, R.id.assistant_name).equals("大伟"));
		return editor;
	}

	/** Saves in "remind TA" mode and hands the result back to the day view, which starts the upload. */
	private static void sendFromEditor(UAiRemindActivity day, UAiRemindEditActivity editor) {
		click(editor, R.id.navigation_bar_right_btn);
		assertTrue(editor.isFinishing());
		shadowOf(day).receiveResult(editor.getIntent(), Activity.RESULT_OK, shadowOf(editor).getResultIntent());
	}

	/** The day view's list button, signed in. */
	private static UAiRemindCloudActivity openList() {
		return openList(launch(UAiRemindActivity.class));
	}

	private static UAiRemindCloudActivity openList(UAiRemindActivity day) {
		shadowOf(app()).clearNextStartedActivities();
		click(day, R.id.remind_cloud_list_btn);
		return follow(UAiRemindCloudActivity.class);
	}

	/** What the settings screen's log out leaves: no token, no user, no cookies. */
	private static void signOut() {
		app().getSharedPreferences("uai_remind_sns_share_file", Context.MODE_PRIVATE).edit()
				.putString("key_share_uai_token", "").putLong("key_share_user_id", 0L).commit();
		UAiApplication.mUaiToken = "";
		UAiApplication.mUserId = 0;
		UAiCache.mCurrentMember = null;
		UAiCache.mCookieStore = null;
	}

	/** A video of my own library (assistant 0, files under assistant_me), as recording leaves it. */
	private static void selfVideo() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "zalrilin/sns/assistant_me/video");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, "self_1.mp4"))) {
			out.write(new byte[4096]);
		}
		UAiImageUtil.saveImageFile(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), new File(dir, "self_1.png")
				.getPath());
		AssistantVideoEntity video = new AssistantVideoEntity();
		video.setAssistantId(0L);
		video.setVideoPath("self_1.mp4");
		video.setThumbnailPath("self_1.png");
		UAiAssistantVideoDao.saveVideo(video);
	}

	/** A reminder in the backend from one member to another, for tomorrow. */
	private static Store.Remind remind(long from, long to, long video, String content) {
		Store.Remind x = new Store.Remind();
		x.id = nextId++;
		x.from = from;
		x.to = to;
		x.video = video;
		x.content = content;
		x.remindTime = System.currentTimeMillis() + DAY;
		x.time = System.currentTimeMillis();
		BackendServer.store().reminds().add(x);
		return x;
	}

	private static View row(ListView list, int position) {
		shadowOf(list).populateItems();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String lastToast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_message)).getText()
				.toString();
	}

	/** The rows answer touches, not clicks: a press and a release at the same place. */
	private static void tap(View view) {
		touch(view, MotionEvent.ACTION_DOWN, 20);
		touch(view, MotionEvent.ACTION_UP, 20);
		ShadowLooper.idleMainLooper();
	}

	private static void swipeLeft(View view) {
		touch(view, MotionEvent.ACTION_DOWN, 200);
		touch(view, MotionEvent.ACTION_MOVE, 100);
		touch(view, MotionEvent.ACTION_UP, 100);
		ShadowLooper.idleMainLooper();
	}

	private static void touch(View view, int action, float x) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, 10, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
