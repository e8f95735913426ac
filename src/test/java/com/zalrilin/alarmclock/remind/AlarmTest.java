/*
 * Robolectric tests of reminders, with Reminds.prepare run before each test. Starting the app, or
 * sending the update broadcast, schedules the alarm of the earliest reminder, and the alarm's
 * saved intent opens the video player. goOff reads that intent and gives the shadow media player a
 * one-second clip for its path. It then builds the player by hand. The tests check the reminder's
 * new time, the history rows kept as read (state 1) or missed (state 0), the keyguard lock and the
 * ongoing notification.
 */
package com.zalrilin.alarmclock.remind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.zalrilin.alarmclock.AppTestCase;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.activity.UAiMainActivity;
import com.zalrilin.alarmclock.activity.UAiVideoPlayerActivity;
import com.zalrilin.alarmclock.database.dao.UAiRemindDao;
import com.zalrilin.alarmclock.database.dao.UAiRemindHistoryDao;
import com.zalrilin.alarmclock.entity.RemindHistoryEntity;
import com.zalrilin.alarmclock.service.UAiService;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The receiver sets the alarm of the earliest reminder and starts the service; the player it
 * opens moves the reminder on and records it read or missed. The ongoing notification.
 */
public class AlarmTest extends AppTestCase {

	private final AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
	private final NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);

	@Before
	public void setUp() throws Exception {
		Reminds.prepare();
	}

	@Test
	public void appStartSetsTheEarliestAlarmStartsTheServiceAndShowsTheNextReminder() {
		Reminds.add(2, Reminds.day(2, 8, 0), "晨跑");
		// The one-off at 9:00 on day 1 is added second but comes before the daily 8:00 on day 2,
		// so it must own the alarm.
		long first = Reminds.add(0, Reminds.day(1, 9, 0), "开会");
		launch(UAiMainActivity.class);
		waitUntil("alarm", () -> shadowOf(alarms).peekNextScheduledAlarm() != null);

		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		assertEquals(Reminds.day(1, 9, 0).getTimeInMillis(), alarm.getTriggerAtMs());
		// The alarm's pending intent must open the player with that reminder's id.
		Intent fire = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(UAiVideoPlayerActivity.class.getName(), fire.getComponent().getClassName());
		assertEquals(first, fire.getLongExtra("intent_key_remind_id", 0));
		assertEquals(UAiService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

		// Notification 101010 is the ongoing one with the next reminder's memo, read by inflating
		// its remote view.
		Notification shown = shadowOf(notifications).getNotification(101010);
		assertNotNull(shown);
		assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals("开会", ((TextView) shown.contentView.apply(app(), null).findViewById(R.id.remind_memo_tv)).getText().toString());
	}

	@Test
	public void dailyReminderThatWentOffMovesToTheNextDayAndIsLoggedRead() {
		long id = Reminds.add(2, Reminds.day(1, 9, 0), "吃药");
		UAiVideoPlayerActivity player = goOff().get();
		// Going off moves a daily reminder from day 1 to day 2 at the same time, and the alarm
		// follows it.
		assertEquals(Reminds.day(2, 9, 0).getTimeInMillis(), (long) UAiRemindDao.getRemind(id).getRemindTime());
		assertEquals(Reminds.day(2, 9, 0).getTimeInMillis(), shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs());

		click(player, R.id.remind_log);
		assertTrue(player.isFinishing());
		// The log button closes the player and keeps one read row holding the time the reminder
		// went off, not the new time.
		List<RemindHistoryEntity> read = UAiRemindHistoryDao.findHistoryByState(1);
		assertEquals(1, read.size());
		assertEquals(id, (long) read.get(0).getRemindId());
		assertEquals(Reminds.day(1, 9, 0).getTimeInMillis(), (long) read.get(0).getRemindTime());
	}

	@Test
	public void aReminderOnALockedPhoneLocksItAgainWhenClosed() {
		Reminds.add(2, Reminds.day(1, 9, 0), "吃药");
		KeyguardManager keyguard = (KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE);
		// Restricted input mode makes the phone look locked. The player must turn the keyguard off
		// while shown and back on once destroyed.
		shadowOf(keyguard).setinRestrictedInputMode(true);
		KeyguardManager.KeyguardLock lock = keyguard.newKeyguardLock("test");
		ActivityController<UAiVideoPlayerActivity> player = goOff();
		assertFalse(shadowOf(lock).isEnabled());
		click(player.get(), R.id.remind_log);
		player.pause().stop().destroy();
		assertTrue(shadowOf(lock).isEnabled());
	}

	@Test
	public void oneOffReminderPlayedFiveTimesUnwatchedIsDeletedAndRecordedMissed() {
		long id = Reminds.add(0, Reminds.day(1, 9, 0), "开会");
		UAiVideoPlayerActivity player = goOff().get();
		// A one-off reminder is deleted as soon as it goes off, and its ongoing notification goes
		// with it.
		assertNull(UAiRemindDao.getRemind(id));
		assertNull(shadowOf(notifications).getNotification(101010));

		SurfaceHolder holder = ((SurfaceView) player.findViewById(R.id.uai_video_surface_view)).getHolder();
		// The surface callbacks are called by hand so the player starts its video.
		for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) player.findViewById(R.id.uai_video_surface_view)).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// With the one-second clip, the player is still open after 4 seconds and closed by 6, and
		// that close leaves one missed row with the memo.
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertTrue(!player.isFinishing());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(player.isFinishing());
		List<RemindHistoryEntity> missed = UAiRemindHistoryDao.findHistoryByState(0);
		assertEquals(1, missed.size());
		assertEquals("开会", missed.get(0).getContent());
	}

	/** The alarm that the receiver set goes off: its intent opens the player (the video lasts a second). */
	private ActivityController<UAiVideoPlayerActivity> goOff() {
		app().sendBroadcast(new Intent("android.intent.action.UAI_REMIND_UPDATE"));
		waitUntil("alarm", () -> shadowOf(alarms).peekNextScheduledAlarm() != null);
		Intent fire = shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent();
		String video = fire.getStringExtra("intent_key_video_path");
		// The shadow media player needs media info for a data source; here the clip lasts 1000 ms.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(1000, 0));
		ActivityController<UAiVideoPlayerActivity> player = Robolectric.buildActivity(UAiVideoPlayerActivity.class, fire).setup();
		ShadowLooper.idleMainLooper();
		return player;
	}
}
