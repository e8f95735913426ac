package com.zalrilin.alarmclock.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.zalrilin.alarmclock.AppTestCase;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.activity.UAiFriendActivity;
import com.zalrilin.alarmclock.activity.UAiFriendListActivity;

import org.junit.Test;

public class FriendTest extends AppTestCase {

	@Test
	public void friendListsShowMutualFollowingFans() {
		signIn("1900000002");
		UAiFriendActivity friends = launch(UAiFriendActivity.class);
		UAiFriendListActivity mutual = (UAiFriendListActivity) friends.getCurrentActivity();
		ListView list = mutual.findViewById(R.id.list);
		waitUntil("mutual list", () -> list.getAdapter().getCount() > 2);
		assertEquals(4, list.getAdapter().getCount());
	}
}
