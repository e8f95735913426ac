package com.zalrilin.alarmclock.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.zalrilin.alarmclock.AppTestCase;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.activity.UAiMainActivity;
import com.zalrilin.alarmclock.activity.UAiRemindActivity;
import com.zalrilin.alarmclock.activity.UAiRemindCloudActivity;
import com.zalrilin.alarmclock.activity.UAiSettingActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The five tabs with the unread badge on the friend tab, back twice to exit, a tab picked by a push. */
public class MainTabsTest extends AppTestCase {

	@Test
	public void unreadMessagesShowTheBadgeOnTheFriendTab() {
		signIn("1900000077"); // a new member: the official account greets it with a private message
		UAiMainActivity main = launch(UAiMainActivity.class);
		View badge = main.getTabHost().getTabWidget().getChildAt(3).findViewById(R.id.tab_message_icon);
		waitUntil("unread badge", () -> badge.getVisibility() == View.VISIBLE);
		assertEquals(0, main.getCurrentTabIndex());
	}

	@Test
	public void backTwiceWithinFiveSecondsExits() throws Exception {
		UAiMainActivity main = launch(UAiMainActivity.class);
		// on each tab the focused tab screen (on the take tab its inner list) gets the key first
		for (int tab = 4; tab >= 0; tab--) {
			main.setCurrentTab(tab);
			setStatic(UAiMainActivity.class, "mFirstBackTime", System.currentTimeMillis() - 5100);
			pressBack(main); // the last press is too long ago: this one only warns
			assertEquals("\u518d\u6309\u4e00\u6b21\u8fd4\u56de\u952e\u9000\u51fa\u7a0b\u5e8f", ShadowToast.getTextOfLatestToast());
			assertFalse(main.isFinishing() || main.getCurrentActivity().isFinishing());
		}
		pressBack(main);
		assertTrue(main.isFinishing());
		assertEquals(5, ShadowToast.shownToastCount());
	}

	@Test
	public void aScreenOverTheMainScreenKeepsItsOwnBack() {
		UAiSettingActivity settings = launch(UAiSettingActivity.class);
		pressBack(settings);
		assertTrue(settings.isFinishing());
	}

	@Test
	public void pushOpensTheRemindTabWithTheCloudRemindList() {
		Intent push = new Intent(app(), UAiMainActivity.class).putExtra("intent_action_key_main_tab_index", 2);
		UAiMainActivity main = launch(UAiMainActivity.class, push);
		assertEquals(2, main.getCurrentTabIndex());
		assertTrue(main.getCurrentActivity() instanceof UAiRemindActivity);
		follow(UAiRemindCloudActivity.class);
	}

	/** As a device does: through the screen's window (decor view) to the focused view. */
	private static void pressBack(Activity screen) {
		screen.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
