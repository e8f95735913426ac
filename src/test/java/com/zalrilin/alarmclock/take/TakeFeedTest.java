/*
 * Drives the take tab nested inside the main screen. `launch(UAiMainActivity)` yields
 * `UAiTakeActivity` as the current tab. Its own tab host opens on the hot category grid, with the
 * follow feed at index 0 and the new feed at index 2. Feeds load asynchronously from the backend
 * fixture, so tests poll with `waitUntil`. `videoIds` reads the feed adapter's entries in display
 * order, and `row` fetches the laid-out row at a position, which the tests tap to reach present,
 * comment, share and download.
 */
package com.zalrilin.alarmclock.take;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.zalrilin.alarmclock.AppTestCase;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.activity.UAiFriendSpaceActivity;
import com.zalrilin.alarmclock.activity.UAiLoginActivity;
import com.zalrilin.alarmclock.activity.UAiMainActivity;
import com.zalrilin.alarmclock.activity.UAiPresentActivity;
import com.zalrilin.alarmclock.activity.UAiTakeActivity;
import com.zalrilin.alarmclock.activity.UAiTakeCategoryActivity;
import com.zalrilin.alarmclock.activity.UAiTakeListActivity;
import com.zalrilin.alarmclock.activity.UAiVideoCommentActivity;
import com.zalrilin.alarmclock.activity.UAiVideoOperationActivity;
import com.zalrilin.alarmclock.adapter.UAiDynamicAdapter;
import com.zalrilin.alarmclock.common.UAiConstant;
import com.zalrilin.alarmclock.common.UAiDataCache;
import com.zalrilin.alarmclock.database.dao.UAiAssistantVideoDao;
import com.zalrilin.alarmclock.pojo.DynamicInfo;
import com.zalrilin.alarmclock.web.request.UAiCacheRequestHandler;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import backend.BackendServer;

/** The take tab's hot categories, a category feed, the new and follow feeds, and what a feed row offers. */
public class TakeFeedTest extends AppTestCase {

	@Test
	public void hotCategoriesOpenACategoryFeedAndCacheTimesComeFromTheServer() {
		// The cache lifetime is a static that get-config overwrites. It is saved here and restored
		// in finally so the server's value cannot leak into later tests.
		long categoryTime = UAiConstant.CACHE_TIME_TAKE_CATEGORY;
		try {
			signIn("1900000002");
			UAiTakeActivity take = (UAiTakeActivity) launch(UAiMainActivity.class).getCurrentActivity();
			UAiTakeCategoryActivity hot = (UAiTakeCategoryActivity) take.getCurrentActivity();
			GridView grid = (GridView) hot.findViewById(R.id.take_category_grid);
			// The grid fills after the category request returns; the fixture has 4 hot categories.
			waitUntil("categories", () -> grid.getChildCount() == 4);
			assertEquals("搞笑", ((TextView) grid.getChildAt(0).findViewById(R.id.category_name)).getText());
			// The click goes through the grid's own item-click path, with the adapter's id for
			// position 0.
			grid.performItemClick(grid.getChildAt(0), 0, grid.getAdapter().getItemId(0));
			UAiTakeListActivity funny = follow(UAiTakeListActivity.class);
			waitUntil("category feed", () -> videoIds(funny).size() == 3);
			// category 1 holds videos 3, 5 (user 2's own private one) and 12, hottest first
			assertEquals(List.of(12L, 5L, 3L), videoIds(funny));

			// the lifetimes that get-config sent apply from the next visit on
			waitUntil("get-config", () -> UAiDataCache.getCache(new UAiCacheRequestHandler().getCacheUrl()) != null);
			// The server's lifetime takes effect on a fresh visit: 86400 × 1000 = 86,400,000 ms,
			// one day.
			launch(UAiTakeCategoryActivity.class);
			assertEquals(86400 * 1000L, UAiConstant.CACHE_TIME_TAKE_CATEGORY);
		} finally {
			UAiConstant.CACHE_TIME_TAKE_CATEGORY = categoryTime;
		}
	}

	@Test
	public void newFeedPlaysAndSavesAVideo() {
		// clips of my own fill the phone's rows up to 12, the number of the server video saved below
		while (keepMyVideo("clip") < 12) {
		}
		signIn("1900000002");
		UAiTakeActivity take = (UAiTakeActivity) launch(UAiMainActivity.class).getCurrentActivity();
		take.getTabHost().setCurrentTab(2);
		UAiTakeListActivity feed = (UAiTakeListActivity) take.getCurrentActivity();
		// The new feed's first page holds 10 entries; the newest server video, id 12, comes first.
		waitUntil("new videos", () -> videoIds(feed).size() == 10);
		assertEquals(12L, (long) videoIds(feed).get(0));
		View row = row(feed, 0);

		// Tapping the picture starts playback, which shows the row's video view.
		row.findViewById(R.id.space_video_pic).performClick();
		View player = row.findViewById(R.id.uai_video_view);
		waitUntil("playing", () -> player.getVisibility() == View.VISIBLE);
		DynamicInfo first = ((UAiDynamicAdapter) wrappedAdapter(feed.findViewById(R.id.list))).getDynamicInfos().get(0);
		// The entry's flag records that the view request went out. The server's view count for
		// user 6's first video must then read 121.
		waitUntil("view-video", () -> first.getVideo().isHasRequestPlay());
		assertEquals(121, BackendServer.store().videosOf(6).get(0).views);

		// Saving downloads the video into the library under assistant 6 as video_12.mp4 and raises
		// the server's download count to 1.
		row.findViewById(R.id.space_down_icon).performClick();
		waitUntil("saved", () -> UAiAssistantVideoDao.findVideoByAssistant(6L).size() == 1);
		assertEquals("video_12.mp4", UAiAssistantVideoDao.findVideoByAssistant(6L).get(0).getVideoPath());
		waitUntil("download-video", () -> "你为老王增加了1点人气".equals(toastText()));
		assertEquals(1, BackendServer.store().videosOf(6).get(0).downloads);
	}

