/*
 * Robolectric tests press the Weibo button on the login screen, with system properties choosing
 * the Weibo uid or a cancel. Each checks the result code, the static member and token in
 * UAiApplication and UAiCache, the shared preferences and the last toast. The onboarding test then
 * follows the screens that login leads to, in order: share, recommend-follow and free coins. Every
 * step is checked against the in-process backend store. The last two tests open the terms and the
 * intro video from the login screen.
 */
package com.zalrilin.alarmclock.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrilin.alarmclock.AppTestCase;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.activity.UAiFreeCurrencyActivity;
import com.zalrilin.alarmclock.activity.UAiLoginActivity;
import com.zalrilin.alarmclock.activity.UAiRecommendFollowActivity;
import com.zalrilin.alarmclock.activity.UAiRecommendShareActivity;
import com.zalrilin.alarmclock.activity.UAiStipulationActivity;
import com.zalrilin.alarmclock.activity.UAiVideoFloatPlayerActivity;
import com.zalrilin.alarmclock.application.UAiApplication;
import com.zalrilin.alarmclock.common.UAiCache;

import java.net.URL;
import java.net.URLConnection;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import backend.BackendServer;
import backend.Store;

/** Sign-in with Weibo, a new member's onboarding, the intro video. */
public class LoginTest extends AppTestCase {

	@Test
	public void weiboSignInKeepsTheMemberAndItsToken() {
		// This uid is expected to become member 2 in the backend store, as the asserts show, and
		// the token must be the same in the static field and in the preferences.
		System.setProperty("weibo.uid", "1900000002");
		UAiLoginActivity login = launch(UAiLoginActivity.class);
		click(login, R.id.login_sina);
		waitUntil("account-login", login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals(2L, UAiCache.mCurrentMember.getId().longValue());
		assertEquals(2L, UAiApplication.mUserId);
		SharedPreferences prefs = preferences();
		assertEquals(2L, prefs.getLong("key_share_user_id", 0));
		assertEquals(UAiApplication.mUaiToken, prefs.getString("key_share_uai_token", null));
		assertFalse(UAiApplication.mUaiToken.isEmpty());
		// Sign-in must also register a push alias for the member id; the trailing space keeps
		// alias 2 from matching ids such as 20.
		assertTrue(ShadowLog.getLogsForTag("JPushInterface").stream().anyMatch(l -> l.msg.startsWith("alias=2 ")));
		assertEquals("登录成功", toastText());
	}

	@Test
	public void aCancelledWeiboSignInStaysSignedOut() {
		// The property is cleared in finally so later tests in the same JVM are not cancelled. A
		// cancel must leave the screen open, the user id at 0 and no token saved.
		System.setProperty("weibo.cancel", "true");
		try {
			UAiLoginActivity login = launch(UAiLoginActivity.class);
			click(login, R.id.login_sina);
			assertEquals("认证取消", toastText());
			assertFalse(login.isFinishing());
			assertEquals(0, UAiApplication.mUserId);
			assertFalse(preferences().contains("key_share_uai_token"));
		} finally {
			System.clearProperty("weibo.cancel");
		}
	}

	@Test
	public void aNewMemberSharesFollowsAndClaimsFreeCoinsOnce() {
		System.setProperty("weibo.uid", String.valueOf(Store.DEFAULT_WEIBO_UID)); // Weibo friend of members 2 and 3
		UAiLoginActivity login = launch(UAiLoginActivity.class);
		click(login, R.id.login_sina);
		waitUntil("account-login", login::isFinishing);
		Store.User me = BackendServer.store().userByWeibo(Store.DEFAULT_WEIBO_UID);
		UAiRecommendShareActivity share = follow(UAiRecommendShareActivity.class);
		assertTrue(((TextView) share.findViewById(R.id.recommend_share_uai_tv)).getText().toString().contains(me.zid));
		click(share, R.id.recommend_share_btn);
		// The share button posts to Weibo, and the store's post list turning non-empty shows the
		// upload arrived.
		waitUntil("upload-sina-weibo", () -> !BackendServer.store().posts().isEmpty());

		UAiRecommendFollowActivity recommend = follow(UAiRecommendFollowActivity.class);
		ListView friends = recommend.findViewById(R.id.friend_list);
		ListView hot = recommend.findViewById(R.id.hot_list);
		waitUntil("friends and hot list", () -> friends.getAdapter() != null && hot.getAdapter() != null);
		assertEquals(2, friends.getAdapter().getCount());
		long picked = hot.getAdapter().getItemId(1); // the first is the official account, followed already
		assertFalse(me.follows.contains(picked));
		ImageView pick = hot.getAdapter().getView(1, null, hot).findViewById(R.id.list_item_right_icon);
		pick.performClick();
		assertEquals(R.drawable.icon_attentional_sigle, shadowOf(pick.getDrawable()).getCreatedFromResId()); // as bound when picked
		long friend = friends.getAdapter().getItemId(0);
		friends.getAdapter().getView(0, null, friends).findViewById(R.id.list_item_right_icon).performClick();
		click(recommend, R.id.navigation_right_tv);
		// Waiting on the hot pick is enough because the right-hand button sends both picks in one
		// batch. The three follows are the official account, followed already, plus the hot pick
		// plus the friend.
		waitUntil("batch-follow-user", () -> me.follows.contains(picked));
		assertTrue(me.follows.contains(friend));
		assertEquals(3, me.follows.size());

		UAiFreeCurrencyActivity free = follow(UAiFreeCurrencyActivity.class);
		click(free, R.id.free_ok_button);
		TextView ok = free.findViewById(R.id.free_ok_button);
		waitUntil("login-get-free200", () -> "知道了".equals(ok.getText().toString()));
		// The first claim gives 200 coins in the store and in the cached member, and turns the
		// stored offer flag off.
		assertEquals(200, me.coins);
		assertEquals(200, UAiCache.mCurrentMember.getVirtualCurrency());
		assertFalse(preferences().getBoolean("key_share_can_get_free_currency", true));

		UAiApplication.canGetFreeMoney = true; // e.g. a second phone that still offers the coins
		UAiFreeCurrencyActivity again = launch(UAiFreeCurrencyActivity.class);
		click(again, R.id.free_ok_button);
		// With the flag forced back on, the server must still refuse: the screen closes with a
		// toast and the coins stay at 200.
		waitUntil("second claim", again::isFinishing);
		assertEquals("你已经领取了", toastText());
		assertEquals(200, me.coins);
	}

	@Test
	public void theTermsLinkOpensTheTerms() {
		click(launch(UAiLoginActivity.class), R.id.login_stipulation);
		follow(UAiStipulationActivity.class);
	}

	@Test
	public void theIntroVideoPlaysInTheFloatPlayer() throws Exception {
		UAiLoginActivity login = launch(UAiLoginActivity.class);
		click(login, R.id.play_btn);
		UAiVideoFloatPlayerActivity player = follow(UAiVideoFloatPlayerActivity.class);
		assertFalse(player.isFinishing());
		assertEquals(View.VISIBLE, player.findViewById(R.id.uai_video_loading_view).getVisibility());
		// The float player gets the clip's address in its intent; opening it checks the backend
		// serves an mp4 there, and watching the intro must sign no one in.
		URLConnection clip = new URL(player.getIntent().getStringExtra("intent_key_video_path")).openConnection();
		assertEquals("video/mp4", clip.getContentType()); // what the player streams is a clip
		assertNull(UAiCache.mCurrentMember);
	}
}
