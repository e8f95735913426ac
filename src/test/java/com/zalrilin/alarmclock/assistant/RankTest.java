/*
 * Tests the rank choice screen and following members from a rank list. choose opens the choice
 * screen from the top bar, taps an item, checks that the screen finishes and returns its result to
 * the rank screen, which then loads that rank. Each rank is recognised by its count, its first
 * name or the view it uses. Two follows sent before either reply must both reach the server and
 * both rows must show the followed icon. A failed activity zone refresh must be possible to pull
 * again.
 */
package com.zalrilin.alarmclock.assistant;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrilin.alarmclock.AppTestCase;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.activity.UAiAssistantActivity;
import com.zalrilin.alarmclock.activity.UAiAssistantChoiceActivity;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** The rank choice screen (activity zone, favourite, same city, all) and follow from a rank list. */
public class RankTest extends AppTestCase {

	@Test
	public void eachRankLoadsItsListAndFollowWorksFromIt() {
		long me = signIn("1900000002");
		UAiAssistantActivity screen = launch(UAiAssistantActivity.class);
		GridView grid = (GridView) screen.findViewById(R.id.assistant_grid);
		waitUntil("hot packages", () -> grid.getCount() == 3);

		choose(screen, R.id.rank_favourite_item);
		// The grid serves every rank except activity zone, so the first name and the count must
		// both match before the wait ends.
		waitUntil("favourite", () -> firstName(grid).equals("林小雨") && grid.getCount() == 5);
		choose(screen, R.id.rank_same_city_item);
		waitUntil("same city", () -> grid.getCount() == 2);
		choose(screen, R.id.rank_activity_item);
		ListView list = (ListView) screen.findViewById(R.id.assistant_list);
		// getCount of a ListView includes its header and footer rows as well as the items.
		waitUntil("activity zone", () -> list.getVisibility() == View.VISIBLE && list.getCount() == 2 + 2);
		choose(screen, R.id.rank_all_item);
		waitUntil("all", () -> grid.getVisibility() == View.VISIBLE && firstName(grid).equals("老王"));

		// two rows followed before the first reply: each row shows its own member followed
		grid.getChildAt(0).findViewById(R.id.assistant_right_btn).performClick();
		grid.getChildAt(1).findViewById(R.id.assistant_right_btn).performClick();
		// Rows 0 and 1 hold members 6 and 5. The server check comes first, then each row must show
		// the followed icon.
		waitUntil("followed", () -> BackendServer.store().user(me).follows.containsAll(Arrays.asList(6L, 5L)));
		waitUntil("both rows", () -> followShown(grid, 0) && followShown(grid, 1));
	}

	private static boolean followShown(GridView grid, int row) {
		ImageView button = (ImageView) grid.getChildAt(row).findViewById(R.id.assistant_right_btn);
		// getCreatedFromResId gives the resource the drawable was built from, so the check
		// compares resource ids, not pixels.
		return shadowOf(button.getDrawable()).getCreatedFromResId() == R.drawable.icon_attentional_sigle;
	}

	@Test
	public void aFailedActivityZoneRefreshCanBePulledAgain() {
		UAiAssistantActivity screen = launch(UAiAssistantActivity.class);
		choose(screen, R.id.rank_activity_item);
		ListView list = (ListView) screen.findViewById(R.id.assistant_list);
		waitUntil("activity zone", () -> list.getVisibility() == View.VISIBLE && list.getCount() == 2 + 2);
		BackendServer.stop();
		// Toasts are reset in each round, so a second pull must give a new failure toast of its
		// own.
		for (int pull = 0; pull < 2; pull++) {
			ShadowToast.reset();
			pullDown(list);
			waitUntil("the failure", () -> "网络连接失败，请稍后重试".equals(toastText()));
		}
	}

	/** Opens the rank choice from the top bar, taps an item and hands the result back. */
	private static void choose(UAiAssistantActivity screen, int item) {
		// The 50 ms idle runs the main looper work due from the click before the choice screen is
		// followed.
		click(screen, R.id.navigation_left_iv);
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		Activity choice = follow(UAiAssistantChoiceActivity.class);
		click(choice, item);
		assertTrue(choice.isFinishing());
		// The finished choice screen's result goes back to the rank screen, which then loads the
		// chosen rank.
		returnResult(screen, choice);
	}

	private static String firstName(GridView grid) {
		View first = grid.getChildAt(0);
		TextView name = first == null ? null : (TextView) first.findViewById(R.id.assistant_name);
		// Returns an empty string, not null, when there is no first cell or it has no name view,
		// so waits can call equals on it directly.
		return name == null ? "" : name.getText().toString();
	}
}
