/*
 * Covers the friend screens: the three tabs of UAiFriendActivity, the add screen's search and hot
 * list, and the Sina Weibo friend list with follow and invite. Each test signs in, opens a screen,
 * acts through Screens.row and tap, and waits until the list or the Store shows the change. list()
 * switches a tab and waits for its rows, because each tab loads from the backend after the switch.
 */
package com.zalrilin.alarmclock.friend;

import static com.zalrilin.alarmclock.friend.Screens.row;
import static com.zalrilin.alarmclock.friend.Screens.rows;
import static com.zalrilin.alarmclock.friend.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zalrilin.alarmclock.AppTestCase;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.activity.UAiConversationActivity;
import com.zalrilin.alarmclock.activity.UAiFriendActivity;
import com.zalrilin.alarmclock.activity.UAiFriendAddActivity;
import com.zalrilin.alarmclock.activity.UAiFriendListActivity;
import com.zalrilin.alarmclock.activity.UAiFriendSinaListActivity;
import com.zalrilin.alarmclock.activity.UAiFriendSpaceActivity;
import com.zalrilin.alarmclock.activity.UAiLoginActivity;
import com.zalrilin.alarmclock.activity.UAiRemindEditActivity;
import com.zalrilin.alarmclock.activity.UAiSettingActivity;
import com.zalrilin.alarmclock.application.UAiApplication;
import com.zalrilin.alarmclock.entity.MemberEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;
import backend.Store;

/** The three friend lists, follow and unfollow, search, Sina friends. */
public class FriendListTest extends AppTestCase {

	/**
	 * Tab 0 is mutual friends, 1 following and 2 fans, as listsShowMutualFollowingAndFans checks;
	 * the wait ends once the tab shows at least one name.
	 */
	private static ListView list(UAiFriendActivity friends, int tab) {
		friends.getTabHost().setCurrentTab(tab);
		ListView list = ((UAiFriendListActivity) friends.getCurrentActivity()).findViewById(R.id.list);
		waitUntil("list of tab " + tab, () -> !rows(list, R.id.friend_name).isEmpty());
		return list;
	}

	@Test
	public void listsShowMutualFollowingAndFans() {
		signIn("1900000002");
		UAiFriendActivity friends = launch(UAiFriendActivity.class);
		ListView mutual = list(friends, 0);
		assertEquals(Arrays.asList("大伟", "小美"), rows(mutual, R.id.friend_name));
		tap(row(mutual, "小美").findViewById(R.id.friend_right_btn));
		// On the mutual tab the right button opens the reminder editor with the friend's id, and
		// 小美 is member 3.
		assertEquals(3L, nextStartedActivity(UAiRemindEditActivity.class).getLongExtra("intent_action_key_friend_id", 0));
		ListView following = list(friends, 1);
		assertEquals(Arrays.asList("大伟", "小美", "林小雨"), rows(following, R.id.friend_name));
		tap(row(following, "大伟").findViewById(R.id.friend_right_btn));
		// On the following tab the right button opens a conversation, and a tap on the row itself
		// opens the member's space.
		nextStartedActivity(UAiConversationActivity.class);
		tap(row(following, "大伟"));
		nextStartedActivity(UAiFriendSpaceActivity.class);
		assertEquals(Arrays.asList("小美", "大伟", "老王"), rows(list(friends, 2), R.id.friend_name));
	}

	@Test
	public void signedOutAsksForLoginThenLoadsTheList() {
		signIn("1900000002");
		list(launch(UAiFriendActivity.class), 0); // a list has loaded before in this process
		UAiSettingActivity settings = launch(UAiSettingActivity.class);
		click(settings, R.id.logout_btn);
		confirmDialog();
		// The logout needs a confirmation and ends with the static user id at 0.
		waitUntil("logged out", () -> UAiApplication.mUserId == 0);

		// Built by controller so it can be paused while login is on top and resumed after it.
		ActivityController<UAiFriendActivity> friends = Robolectric.buildActivity(UAiFriendActivity.class).setup();
		UAiLoginActivity login = follow(UAiLoginActivity.class);
		friends.pause();
		// Sets the Weibo uid that the Sina login uses, so the new session is a different member
		// whose only mutual friend is 阿杰.
		System.setProperty("weibo.uid", "1900000003");
		click(login, R.id.login_sina);
		waitUntil("sign-in", login::isFinishing);
		returnResult(friends.get(), login);
		// Resuming after the login result loads the mutual list for the new member.
		friends.resume();
		assertEquals(Arrays.asList("阿杰"), rows(list(friends.get(), 0), R.id.friend_name));
	}

	@Test
	public void expiredSessionAsksForLogin() {
		signIn("1900000002");
		// Resetting the backend after sign-in leaves the app holding a session the server no
		// longer knows, so the friends screen asks for login.
		BackendServer.reset();
		launch(UAiFriendActivity.class);
		// Waits for any started activity before checking that it is the login screen.
		waitUntil("login", () -> shadowOf(app()).peekNextStartedActivity() != null);
		follow(UAiLoginActivity.class);
	}

	@Test
	public void followAFanBackThenUnfollow() {
		signIn("1900000002");
		ListView fans = list(launch(UAiFriendActivity.class), 2);
		tap(row(fans, "老王").findViewById(R.id.friend_right_btn));
		waitUntil("follow", () -> BackendServer.store().user(2).follows.contains(6L));
		// Following fan 老王 back adds 6 to member 2's follows and makes them mutual.
		waitUntil("toast", () -> "你们已互相关注".equals(toastText()));
		// The same button now unfollows, after a confirmation.
		tap(row(fans, "老王").findViewById(R.id.friend_right_btn));
		confirmDialog();
		waitUntil("unfollow", () -> !BackendServer.store().user(2).follows.contains(6L));
		waitUntil("toast", () -> "已取消关注".equals(toastText()));
	}

