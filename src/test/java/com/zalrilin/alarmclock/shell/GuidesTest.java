/*
 * Checks that each freshman guide shows once per install. Each test launches a screen, follows the
 * guide activity that screen starts, and taps the guide image until the guide finishes. It then
 * checks that the shared-preference flag for that guide letter has turned true, and that launching
 * the screen again starts nothing. `closeGuide` and `seen` hold the per-letter steps, and both
 * build their preference key from the letter.
 */
package com.zalrilin.alarmclock.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.zalrilin.alarmclock.AppTestCase;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.activity.UAiCalendarActivity2;
import com.zalrilin.alarmclock.activity.UAiFreshmanGuideActivity;
import com.zalrilin.alarmclock.activity.UAiRemindActivity;
import com.zalrilin.alarmclock.activity.UAiRemindEditActivity;
import com.zalrilin.alarmclock.activity.UAiRemindInfoActivity;

import org.junit.Test;

/** Freshman guides a-d, each shown once, from the day view, the editor, an hour's list and the calendar. */
public class GuidesTest extends AppTestCase {

	@Test
	public void guideAPagesThroughFiveImagesOnTheDayViewAndShowsOnce() {
		launch(UAiRemindActivity.class);
		UAiFreshmanGuideActivity guide = follow(UAiFreshmanGuideActivity.class);
		ImageView image = guide.findViewById(R.id.guide_iv);
		// Each click should move on one image, so clicks one to four must show guide_a02 to
		// guide_a05. The fifth click, after the loop, closes the screen.
		for (int page = 2; page <= 5; page++) {
			image.performClick();
			assertEquals("guide_a0" + page, app().getResources().getResourceEntryName(shadowOf(image.getDrawable())
					.getCreatedFromResId()));
		}
		assertFalse(guide.isFinishing());
		image.performClick();
		assertTrue(guide.isFinishing());
		assertTrue(seen('a'));
		// The flag is now set, so a second day view must start no guide.
		launch(UAiRemindActivity.class);
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void guidesBToDShowOnceOnTheirScreens() {
		// Guide a is marked seen first so the day view starts no guide, and the next started
		// activity is the editor.
		preferences().edit().putBoolean("key_share_freshman_guide_a", true).commit();
		UAiRemindActivity remind = launch(UAiRemindActivity.class);
		click(remind, R.id.remind_add_btn);
		follow(UAiRemindEditActivity.class);
		closeGuide('b');
		// Hour 8 is passed as the extra the hour-list screen reads.
		launch(UAiRemindInfoActivity.class, new Intent().putExtra(UAiRemindInfoActivity.KEY_REMIND_HOUR, 8));
		closeGuide('c');
		click(remind, R.id.remind_year_month_day);
		follow(UAiCalendarActivity2.class);
		closeGuide('d');

		// Second visit to each screen: with every flag set, none of them may start a guide.
		launch(UAiRemindEditActivity.class);
		launch(UAiRemindInfoActivity.class, new Intent().putExtra(UAiRemindInfoActivity.KEY_REMIND_HOUR, 8));
		launch(UAiCalendarActivity2.class);
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	private static void closeGuide(char which) {
		// Peeking leaves the intent in the queue so `follow` can still take it and open the guide.
		Intent next = shadowOf(app()).peekNextStartedActivity();
		assertEquals("key_share_freshman_guide_" + which, next.getStringExtra(UAiFreshmanGuideActivity.ACTION_KEY_WHAT));
		UAiFreshmanGuideActivity guide = follow(UAiFreshmanGuideActivity.class);
		assertFalse(seen(which));
		guide.findViewById(R.id.guide_iv).performClick();
		assertTrue(guide.isFinishing());
		assertTrue(seen(which));
	}

	/**
	 * Defaults to false, so a guide never shown counts as unseen.
	 */
	private static boolean seen(char which) {
		return preferences().getBoolean("key_share_freshman_guide_" + which, false);
	}
}
