/*
 * Drives the member operation menu and the blacklist under Robolectric against BackendServer, and
 * checks each outcome in the Store. menuOf opens a member's space by id and follows its right icon
 * to the menu. From a space, the menu's two options are block and report; from a conversation, the
 * second option deletes the conversation. The conversation test pauses and resumes the message
 * centre's controller around the chat, so the private list reloads when the centre regains focus.
 */
package com.zalrilin.alarmclock.friend;

import static com.zalrilin.alarmclock.friend.Screens.row;
import static com.zalrilin.alarmclock.friend.Screens.rows;
import static com.zalrilin.alarmclock.friend.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.zalrilin.alarmclock.AppTestCase;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.activity.UAiBlackListActivity;
import com.zalrilin.alarmclock.activity.UAiConversationActivity;
import com.zalrilin.alarmclock.activity.UAiFriendSpaceActivity;
import com.zalrilin.alarmclock.activity.UAiMemberOperationActivity;
import com.zalrilin.alarmclock.activity.UAiMessageTabActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;

/** Block and report from a member's space, delete a conversation, the blacklist and unblock. */
public class BlockTest extends AppTestCase {

	private static UAiMemberOperationActivity menuOf(long id, String name) {
		UAiFriendSpaceActivity space = launch(UAiFriendSpaceActivity.class, friendIntent(id, name));
		click(space, R.id.navigation_right_iv);
		return follow(UAiMemberOperationActivity.class);
	}

	@Test
	public void blockThenUnblockFromTheBlacklist() {
		signIn("1900000002");
		UAiMemberOperationActivity menu = menuOf(6, "老王");
		click(menu, R.id.video_opt_a);
		confirmDialog();
		// Blocking finishes the menu, shows 已加入到黑名单 and adds 6 to member 2's blocked set in the
		// Store.
		waitUntil("blocked", menu::isFinishing);
		assertEquals("已加入到黑名单", toastText());
		assertTrue(BackendServer.store().user(2).blocked.contains(6L));
		UAiMemberOperationActivity again = menuOf(6, "老王");
		click(again, R.id.video_opt_a);
		confirmDialog();
		waitUntil("blocked before", again::isFinishing);
		// A second block of the same member is refused with 该用户已经在黑名单中, yet the menu still
		// finishes.
		assertEquals("该用户已经在黑名单中", toastText());
		ListView list = launch(UAiBlackListActivity.class).findViewById(R.id.list);
		// The blacklist must show 老王 as its only row.
		waitUntil("blacklist", () -> rows(list, R.id.friend_name).equals(Arrays.asList("老王")));
		tap(row(list, "老王").findViewById(R.id.friend_right_btn));
		confirmDialog();
		// Unblocking, after its confirmation, removes the row and takes 6 out of the blocked set.
		waitUntil("unblocked", () -> itemCount(list) == 0);
		assertFalse(BackendServer.store().user(2).blocked.contains(6L));
	}

	@Test
	public void reportAMember() {
		signIn("1900000002");
		UAiMemberOperationActivity menu = menuOf(6, "老王");
		click(menu, R.id.video_opt_b);
		confirmDialog();
		waitUntil("reported", menu::isFinishing);
		assertEquals("举报成功", toastText());
		// One report from this test leaves the Store's report list at size 1.
		assertEquals(1, BackendServer.store().reports().size());
	}

	@Test
	public void deleteAConversation() {
		signIn("1900000002");
		// A message from member 4 gives member 2 a conversation with 大伟 beside the one with 小美.
		BackendServer.store().sendMessage(4, 2, "早上好");
		// Built by controller so that it can be paused and resumed by hand; getCurrentActivity is
		// its private-message tab.
		ActivityController<UAiMessageTabActivity> centre = Robolectric.buildActivity(UAiMessageTabActivity.class).setup();
		Activity privates = centre.get().getCurrentActivity();
		ListView conversations = privates.findViewById(R.id.message_list);
		waitUntil("conversations", () -> rows(conversations, R.id.action_title).equals(Arrays.asList("大伟", "小美")));
		tap(row(conversations, "小美"));
		centre.pause(); // the conversation covers the message centre
		UAiConversationActivity chat = follow(UAiConversationActivity.class);
		ListView messages = chat.findViewById(R.id.message_list);
		// The conversation with 小美 already holds two messages.
		waitUntil("history", () -> itemCount(messages) == 2);
		click(chat, R.id.top_bar_right_btn);
		UAiMemberOperationActivity menu = follow(UAiMemberOperationActivity.class);
		// In a conversation's menu the second option deletes the conversation instead of
		// reporting.
		click(menu, R.id.video_opt_b);
		waitUntil("deleted", menu::isFinishing);
		returnResult(chat, menu);
		// The menu's result closes the conversation.
		assertTrue(chat.isFinishing());
		centre.resume(); // back on the message centre, the private list reloads
		waitUntil("the other conversation", () -> rows(conversations, R.id.action_title).equals(Arrays.asList("大伟")));
		// Deleting removes only the conversation from member 2's list; the Store still holds both
		// messages between 2 and 3.
		assertEquals(2, BackendServer.store().messages(2, 3).size());
	}
}
