/*
 * Drives the video comment screen through the shared test helpers against the in-process backend,
 * and checks both the list rows and what the backend store holds. Each test signs in, opens the
 * screen for a video and its owner, waits for the list to load, then types and sends through the
 * same edit box and send button. The activity's static last-comment time is shared across tests,
 * so it is cleared around each one; otherwise a comment sent in one test could trip the 30-second
 * limit in the next.
 */
package com.zalrilin.alarmclock.take;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrilin.alarmclock.AppTestCase;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.activity.UAiVideoCommentActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import backend.BackendServer;

/** A video's comments: list, reply, add, delete one's own; one comment per 30 seconds. */
public class VideoCommentTest extends AppTestCase {

	/**
	 * Runs both before and after each test, so neither this class nor a later one starts with a
	 * leftover last-comment time.
	 */
	@Before
	@After
	public void noRecentComment() {
		UAiVideoCommentActivity.TIME_LAST_COMMENT = 0L;
	}

	@Test
	public void listReplyAddAndDeleteOwnComment() {
		signIn("1900000002");
		UAiVideoCommentActivity screen = open(3, 2);
		ListView list = (ListView) screen.findViewById(R.id.comment_list);
		// The list fills from the backend asynchronously, so row checks first wait for the
		// expected count.
		waitUntil("comments", () -> itemCount(list) == 2);
		// Rows are newest first: row 0 is the owner's earlier reply and row 1 is user 3's original
		// comment.
		assertEquals("谢谢捧场", text(list, 0, R.id.action_content));
		// user 3's comment: a tap on it starts a reply
		shownRow(list, 1).findViewById(R.id.video_comment_item_layout).performClick();
		send(screen, "你也来看看");
		waitUntil("reply", () -> itemCount(list) == 3);
		assertEquals("阿杰 回复 小美", text(list, 0, R.id.action_title));

		send(screen, "自己顶一下");
		waitUntil("comment", () -> itemCount(list) == 4);
		// The store lists entries newest first, as author:text or, for a reply,
		// author->target:text; the second send has no target, so the reply target does not carry
		// over to the next comment.
		assertEquals(List.of("2:自己顶一下", "2->3:你也来看看", "2->3:谢谢捧场", "3:哈哈哈太逗了"), BackendServer.store().comments(3));

		shownRow(list, 0).findViewById(R.id.right_btn).performClick();
		confirmDialog();
		waitUntil("deleted", () -> itemCount(list) == 3);
		// After the delete, row 2 is user 3's comment, and its delete button stays hidden because
		// it is not the signed-in user's.
		assertEquals(View.INVISIBLE, shownRow(list, 2).findViewById(R.id.right_btn).getVisibility());
		assertEquals(List.of("2->3:你也来看看", "2->3:谢谢捧场", "3:哈哈哈太逗了"), BackendServer.store().comments(3));
	}

	@Test
	public void aSecondCommentWithin30SecondsIsRefused() {
		signIn("1900000004");
		UAiVideoCommentActivity screen = open(6, 3);
		ListView list = (ListView) screen.findViewById(R.id.comment_list);
		waitUntil("comments", () -> itemCount(list) == 1);
		send(screen, "好萌");
		waitUntil("comment", () -> itemCount(list) == 2);
		send(screen, "再说一句");
		// The refused send shows this toast instead of adding a row, and the store below holds
		// only the first comment.
		assertEquals("有爱提醒您说话太快了先休息下吧^^", toastText());
		assertEquals(List.of("4:好萌", "5:好可爱"), BackendServer.store().comments(6));
	}

	static UAiVideoCommentActivity open(long videoId, long ownerId) {
		Intent intent = new Intent(app(), UAiVideoCommentActivity.class);
		intent.putExtra("intent_action_video_id", videoId);
		intent.putExtra("intent_action_key_friend_id", ownerId);
		return launch(UAiVideoCommentActivity.class, intent);
	}

	private static void send(UAiVideoCommentActivity screen, String text) {
		((EditText) screen.findViewById(R.id.comment_content_et)).setText(text);
		click(screen, R.id.comment_send_btn);
	}

	private static String text(ListView list, int position, int id) {
		return ((TextView) shownRow(list, position).findViewById(id)).getText().toString();
	}
}
