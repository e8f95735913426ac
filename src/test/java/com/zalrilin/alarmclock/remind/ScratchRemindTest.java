package com.zalrilin.alarmclock.remind;

import com.zalrilin.alarmclock.AppTestCase;
import com.zalrilin.alarmclock.activity.UAiRemindActivity;
import org.junit.Test;
import java.util.Calendar;

public class ScratchRemindTest extends AppTestCase {
	@Test
	public void smoke() {
		System.out.println("CLOCK sys=" + System.currentTimeMillis() + " cal=" + Calendar.getInstance().getTimeInMillis() + " tz=" + java.util.TimeZone.getDefault().getID());
		UAiRemindActivity a = launch(UAiRemindActivity.class);
		System.out.println("CLOCK sys=" + System.currentTimeMillis() + " cal=" + Calendar.getInstance().getTimeInMillis());
	}
}
