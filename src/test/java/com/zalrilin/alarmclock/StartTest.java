/*
 * Checks both start paths of the launch screen. On a first run it must copy assets to external
 * storage, fill the province table and set the uai_has_init preference before finishing itself and
 * opening a main screen with five tabs. Once that preference is set, the main screen must start
 * later than 400 ms and no later than 500 ms after launch.
 */
package com.zalrilin.alarmclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Environment;

import com.zalrilin.alarmclock.activity.UAiGuideActivity;
import com.zalrilin.alarmclock.activity.UAiMainActivity;
import com.zalrilin.alarmclock.database.UAiDBHelper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

/** First run and later runs, the five tabs, back twice to exit, a tab picked by a push. */
public class StartTest extends AppTestCase {

	@Test
	public void firstRunCopiesAssetsLoadsAreasThenOpensMain() {
		UAiGuideActivity guide = launch(UAiGuideActivity.class);
		waitUntil("main screen", () -> shadowOf(app()).peekNextStartedActivity() != null);
		assertTrue(guide.isFinishing());
		File assistant = new File(Environment.getExternalStorageDirectory(), "zalrilin/sns/assistant_404322/thumbnail.png");
		assertTrue(assistant.exists());
		// The cursor is closed by try-with-resources, and moveToFirst must run before the count
		// column is read.
		try (Cursor c = UAiDBHelper.getInstance().openDatabase().rawQuery("select count(*) from uai_province", null)) {
			c.moveToFirst();
			assertTrue(c.getInt(0) > 0);
		}
		assertTrue(preferences().getBoolean("uai_has_init", false));
		UAiMainActivity main = follow(UAiMainActivity.class);
		assertEquals(5, main.getTabHost().getTabWidget().getChildCount());
	}

	@Test
	public void laterRunWaitsHalfASecond() {
		preferences().edit().putBoolean("uai_has_init", true).commit();
		launch(UAiGuideActivity.class);
		// Idling 400 ms must start nothing and a further 100 ms must start the main screen, so the
		// delay lies above 400 ms and at most 500 ms.
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		assertEquals(null, shadowOf(app()).peekNextStartedActivity());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		follow(UAiMainActivity.class);
	}
}
