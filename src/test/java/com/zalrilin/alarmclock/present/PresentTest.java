package com.zalrilin.alarmclock.present;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrilin.alarmclock.AppTestCase;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.activity.UAiConversationActivity;
import com.zalrilin.alarmclock.activity.UAiFreeCurrencyActivity;
import com.zalrilin.alarmclock.activity.UAiFriendSpaceActivity;
import com.zalrilin.alarmclock.activity.UAiMySpaceActivity;
import com.zalrilin.alarmclock.activity.UAiPresentActivity;
import com.zalrilin.alarmclock.activity.UAiRechargeActivity;
import com.zalrilin.alarmclock.application.UAiApplication;
import com.zalrilin.alarmclock.common.UAiCache;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import billing.PaidForTests;

/** I1-I3: presents from a friend's space, a video and a conversation; recharge; free coins. */
public class PresentTest extends AppTestCase {

	@After
	public void unpaid() {
		PaidForTests.set(false);
	}

	@Test
	public void sendPresentsFromSpaceVideoAndConversation() {
		signIn("1900000002");
		Intent friend = new Intent().putExtra("intent_action_key_friend_id", 3L).putExtra("intent_action_key_friend_name", "小美");
		UAiFriendSpaceActivity space = launch(UAiFriendSpaceActivity.class, friend);
		click(space, R.id.send_present_btn);
		send(follow(UAiPresentActivity.class), 0);
		assertEquals("为 小美 +1点人气", toast());
		assertEquals(290, BackendServer.store().user(2).coins);
		assertEquals(451, BackendServer.store().user(3).popularity);
		assertEquals(290, UAiCache.mCurrentMember.getVirtualCurrency());

		ListView list = space.findViewById(R.id.video_list_view);
		waitUntil("小美's videos", () -> list.getAdapter().getCount() > list.getHeaderViewsCount());
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.space_present_icon).performClick();
		Intent request = shadowOf(app()).peekNextStartedActivity();
		assertEquals("2", request.getStringExtra(UAiPresentActivity.KEY_PRESENT_TYPE));
		assertTrue(request.getLongExtra("intent_action_video_id", 0) > 0);
		send(follow(UAiPresentActivity.class), 1);
		assertEquals(240, BackendServer.store().user(2).coins);
		assertEquals(457, BackendServer.store().user(3).popularity);

		UAiConversationActivity conversation = launch(UAiConversationActivity.class, friend);
		ListView messages = conversation.findViewById(R.id.message_list);
		waitUntil("the conversation", () -> messages.getAdapter().getCount() >= 2);
		int shown = messages.getAdapter().getCount();
		click(conversation, R.id.present_send_btn);
		request = shadowOf(app()).peekNextStartedActivity();
		UAiPresentActivity present = follow(UAiPresentActivity.class);
		send(present, 0);
		assertEquals(230, BackendServer.store().user(2).coins);
		shadowOf(conversation).receiveResult(request, shadowOf(present).getResultCode(), shadowOf(present).getResultIntent());
		assertEquals(shown + 1, messages.getAdapter().getCount());
	}

	@Test
	public void tooFewCoinsOffersRecharge() {
		BackendServer.store().user(2).coins = 5;
		signIn("1900000002");
		UAiPresentActivity present = launch(UAiPresentActivity.class, new Intent()
				.putExtra("intent_action_key_friend_id", 3L).putExtra(UAiPresentActivity.KEY_PRESENT_TYPE, "1"));
		waitUntil("the presents", () -> presentView(present, 0) != null);
		presentView(present, 0).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString().contains("余额不足"));
		dialog.findViewById(R.id.dialog_ok).performClick();
		Intent recharge = shadowOf(app()).getNextStartedActivity();
		assertEquals(UAiRechargeActivity.class.getName(), recharge.getComponent().getClassName());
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
		assertEquals("支付暂不可用", toast());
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
		waitUntil("the coins", () -> "630 A币".equals(((TextView) recharge.findViewById(R.id.money_number_tv)).getText().toString()));
		assertEquals(630, BackendServer.store().user(2).coins);
		assertEquals("兑换A币成功", toast());
	}

	@Test
	public void freeCoinsOpenFromRechargeOnceOnly() {
		long me = signIn("1900000077");
		assertTrue(UAiApplication.canGetFreeMoney);
		launch(UAiRechargeActivity.class);
		UAiFreeCurrencyActivity free = follow(UAiFreeCurrencyActivity.class);
		click(free, R.id.free_ok_button);
		waitUntil("the free coins", () -> "知道了".equals(((TextView) free.findViewById(R.id.free_ok_button)).getText().toString()));
		assertEquals(200, BackendServer.store().user(me).coins);
		assertEquals(200, UAiCache.mCurrentMember.getVirtualCurrency());

		UAiApplication.canGetFreeMoney = true;
		UAiFreeCurrencyActivity again = launch(UAiFreeCurrencyActivity.class);
		click(again, R.id.free_ok_button);
		waitUntil("the refusal", again::isFinishing);
		assertEquals("你已经领取了", toast());
		assertEquals(200, BackendServer.store().user(me).coins);
	}

	// ---------------------------------------------------------------- helpers

	/** Taps the present at index (0 rose: 10 coins, +1; 1 cake: 50 coins, +6) and waits for the answer. */
	private static void send(UAiPresentActivity present, int index) {
		waitUntil("the presents", () -> presentView(present, index) != null);
		presentView(present, index).performClick();
		waitUntil("the present sent", present::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(present).getResultCode());
	}

	private static View presentView(UAiPresentActivity present, int index) {
		ViewPager pager = present.findViewById(R.id.present_view_pager);
		return pager == null || pager.getChildCount() == 0 ? null : pager.findViewWithTag(Integer.valueOf(index));
	}

	private static LinearLayout packs(UAiRechargeActivity recharge) {
		return recharge.findViewById(R.id.money_list);
	}

	private static void buy(UAiRechargeActivity recharge, int index) {
		packs(recharge).getChildAt(index).findViewById(R.id.money_recharge_btn).performClick();
		waitUntil("the billing answer", () -> ShadowToast.getLatestToast() != null);
	}

	private static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_message)).getText().toString();
	}
}
