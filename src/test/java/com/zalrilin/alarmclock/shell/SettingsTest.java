/*
 * Covers the settings screen from sign-in to log out. It checks that the member reloads into
 * `UAiCache` and that a privacy toggle reaches the server store. It also checks that clearing the
 * cache removes member folders on external storage, that each item starts its screen, that a
 * signed-out or expired session opens login, and that log out resets the `UAiApplication`,
 * `UAiCache` and preference state. `slideOn` drags a setting's switch across the width of its "on"
 * bitmap to flip it as a touch would.
 */
package com.zalrilin.alarmclock.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zalrilin.alarmclock.AppTestCase;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.activity.UAiAboutActivity;
import com.zalrilin.alarmclock.activity.UAiAppSwapActivity;
import com.zalrilin.alarmclock.activity.UAiBlackListActivity;
import com.zalrilin.alarmclock.activity.UAiFeedBackActivity;
import com.zalrilin.alarmclock.activity.UAiLoginActivity;
import com.zalrilin.alarmclock.activity.UAiMainActivity;
import com.zalrilin.alarmclock.activity.UAiMySpaceActivity;
import com.zalrilin.alarmclock.activity.UAiRechargeActivity;
import com.zalrilin.alarmclock.activity.UAiSettingActivity;
import com.zalrilin.alarmclock.application.UAiApplication;
import com.zalrilin.alarmclock.common.UAiCache;
import com.zalrilin.alarmclock.entity.MemberEntity;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import backend.BackendServer;

/** Settings and log out. */
public class SettingsTest extends AppTestCase {

	@Test
	public void settingsLoadTheMemberAndAToggleIsSavedOnTheServer() {
		signIn("1900000002");
		UAiMySpaceActivity me = launch(UAiMySpaceActivity.class);
		// The reference is kept so a reload can be detected by identity: settings stores a new
		// member object in the cache.
		MemberEntity signedIn = UAiCache.mCurrentMember; // the sign-in's copy, without the privacy settings
		click(me, R.id.navigation_right_iv);
		UAiSettingActivity settings = follow(UAiSettingActivity.class);
		// This compares references (!=), not equals, so only a fresh object counts.
		waitUntil("member info", () -> UAiCache.mCurrentMember != signedIn);
		assertEquals("300", settingValue(settings, R.id.uai_money_item));
		assertTrue(UAiCache.mCurrentMember.isAllowMessage());

		slideOn(settings, R.id.reject_private_message_item); // checked = reject = IsAllowMessage 0
		waitUntil("modify-user-set", () -> !UAiCache.mCurrentMember.isAllowMessage());
		// The server's record for user 2 must now hold 0, matching the cached member.
		assertEquals(0, BackendServer.store().user(2).allowMessage);
		assertEquals("设置成功", toastText());
	}

	@Test
	public void clearCacheDeletesMemberFoldersAndReportsFreedMegabytes() throws Exception {
		signIn("1900000002");
		// A 2,500,000-byte file is reported as 2M. That is a whole megabyte count rounded down,
		// whether a megabyte is 1,000,000 bytes (2.5) or 1,048,576 bytes (about 2.38).
		File sns = new File(Environment.getExternalStorageDirectory(), "zalrilin/sns");
		File member = new File(sns, "member_3/photo.png");
		member.getParentFile().mkdirs();
		try (RandomAccessFile f = new RandomAccessFile(member, "rw")) {
			// setLength gives the file its size without writing any content.
			f.setLength(2500000);
		}
		// An assistant folder next to the member folder must survive, so only member folders are
		// cleared.
		File kept = new File(sns, "assistant_1/photo.png");
		kept.getParentFile().mkdirs();
		kept.createNewFile();
		UAiSettingActivity settings = launch(UAiSettingActivity.class);
		click(settings, R.id.clear_cache_item);
		assertEquals("共释放2M空间", toastText());
		assertFalse(member.exists());
		assertTrue(kept.exists());
	}

