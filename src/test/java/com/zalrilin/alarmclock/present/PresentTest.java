/*
 * Robolectric tests of sending presents and buying coins, each checked against coins and
 * popularity in the backend store and the cached member. Presents are sent through
 * UAiPresentActivity, opened from a friend's space or from a video row, by tapping a view in its
 * pager found by index tag. Recharge offers three packs, and PaidForTests decides whether a
 * purchase goes through.
 */
package com.zalrilin.alarmclock.present;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrilin.alarmclock.AppTestCase;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.activity.UAiFreeCurrencyActivity;
import com.zalrilin.alarmclock.activity.UAiFriendSpaceActivity;
import com.zalrilin.alarmclock.activity.UAiMySpaceActivity;
import com.zalrilin.alarmclock.activity.UAiPresentActivity;
import com.zalrilin.alarmclock.activity.UAiRechargeActivity;
import com.zalrilin.alarmclock.application.UAiApplication;
import com.zalrilin.alarmclock.common.UAiCache;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import billing.PaidForTests;

/** Presents from a friend's space and a video (from a conversation: MessageTest); recharge; free coins. */
public class PresentTest extends AppTestCase {

	@After
	public void unpaid() {
		// Reset after each test so a paid state set by one test never reaches the next.
		PaidForTests.set(false);
	}

	@Test
	public void sendPresentsFromSpaceAndVideo() {
		signIn("1900000002");
		UAiFriendSpaceActivity space = launch(UAiFriendSpaceActivity.class, friendIntent(3, "小美"));
		click(space, R.id.send_present_btn);
		send(follow(UAiPresentActivity.class), 0);
		assertEquals("为 小美 +1点人气", toastText());
		// A rose costs 10 of member 2's 300 coins, leaving 290, and adds 1 to member 3's
		// popularity, 450 to 451.
		assertEquals(290, BackendServer.store().user(2).coins);
		assertEquals(451, BackendServer.store().user(3).popularity);
		assertEquals(290, UAiCache.mCurrentMember.getVirtualCurrency());

		ListView list = space.findViewById(R.id.video_list_view);
		waitUntil("小美's videos", () -> itemCount(list) > 0);
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.space_present_icon).performClick();
		Intent request = shadowOf(app()).peekNextStartedActivity();
		// A present from a video carries type "2" and that video's id.
		assertEquals("2", request.getStringExtra(UAiPresentActivity.KEY_PRESENT_TYPE));
		assertTrue(request.getLongExtra("intent_action_video_id", 0) > 0);
		send(follow(UAiPresentActivity.class), 1);
		// The cake costs 50 more, 290 to 240, and adds 6 popularity, 451 to 457.
		assertEquals(240, BackendServer.store().user(2).coins);
		assertEquals(457, BackendServer.store().user(3).popularity);
	}

	@Test
	public void tooFewCoinsOffersRecharge() {
		// Five coins are fewer than the 10 a rose costs. The tap must raise the low-balance
		// dialog, and confirming it opens recharge in paying mode with no coins taken.
		BackendServer.store().user(2).coins = 5;
		signIn("1900000002");
		UAiPresentActivity present = launch(UAiPresentActivity.class, new Intent()
				.putExtra("intent_action_key_friend_id", 3L).putExtra(UAiPresentActivity.KEY_PRESENT_TYPE, "1"));
		waitUntil("the presents", () -> presentView(present, 0) != null);
		presentView(present, 0).performClick();
		assertTrue(dialogMessage().contains("余额不足"));
		confirmDialog();
		Intent recharge = nextStartedActivity(UAiRechargeActivity.class);
		assertTrue(recharge.getBooleanExtra(UAiRechargeActivity.INTENT_ACTION_KEY_PAYING, false));
		assertEquals(5, BackendServer.store().user(2).coins);
	}

	@Test
	public void unpaidPurchaseAddsNoCoins() {
		signIn("1900000002");
		UAiMySpaceActivity me = launch(UAiMySpaceActivity.class);
		click(me, R.id.navigation_left_tv);
		UAiRechargeActivity recharge = follow(UAiRechargeActivity.class);
		waitUntil("the packs", () -> packs(recharge).getChildCount() == 3);
		buy(recharge, 0);
		assertEquals("支付暂不可用", toastText());
		// Unpaid billing answers with its toast and leaves member 2 at the 300 coins they started
		// with.
		assertEquals(300, BackendServer.store().user(2).coins);
		assertEquals("300 A币", ((TextView) recharge.findViewById(R.id.money_number_tv)).getText().toString());
	}

	@Test
	public void paidPurchaseAddsCoins() {
		signIn("1900000002");
		UAiRechargeActivity recharge = launch(UAiRechargeActivity.class);
		waitUntil("the packs", () -> packs(recharge).getChildCount() == 3);
		PaidForTests.set(true);
		buy(recharge, 1);
		// Pack 1 must add 330 coins: 300 before and 630 after, both in the label and in the store.
		waitUntil("the coins", () -> "630 A币".equals(((TextView) recharge.findViewById(R.id.money_number_tv)).getText().toString()));
		assertEquals(630, BackendServer.store().user(2).coins);
		assertEquals("兑换A币成功", toastText());
	}

	@Test
	public void rechargeOffersANewMemberTheFreeCoins() {
		signIn("1900000077");
		// A new uid leaves canGetFreeMoney set, so opening recharge must send the member to the
		// free coins screen.
		assertTrue(UAiApplication.canGetFreeMoney);
		launch(UAiRechargeActivity.class);
		nextStartedActivity(UAiFreeCurrencyActivity.class);
	}

	// ---------------------------------------------------------------- helpers

	/** Taps the present at index (0 rose: 10 coins, +1; 1 cake: 50 coins, +6) and waits for the answer. */
	private static void send(UAiPresentActivity present, int index) {
		waitUntil("the presents", () -> presentView(present, index) != null);
		presentView(present, index).performClick();
		presentView(present, index).performClick(); // a quick second tap sends no second present
		waitUntil("the present sent", present::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(present).getResultCode());
	}

	private static View presentView(UAiPresentActivity present, int index) {
		ViewPager pager = present.findViewById(R.id.present_view_pager);
		// Null while the pager has no children yet, so callers can wait on it; presents are found
		// by their Integer index tag.
		return pager == null || pager.getChildCount() == 0 ? null : pager.findViewWithTag(Integer.valueOf(index));
	}

	private static LinearLayout packs(UAiRechargeActivity recharge) {
		return recharge.findViewById(R.id.money_list);
	}

	private static void buy(UAiRechargeActivity recharge, int index) {
		packs(recharge).getChildAt(index).findViewById(R.id.money_recharge_btn).performClick();
		// Billing answers with a toast whether or not it is paid, so any toast ends the wait.
		waitUntil("the billing answer", () -> ShadowToast.getLatestToast() != null);
	}
}
