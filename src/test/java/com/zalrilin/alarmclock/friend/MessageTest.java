/*
 * Tests the message centre's tabs and a single conversation under Robolectric against
 * BackendServer. Unread counts are read from the tab labels, which lose their count once that
 * tab's messages have been viewed. chat() waits until a conversation has loaded its two messages
 * with member 3, and send() types into the box and taps send. An incoming message is simulated by
 * writing it to the Store and then broadcasting the JPush action that the conversation listens
 * for.
 */
package com.zalrilin.alarmclock.friend;

import static com.zalrilin.alarmclock.friend.Screens.row;
import static com.zalrilin.alarmclock.friend.Screens.rows;
import static com.zalrilin.alarmclock.friend.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.zalrilin.alarmclock.AppTestCase;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.activity.UAiConversationActivity;
import com.zalrilin.alarmclock.activity.UAiFriendActivity;
import com.zalrilin.alarmclock.activity.UAiMessageTabActivity;
import com.zalrilin.alarmclock.activity.UAiPresentActivity;
import com.zalrilin.alarmclock.entity.MessageEntity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;
import cn.jpush.android.api.JPushInterface;

/** The message centre with its unread counts; a conversation: load, send, receive, presents. */
public class MessageTest extends AppTestCase {

	private static String label(TabWidget tabs, int tab) {
		return ((TextView) tabs.getChildAt(tab).findViewById(R.id.tab_label)).getText().toString();
	}

	private static ListView chat(UAiConversationActivity chat) {
		ListView list = chat.findViewById(R.id.message_list);
		waitUntil("history", () -> rows(list, R.id.message_content_tv).equals(Arrays.asList("周末一起爬山吗？", "好啊")));
		return list;
	}

	private static void send(UAiConversationActivity chat, String text) {
		((EditText) chat.findViewById(R.id.message_content_et)).setText(text);
		click(chat, R.id.message_send_btn);
	}

	@Test
	public void centreShowsListsWithUnreadCounts() {
		signIn("1900000002");
		// Two new messages from member 4 and a new follow from member 5 add to member 2's unread
		// counts.
		BackendServer.store().sendMessage(4, 2, "早上好");
		BackendServer.store().sendMessage(4, 2, "起床了吗");
		BackendServer.store().follow(5, 2);
		UAiFriendActivity friends = launch(UAiFriendActivity.class);
		// The left top icon on the friends screen shows that there is unread mail.
		waitUntil("unread mark", () -> friends.findViewById(R.id.top_bar_left_icon).getVisibility() == View.VISIBLE);
		click(friends, R.id.top_bar_left_btn);
		UAiMessageTabActivity centre = follow(UAiMessageTabActivity.class);
		TabWidget tabs = centre.getTabWidget();
		waitUntil("counts", () -> label(tabs, 0).equals("私信(2)"));
		assertEquals("评论(1)", label(tabs, 1));
		assertEquals("系统消息(1)", label(tabs, 2));
		ListView privates = centre.getCurrentActivity().findViewById(R.id.message_list);
		assertEquals(Arrays.asList("大伟", "小美"), rows(privates, R.id.action_title));
		tap(row(privates, "大伟"));
		nextStartedActivity(UAiConversationActivity.class);
		// Opening 大伟's conversation lowers the private count from 2 to 1, so only that
		// conversation's share is cleared.
		assertEquals("私信(1)", label(tabs, 0));
		centre.getTabHost().setCurrentTab(1);
		ListView comments = centre.getCurrentActivity().findViewById(R.id.message_list);
		waitUntil("comments", () -> rows(comments, R.id.action_content).contains("哈哈哈太逗了"));
		// Viewing the comment tab removes the count from its label.
		assertEquals("评论", label(tabs, 1));
		centre.getTabHost().setCurrentTab(2);
		ListView system = centre.getCurrentActivity().findViewById(R.id.message_list);
		waitUntil("system", () -> rows(system, R.id.member_name).equals(Arrays.asList("糖糖")));
		assertEquals("系统消息", label(tabs, 2));
		tap(row(system, "糖糖").findViewById(R.id.member_right_btn));
		// 糖糖 is member 5 from the follow above, and the button on the system message follows back.
		waitUntil("followed back", () -> BackendServer.store().user(2).follows.contains(5L));
	}