	@Test
	public void searchFindsUsersAndBlankShowsHotList() {
		signIn("1900000002");
		click(launch(UAiFriendActivity.class), R.id.top_bar_right_btn);
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		UAiFriendAddActivity add = follow(UAiFriendAddActivity.class);
		ListView found = add.findViewById(R.id.member_list);
		((EditText) add.findViewById(R.id.friend_search_et)).setText("小 美");
		click(add, R.id.friend_search_btn);
		// A query with a space inside the name matches no one and shows the empty view.
		waitUntil("no match", () -> add.findViewById(R.id.list_is_empty_view).getVisibility() == View.VISIBLE);
		((EditText) add.findViewById(R.id.friend_search_et)).setText("老王");
		click(add, R.id.friend_search_btn);
		waitUntil("search", () -> rows(found, R.id.list_item_title).equals(Arrays.asList("老王")));
		// The right icon on a search row follows that member.
		tap(row(found, "老王").findViewById(R.id.list_item_right_icon));
		waitUntil("follow", () -> BackendServer.store().user(2).follows.contains(6L));
		((EditText) add.findViewById(R.id.friend_search_et)).setText("小美");
		click(add, R.id.friend_search_btn);
		waitUntil("mutual friend", () -> rows(found, R.id.list_item_title).equals(Arrays.asList("小美")));
		tap(row(found, "小美").findViewById(R.id.list_item_right_icon));
		// For 小美, already followed, the same icon asks for an unfollow confirmation instead.
		assertEquals("确定取消关注？", dialogMessage());
		((EditText) add.findViewById(R.id.friend_search_et)).setText(" ");
		click(add, R.id.friend_search_btn);
		// A blank query shows the hot list, which is read from the wrapped adapter's MemberEntity
		// items.
		waitUntil("hot list", () -> itemCount(found) > 1);
		List<String> hot = new ArrayList<String>();
		for (int i = 0; i < itemCount(found); i++) {
			hot.add(((MemberEntity) wrappedAdapter(found).getItem(i)).getNickName());
		}
		assertEquals(Arrays.asList("林小雨", "小美", "糖糖", "大伟", "老王"), hot);
	}

	@Test
	public void aFailedSearchCanBeTriedAgain() {
		UAiFriendAddActivity add = launch(UAiFriendAddActivity.class);
		((EditText) add.findViewById(R.id.friend_search_et)).setText("老王");
		BackendServer.stop();
		click(add, R.id.friend_search_btn);
		// With the server stopped the search fails, and the button must come back enabled with the
		// progress bar gone so the user can search again.
		waitUntil("the search button back", () -> add.findViewById(R.id.friend_search_btn).isEnabled());
		assertEquals(View.GONE, add.findViewById(R.id.uai_load_progress_pb).getVisibility());
	}

	@Test
	public void sinaFriendsFollowJoinedInviteOthers() {
		// signIn returns the new member's id, which then follows member 3 before the Sina list
		// opens.
		BackendServer.store().follow(signIn(String.valueOf(Store.DEFAULT_WEIBO_UID)), 3);
		click(launch(UAiFriendAddActivity.class), R.id.add_sina_weibo_friend);
		UAiFriendSinaListActivity sina = follow(UAiFriendSinaListActivity.class);
		ListView joined = sina.findViewById(R.id.has_join_list);
		ListView others = sina.findViewById(R.id.un_join_list);
		// 阿杰 is the only Weibo friend who has joined.
		waitUntil("joined", () -> rows(joined, R.id.list_item_title).equals(Arrays.asList("阿杰")));
		Store.User me = BackendServer.store().userByWeibo(Store.DEFAULT_WEIBO_UID);
		tap(row(joined, "阿杰").findViewById(R.id.list_item_right_icon));
		// Following 阿杰 adds 2 to this member's follows, so 阿杰 is member 2.
		waitUntil("follow", () -> me.follows.contains(2L));

		waitUntil("not joined", () -> rows(others, R.id.list_item_title).contains("微博好友甲"));
		tap(row(others, "微博好友甲").findViewById(R.id.list_item_right_icon));
		waitUntil("invite one", () -> "邀请成功".equals(toastText()));
		// Inviting one friend who has not joined records that friend's Weibo uid in the invited
		// collection.
		assertTrue(me.invited.contains(1900000101L));
		click(sina, R.id.navigation_right_tv);
		click(sina, R.id.navigation_right_tv);
		// Two taps on the right navigation text and a confirmation invite the listed friends all
		// at once; together with the earlier invite, the collection ends with 3 entries.
		confirmDialog();
		waitUntil("invite many", () -> "一键邀请成功".equals(toastText()));
		assertEquals(3, me.invited.size());
	}

	@Test
	public void inviteManyWithoutTheListDoesNothing() {
		signIn(String.valueOf(Store.DEFAULT_WEIBO_UID));
		BackendServer.stop();
		UAiFriendSinaListActivity sina = launch(UAiFriendSinaListActivity.class);
		click(sina, R.id.navigation_right_tv);
		// With the server down the list never loads, so the invite-many tap leaves the select-all
		// text hidden.
		assertEquals(View.GONE, sina.findViewById(R.id.check_all_tv).getVisibility());
	}
}
