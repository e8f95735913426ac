/*
 * Opens member spaces through space(), which launches UAiFriendSpaceActivity for an id and a name
 * and waits until the video list has items. The tests then check the video, present and info tabs,
 * and the buttons that lead to other screens. One ListView serves both videos and presents,
 * switched by the tab layouts. The signed-in member sets the relationship: member 3 may remind
 * member 2, member 6 may not, and member 2 follows the official account 1.
 */
package com.zalrilin.alarmclock.friend;

import static com.zalrilin.alarmclock.friend.Screens.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.zalrilin.alarmclock.AppTestCase;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.activity.UAiConversationActivity;
import com.zalrilin.alarmclock.activity.UAiFansListActivity;
import com.zalrilin.alarmclock.activity.UAiFriendSpaceActivity;
import com.zalrilin.alarmclock.activity.UAiMemberOperationActivity;
import com.zalrilin.alarmclock.activity.UAiPresentActivity;
import com.zalrilin.alarmclock.activity.UAiRemindEditActivity;
import com.zalrilin.alarmclock.pojo.DynamicInfo;

import java.util.Arrays;

import org.junit.Test;

import backend.BackendServer;

/** A member's space (videos, presents received, info) and what it offers; the official account (116). */
public class FriendSpaceTest extends AppTestCase {

	private static UAiFriendSpaceActivity space(long id, String name) {
		UAiFriendSpaceActivity space = launch(UAiFriendSpaceActivity.class, friendIntent(id, name));
		ListView list = space.findViewById(R.id.video_list_view);
		waitUntil("space", () -> itemCount(list) > 0);
		return space;
	}

	@Test
	public void showsVideosPresentsAndInfo() {
		signIn("1900000003");
		UAiFriendSpaceActivity space = space(2, "阿杰");
		ListView list = space.findViewById(R.id.video_list_view);
		// 阿杰, member 2, has two videos, and the first one's memo is 周末去爬山.
		assertEquals(2, itemCount(list));
		assertEquals("周末去爬山", ((DynamicInfo) wrappedAdapter(list).getItem(0)).getVideo().getVideoMemo());
		click(space, R.id.tab_layout_present);
		// The present tab reuses the video ListView and shows a single row reading 1个.
		waitUntil("presents", () -> rows(list, R.id.present_info).equals(Arrays.asList("1个")));
		click(space, R.id.tab_layout_info);
		assertEquals("阿杰", settingValue(space, R.id.nick_name_item));
		assertEquals("北京-北京", settingValue(space, R.id.city_item));
	}

	@Test
	public void reopenedSpaceComesFromTheCache() {
		signIn("1900000003");
		space(2, "阿杰").finish();
		UAiFriendSpaceActivity again = launch(UAiFriendSpaceActivity.class, friendIntent(2, "阿杰"));
		// The second launch shows both videos without any wait, so they come from data kept by the
		// first visit.
		assertEquals(2, itemCount(again.findViewById(R.id.video_list_view)));
		click(again, R.id.tab_layout_info);
		assertEquals("阿杰", settingValue(again, R.id.nick_name_item));
	}

	@Test
	public void opensMessagePresentRemindFansAndMenu() {
		signIn("1900000003");
		UAiFriendSpaceActivity space = space(2, "阿杰");
		click(space, R.id.private_message_btn);
		// The conversation gets the member id as an int extra, while the reminder editor gets it
		// as a long extra.
		assertEquals(2, nextStartedActivity(UAiConversationActivity.class).getIntExtra("intent_action_key_follow", -1));
		click(space, R.id.send_present_btn);
		assertEquals("1", nextStartedActivity(UAiPresentActivity.class).getStringExtra("key_present_type"));
		click(space, R.id.remind_friend_btn);
		assertEquals(2L, nextStartedActivity(UAiRemindEditActivity.class).getLongExtra("intent_action_key_friend_id", 0));
		click(space, R.id.navigation_right_iv);
		nextStartedActivity(UAiMemberOperationActivity.class);
		click(space, R.id.fans_layout);
		ListView fans = follow(UAiFansListActivity.class).findViewById(R.id.list);
		// Member 2's fans are 小美, 大伟 and 老王.
		waitUntil("fans", () -> rows(fans, R.id.friend_name).equals(Arrays.asList("小美", "大伟", "老王")));
	}

	@Test
	public void remindNeedsMutualFollow() {
		signIn("1900000006");
		UAiFriendSpaceActivity space = space(2, "阿杰");
		click(space, R.id.remind_friend_btn);
		// Member 6 is a fan of 2 but not followed back, so no editor starts and a toast explains
		// why.
		assertNull(shadowOf(app()).getNextStartedActivity());
		assertEquals("你们还未相互关注\n无法给Ta发送视频提醒", toastText());
	}

	@Test
	public void officialAccountCannotBeUnfollowed() {
		signIn("1900000002");
		UAiFriendSpaceActivity space = space(1, "林小雨");
		click(space, R.id.follow_btn);
		confirmDialog();
		waitUntil("refusal", () -> "不能取消关注官方账号".equals(toastText()));
		// The follow button on a followed account asks to unfollow; for account 1 the backend
		// refuses and the follow stays.
		assertTrue(BackendServer.store().user(2).follows.contains(1L));
	}
}
