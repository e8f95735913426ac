/*
 * Drives the screens reached from settings and the day view. Feedback is checked against the
 * backend store's list and the MobclickAgent log tag. The about screen's terms and web link are
 * checked through started intents, the app wall through its list adapter, and the update offer
 * through the dialog text and the download intent. Sending and the version check run
 * asynchronously, so results are polled with `waitUntil` rather than read at once.
 */
package com.zalrilin.alarmclock.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrilin.alarmclock.AppTestCase;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.activity.UAiAboutActivity;
import com.zalrilin.alarmclock.activity.UAiAppSwapActivity;
import com.zalrilin.alarmclock.activity.UAiFeedBackActivity;
import com.zalrilin.alarmclock.activity.UAiRemindActivity;
import com.zalrilin.alarmclock.activity.UAiSettingActivity;
import com.zalrilin.alarmclock.activity.UAiStipulationActivity;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;

/** Feedback, about and terms, the app wall, the version check. */
public class InfoScreensTest extends AppTestCase {

	@Test
	public void feedbackIsSentAndTheScreenClosesButBlankTextIsNotSent() {
		long id = signIn("1900000002");
		UAiSettingActivity settings = launch(UAiSettingActivity.class);
		click(settings, R.id.feedback_item);
		UAiFeedBackActivity feedback = follow(UAiFeedBackActivity.class);
		EditText text = feedback.findViewById(R.id.feedback_et);
		// A text of spaces only must be dropped; the missing analytics event shows that nothing
		// was sent.
		text.setText("  ");
		click(feedback, R.id.navigation_right_tv);
		assertFalse("a blank text is not sent", sentEvents().contains("event:UAiFeedBackActivity:Social_Techfeeback"));
		text.setText("闹钟很好用");
		click(feedback, R.id.navigation_right_tv);
		List<String> received = BackendServer.store().feedback();
		// The send is asynchronous. The server records it as "<member id>: <text>", which the next
		// line matches exactly.
		waitUntil("feedback", () -> !received.isEmpty());
		assertEquals(List.of(id + ": 闹钟很好用"), received);
		assertTrue(sentEvents().contains("event:UAiFeedBackActivity:Social_Techfeeback"));
		waitUntil("toast", () -> "提交成功".equals(toastText()));
		// The screen stays open right after the success toast; it closes only once the main looper
		// has run two seconds of queued work.
		assertFalse(feedback.isFinishing());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void aboutShowsTheTermsAndOpensTheWebLinks() {
		UAiAboutActivity about = launch(UAiAboutActivity.class);
		click(about, R.id.service_btn);
		UAiStipulationActivity terms = follow(UAiStipulationActivity.class);
		assertTrue(((TextView) terms.findViewById(R.id.stipulation_tv)).getText().toString().startsWith("使用条款"));
		// The web button is clicked on the about screen, which still takes clicks after it has
		// started the terms screen.
		click(about, R.id.web_btn);
		Intent web = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.alarmclock-app.example", web.getDataString());
	}

	@Test
	public void appWallListIsFilledByTheAdServiceAndBackCloses() {
		UAiAppSwapActivity wall = launch(UAiAppSwapActivity.class);
		assertNotNull(((ListView) wall.findViewById(R.id.list_app)).getAdapter());
		click(wall, R.id.navigation_left_iv);
		assertTrue(wall.isFinishing());
	}

	@Test
	public void aNewerVersionIsOfferedForDownload() {
		BackendServer.store().latestVersion = "2.10"; // newer than this build's 2.2 only when read as numbers
		// Guide a is marked seen so its intent does not come before the download intent the dialog
		// starts.
		preferences().edit().putBoolean("key_share_freshman_guide_a", true).commit();
		launch(UAiRemindActivity.class);
		waitUntil("update dialog", () -> !dialogMessage().isEmpty());
		// The message text must match exactly, including its trailing newline.
		assertEquals("发现新版本2.10\n", dialogMessage());
		confirmDialog();
		Intent download = shadowOf(app()).getNextStartedActivity();
		assertEquals("http://www.alarmclock-app.example/download/alarmclock-2.10.apk", download.getDataString());
	}

	/** What the analytics stand-in logged; the feedback screen logs its event with each feedback it sends. */
	private static List<String> sentEvents() {
		// Keeps only the message text of each log line, in the order logged.
		return ShadowLog.getLogsForTag("MobclickAgent").stream().map(l -> l.msg).collect(Collectors.toList());
	}
}
