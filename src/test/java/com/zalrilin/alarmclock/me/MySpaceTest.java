package com.zalrilin.alarmclock.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrilin.alarmclock.AppTestCase;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.activity.UAiMySpaceActivity;

import org.junit.Test;

/** H1-H4: my space, avatar and cover, editing my info, my assistants. */
public class MySpaceTest extends AppTestCase {

	@Test
	public void mySpaceShowsTabs() {
		signIn("1900000002");
		UAiMySpaceActivity space = launch(UAiMySpaceActivity.class);
		ListView list = space.findViewById(R.id.video_list_view);
		waitUntil("info", () -> "阿杰的签名".equals(((TextView) space.findViewById(R.id.space_signature_tv)).getText().toString()));
		click(space, R.id.tab_layout_video);
		waitUntil("videos", () -> list.getAdapter().getCount() > 3);
	}
}
