/*
 * Tests the hot package screen, which shows three packages unless a test adds more. It checks
 * paging: a first page of 10, load more for the rest, a second launch showing the 11 cached items,
 * and a pull that reloads only the first page. It also checks that load more can be tried again
 * after a failure, and that list mode shows each package's description. In native graphics mode it
 * checks that the price fits on one line and that preview opens the float player with the package
 * video.
 */
package com.zalrilin.alarmclock.assistant;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrilin.alarmclock.AppTestCase;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.activity.UAiAssistantActivity;
import com.zalrilin.alarmclock.activity.UAiVideoFloatPlayerActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Hot packages (rank 2) in a grid or a list, refresh, load more, served from the cache. */
public class HotPackagesTest extends AppTestCase {

	@Test
	public void gridLoadsMoreThenACachedScreenRefreshes() {
		GridView grid = (GridView) firstOfTwoPages().findViewById(R.id.assistant_grid);
		loadMore(grid);
		// 11 = the 3 starting packages plus the 8 added; the first page holds 10, so load more
		// adds the 1 left.
		waitUntil("second page", () -> grid.getCount() == 11);

		// The package added here shows only after a refresh. The new screen first shows the 11
		// cached items, then the pull brings back a first page of 10.
		BackendServer.store().addPack("新包", 0, 9);
		UAiAssistantActivity second = launch(UAiAssistantActivity.class);
		GridView cached = (GridView) second.findViewById(R.id.assistant_grid);
		assertEquals(11, cached.getCount());
		pullDown(cached);
		waitUntil("refreshed first page", () -> cached.getCount() == 10);
	}

	@Test
	public void aFailedLoadMoreCanBeTriedAgain() {
		UAiAssistantActivity screen = firstOfTwoPages();
		GridView grid = (GridView) screen.findViewById(R.id.assistant_grid);
		// With the server stopped, each of the two rounds resets the toasts, so the wait sees that
		// round's message; the second round shows load more starting again after a failure.
		BackendServer.stop();
		for (int tries = 0; tries < 2; tries++) {
			ShadowToast.reset();
			loadMore(grid);
			waitUntil("the failure", () -> "网络连接失败，请稍后重试".equals(toastText()));
			// The progress bar must be hidden again once a load fails.
			assertEquals(View.GONE, screen.findViewById(R.id.load_more_progressBar).getVisibility());
		}
	}

	/** With 8 more packages (11 in all), opens the screen and waits for its first page of 10. */
	private static UAiAssistantActivity firstOfTwoPages() {
		for (int i = 0; i < 8; i++) {
			BackendServer.store().addPack("包" + i, 0, 8);
		}
		UAiAssistantActivity screen = launch(UAiAssistantActivity.class);
		GridView grid = (GridView) screen.findViewById(R.id.assistant_grid);
		waitUntil("first page", () -> grid.getCount() == 10);
		return screen;
	}

	private static void loadMore(GridView grid) {
		// Selecting the last item of the first page and idling moves the grid there. The cast
		// needs the grid class to be its own scroll listener, and the idle scroll state is what
		// asks for the next page.
		grid.setSelection(9);
		shadowOf(Looper.getMainLooper()).idle();
		((AbsListView.OnScrollListener) grid).onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void listShowsThePackagesWithTheirDescription() {
		UAiAssistantActivity screen = launch(UAiAssistantActivity.class);
		GridView grid = (GridView) screen.findViewById(R.id.assistant_grid);
		waitUntil("packages", () -> grid.getCount() == 3);
		// The right bar icon switches to list mode: the list is shown and the grid is gone. The
		// description is read from child 1 of the list.
		click(screen, R.id.navigation_right_iv);
		ListView list = (ListView) screen.findViewById(R.id.assistant_list);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, grid.getVisibility());
		TextView description = (TextView) list.getChildAt(1).findViewById(R.id.select_special_description);
		assertEquals("大伟陪你早起早睡", description.getText().toString());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as on a device
	public void previewPlaysThePackageVideoInTheFloatPlayer() {
		UAiAssistantActivity screen = launch(UAiAssistantActivity.class);
		GridView grid = (GridView) screen.findViewById(R.id.assistant_grid);
		waitUntil("packages", () -> grid.getChildCount() == 3);
		// Cell 1 is the 500-coin package; its price text must fit on one line, which needs real
		// text measuring.
		TextView price = (TextView) grid.getChildAt(1).findViewById(R.id.select_special_down_or_pay);
		assertEquals("500", price.getText().toString());
		assertEquals(1, price.getLineCount());
		// Preview on cell 0 must open the float player with the first package's video path in the
		// intent.
		grid.getChildAt(0).findViewById(R.id.select_special_preview).performClick();
		UAiVideoFloatPlayerActivity player = follow(UAiVideoFloatPlayerActivity.class);
		assertEquals("http://s1.alarm.example/social/package/1.mp4", player.getIntent().getStringExtra(
				"intent_key_video_path"));
	}
}