	@Test
	public void followFeedRowShowsFootersAndOpensPresentCommentsAndShare() {
		signIn("1900000002");
		UAiTakeActivity take = (UAiTakeActivity) launch(UAiMainActivity.class).getCurrentActivity();
		take.getTabHost().setCurrentTab(0);
		UAiTakeListActivity feed = (UAiTakeListActivity) take.getCurrentActivity();
		waitUntil("follow feed", () -> !videoIds(feed).isEmpty());
		// newest entry: user 3 shared user 2's video 3, which users 3 and 4 liked and user 3 gave a present to
		View row = row(feed, 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.lover_header_layout).getVisibility());
		AdapterView<?> footers = (AdapterView<?>) row.findViewById(R.id.footer_gallery);
		// 3 footers: the two likes plus the one present described above.
		assertEquals(3, footers.getAdapter().getCount());
		// Tapping a footer opens that member's space.
		footers.performItemClick(footers.getChildAt(0), 0, 0);
		nextStartedActivity(UAiFriendSpaceActivity.class);

		row.findViewById(R.id.space_present_icon).performClick();
		nextStartedActivity(UAiPresentActivity.class);
		row.findViewById(R.id.space_video_comment).performClick();
		// The comment screen receives the entry's video id, 3, as an extra.
		assertEquals(3L, nextStartedActivity(UAiVideoCommentActivity.class).getLongExtra("intent_action_video_id", 0));
		row.findViewById(R.id.space_share_icon).performClick();
		Intent share = nextStartedActivity(UAiVideoOperationActivity.class);
		assertEquals("share_video", share.getStringExtra("intent_action_key_opt_type"));
	}

	@Test
	public void theNextFootersAreAskedForOnceWhileAPageIsAwaited() {
		signIn("1900000002");
		for (int i = 0; i < 20; i++) {
			// Twenty more present records are added on top of the fixture's 3, making 23 in all.
			// The footer strip's first page shows 20, and the next page must add the other 3.
			BackendServer.store().givePresent(5, 2, 1, 3);
		}
		UAiTakeActivity take = (UAiTakeActivity) launch(UAiMainActivity.class).getCurrentActivity();
		take.getTabHost().setCurrentTab(0);
		UAiTakeListActivity feed = (UAiTakeListActivity) take.getCurrentActivity();
		waitUntil("follow feed", () -> !videoIds(feed).isEmpty());
		AdapterView<?> footers = (AdapterView<?>) row(feed, 0).findViewById(R.id.footer_gallery);
		assertEquals(20, footers.getAdapter().getCount());
		// the last footer cell drawn again and again before the next page is in
		for (int i = 0; i < 3; i++) {
			// Position 19 is the last cell of the first page. Drawing it three times before the
			// reply must send only one page request, or duplicate pages would push the count past
			// 23.
			footers.getAdapter().getView(19, null, footers);
		}
		waitUntil("the next page", () -> footers.getAdapter().getCount() >= 23);
		// An extra second lets any late duplicate reply arrive before the exact count is checked.
		long settled = System.currentTimeMillis() + 1000;
		waitUntil("late replies", () -> System.currentTimeMillis() > settled);
		assertEquals(23, footers.getAdapter().getCount());
	}

	@Test
	public void signedOutTheFollowTabIsHiddenAndTakingOrCommentingAsksForLogin() {
		UAiTakeActivity take = (UAiTakeActivity) launch(UAiMainActivity.class).getCurrentActivity();
		// Signed out, the follow tab's button is hidden.
		assertEquals(View.GONE, take.getTabWidget().getChildAt(0).getVisibility());
		// The camera button asks a signed-out user to log in first.
		click(take, R.id.navigation_right_iv);
		nextStartedActivity(UAiLoginActivity.class);

		take.getTabHost().setCurrentTab(2);
		UAiTakeListActivity feed = (UAiTakeListActivity) take.getCurrentActivity();
		waitUntil("new videos", () -> !videoIds(feed).isEmpty());
		row(feed, 0).findViewById(R.id.space_video_comment).performClick();
		nextStartedActivity(UAiLoginActivity.class);
		// Each action started only the login screen, nothing else.
		assertEquals(null, shadowOf(app()).getNextStartedActivity());
	}

	/**
	 * Reads the `UAiDynamicAdapter` that `wrappedAdapter` returns for the list. The video ids come
	 * out in the order the feed shows them.
	 */
	static List<Long> videoIds(UAiTakeListActivity feed) {
		List<Long> ids = new ArrayList<Long>();
		for (DynamicInfo info : ((UAiDynamicAdapter) wrappedAdapter(feed.findViewById(R.id.list))).getDynamicInfos()) {
			ids.add(info.getVideo().getId());
		}
		return ids;
	}

	/** The laid-out row of a feed entry. */
	static View row(UAiTakeListActivity feed, int position) {
		return shownRow(feed.findViewById(R.id.list), position);
	}
}