	@Test
	public void conversationLoadsSendsAndReceives() {
		signIn("1900000002");
		UAiConversationActivity chat = launch(UAiConversationActivity.class, friendIntent(3, "小美"));
		ListView list = chat(chat);
		send(chat, "明天见");
		waitUntil("sent", () -> BackendServer.store().messages(2, 3).contains("明天见"));
		BackendServer.store().sendMessage(3, 2, "不见不散");
		// The broadcast carries a JSON extra; on it the conversation fetches the new message,
		// taking the list from 3 items to 4.
		app().sendBroadcast(new Intent(UAiConversationActivity.ACTION_JPUSH_MESSAGE).putExtra(JPushInterface.EXTRA_EXTRA,
				"{\"T\":2,\"P\":3}"));
		waitUntil("received", () -> itemCount(list) == 4);
		assertEquals("不见不散", ((MessageEntity) wrappedAdapter(list).getItem(3)).getContent());
	}

	@Test
	public void historyIsAskedForOnceWhileAPageIsAwaited() {
		signIn("1900000002");
		ActivityController<UAiConversationActivity> screen = Robolectric.buildActivity(UAiConversationActivity.class,
				friendIntent(3, "小美")).create();
		ListView list = screen.get().findViewById(R.id.message_list);
		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		// stopped at the top twice before the first page is in (the main looper has not run yet)
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		chat(screen.start().resume().visible().get());
		long settled = System.currentTimeMillis() + 1000;
		// Waits a full second after the page has shown, so that any second page request has time
		// to be answered; the list must still hold just the two messages.
		waitUntil("late replies", () -> System.currentTimeMillis() > settled);
		assertEquals(2, itemCount(list));
	}

	@Test
	public void presentShowsAsABubble() {
		signIn("1900000002");
		UAiConversationActivity chat = launch(UAiConversationActivity.class, friendIntent(3, "小美"));
		ListView list = chat(chat);
		click(chat, R.id.present_send_btn);
		UAiPresentActivity present = follow(UAiPresentActivity.class);
		waitUntil("balance", () -> "300".equals(text(present, R.id.current_money_tv)));
		waitUntil("presents", () -> present.findViewById(R.id.present_image) != null
				&& present.findViewById(R.id.present_image).getTag() != null);
		click(present, R.id.present_image);
		waitUntil("given", present::isFinishing);
		returnResult(chat, present);
		// The present's result adds a third item at once; the last drawn row then shows the
		// present icon, and the Store records the message as [礼物]玫瑰.
		assertEquals(3, itemCount(list));
		waitUntil("bubble", () -> list.getChildAt(list.getChildCount() - 1).findViewById(R.id.message_present_iv)
				.getVisibility() == View.VISIBLE);
		assertTrue(BackendServer.store().messages(2, 3).contains("[礼物]玫瑰"));
	}

	@Test
	public void blankMessageIsNotSent() {
		signIn("1900000002");
		UAiConversationActivity chat = launch(UAiConversationActivity.class, friendIntent(3, "小美"));
		ListView list = chat(chat);
		send(chat, "   ");
		assertEquals(2, itemCount(list));
		// Whitespace-only text adds nothing, either to the list or to the Store.
		assertEquals(2, BackendServer.store().messages(2, 3).size());
	}

	@Test
	public void messageToAMemberWhoBlockedMeIsTakenBack() {
		signIn("1900000002");
		// Member 3 blocks member 2, so the server refuses member 2's messages to 3.
		BackendServer.store().user(3).blocked.add(2L);
		UAiConversationActivity chat = launch(UAiConversationActivity.class, friendIntent(3, "小美"));
		ListView list = chat(chat);
		send(chat, "在吗");
		// The wait ends with two items in the list and no 在吗 in the Store.
		waitUntil("taken back", () -> itemCount(list) == 2);
		assertFalse(BackendServer.store().messages(2, 3).contains("在吗"));
	}
}