	@Test
	public void itemsOpenTheirScreens() {
		signIn("1900000002");
		UAiSettingActivity settings = launch(UAiSettingActivity.class);
		// Each pair is an item id and the screen it must open. `nextStartedActivity` takes each
		// intent off the queue in turn, so every click is checked against its own start.
		Object[][] items = { { R.id.uai_money_item, UAiRechargeActivity.class }, { R.id.black_name_item,
				UAiBlackListActivity.class }, { R.id.recommend_uai_item, UAiAppSwapActivity.class }, {
				R.id.feedback_item, UAiFeedBackActivity.class }, { R.id.about_item, UAiAboutActivity.class } };
		for (Object[] item : items) {
			click(settings, (Integer) item[0]);
			nextStartedActivity((Class<? extends Activity>) item[1]);
		}
		// Rating opens the store page through an ACTION_VIEW intent on a market URI.
		click(settings, R.id.grade_uai_item);
		Intent rate = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.zalrilin.alarmclock", rate.getDataString());
	}

	@Test
	public void signedOutOpensLoginAndGivingUpGoesToTheRemindTab() {
		UAiSettingActivity settings = launch(UAiSettingActivity.class);
		// This queue also holds plain starts, which carry request code -1. The loop skips them to
		// reach the login started for a result.
		ShadowActivity.IntentForResult login = shadowOf(settings).getNextStartedActivityForResult();
		while (login.requestCode == -1) {
			login = shadowOf(settings).getNextStartedActivityForResult(); // the 101 reply's plain start
		}
		assertEquals(UAiLoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// Cancelling login must send the user to the main screen on tab 2 and close settings.
		shadowOf(settings).callOnActivityResult(login.requestCode, Activity.RESULT_CANCELED, null);
		Intent main = nextStartedActivity(UAiMainActivity.class);
		assertEquals(2, main.getIntExtra("intent_action_key_main_tab_index", -1));
		assertTrue(settings.isFinishing());
	}

	@Test
	public void aSignInTheServerNoLongerKnowsOpensLogin() {
		// A stored user id with a token the server rejects stands for a session it no longer
		// knows. The reply comes asynchronously, so the login start is polled for.
		preferences().edit().putLong("key_share_user_id", 2).putString("key_share_uai_token", "expired").commit();
		launch(UAiSettingActivity.class);
		waitUntil("status 101", () -> shadowOf(app()).peekNextStartedActivity() != null);
		follow(UAiLoginActivity.class);
	}

	@Test
	public void logoutSignsOutAndTheNextScreenAsksForLogin() {
		long id = signIn("1900000002");
		UAiSettingActivity settings = launch(UAiSettingActivity.class);
		click(settings, R.id.logout_btn);
		confirmDialog();
		// Log out completes after a server call, so the screen's finishing is polled.
		waitUntil("account-logout", settings::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		assertEquals(0, UAiApplication.mUserId);
		assertNull(UAiCache.mCurrentMember);
		// The id is overwritten with 0, not removed; a removed key would read as the default -1.
		assertEquals(0, preferences().getLong("key_share_user_id", -1));
		// The previous user id is kept after log out.
		assertEquals(id, UAiApplication.mPrevUserId);
		UAiSettingActivity again = launch(UAiSettingActivity.class);
		assertEquals(UAiLoginActivity.class.getName(), shadowOf(again).getNextStartedActivityForResult().intent
				.getComponent().getClassName());
	}

	/** Slides a setting's switch from off to on, as a finger does. */
	static void slideOn(Activity activity, int itemId) {
		View toggle = activity.findViewById(itemId).findViewById(R.id.setting_item_right_toggle_btn);
		// The "on" bitmap's width sets how far to drag. Down at x = 1 and up at width - 1 covers
		// almost its whole width.
		int width = BitmapFactory.decodeResource(activity.getResources(), R.drawable.btn_slip_on).getWidth();
		long now = SystemClock.uptimeMillis();
		// Both events share one timestamp. The up event is sent straight after the down, with no
		// move events between them.
		toggle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		toggle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, width - 1, 1, 0));
	}
}
