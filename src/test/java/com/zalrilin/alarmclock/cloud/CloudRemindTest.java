package com.zalrilin.alarmclock.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.Gallery;
import android.widget.TextView;

import com.zalrilin.alarmclock.AppTestCase;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.activity.UAiRemindActivity;
import com.zalrilin.alarmclock.activity.UAiRemindEditActivity;
import com.zalrilin.alarmclock.database.dao.UAiAssistantVideoDao;
import com.zalrilin.alarmclock.entity.AssistantVideoEntity;
import com.zalrilin.alarmclock.util.UAiImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;
import backend.Store;

/** D1-D4: send a reminder to a friend, the lists, accept, reject and delete. */
public class CloudRemindTest extends AppTestCase {

	private static final long DAY = 24 * 3600_000L;

	@Test
	public void sendToFriendUploadsThenReminds() throws Exception {
		signIn("1900000002");
		selfVideo();
		int before = BackendServer.store().reminds().size();
		UAiRemindActivity day = launch(UAiRemindActivity.class);
		UAiRemindEditActivity editor = openEditorTomorrow(day);
		click(editor, R.id.navigation_bar_title_tv);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("提醒TA", ((TextView) editor.findViewById(R.id.navigation_bar_title_tv)).getText().toString());
		Gallery gallery = editor.findViewById(R.id.assistant_gallery);
		waitUntil("friends", () -> gallery.getAdapter() != null && gallery.getAdapter().getCount() > 0);
		click(editor, R.id.navigation_bar_right_btn);
		assertTrue(editor.isFinishing());
		shadowOf(day).receiveResult(editor.getIntent(), Activity.RESULT_OK, shadowOf(editor).getResultIntent());
		waitUntil("yun-remind", () -> BackendServer.store().reminds().size() > before);
		Store.Remind sent = BackendServer.store().reminds().get(before);
		assertEquals(2, sent.from);
	}

	/** Picks tomorrow on the day view's calendar, then opens the editor from its add button. */
	private static UAiRemindEditActivity openEditorTomorrow(UAiRemindActivity day) {
		click(day, R.id.remind_year_month_day);
		Intent calendar = shadowOf(day).getNextStartedActivityForResult().intent;
		shadowOf(day).receiveResult(calendar, Activity.RESULT_OK, new Intent().putExtra("intent_key_date_time",
				System.currentTimeMillis() + DAY));
		shadowOf(app()).clearNextStartedActivities();
		click(day, R.id.remind_add_btn);
		return follow(UAiRemindEditActivity.class);
	}

	/** A video of my own library (assistant 0, files under assistant_me), as recording leaves it. */
	private static void selfVideo() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "zalrilin/sns/assistant_me/video");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, "self_1.mp4"))) {
			out.write(new byte[4096]);
		}
		Bitmap pic = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		UAiImageUtil.saveImageFile(pic, new File(dir, "self_1.png").getPath());
		AssistantVideoEntity video = new AssistantVideoEntity();
		video.setAssistantId(0L);
		video.setVideoPath("self_1.mp4");
		video.setThumbnailPath("self_1.png");
		UAiAssistantVideoDao.saveVideo(video);
	}
}
