// Stand-in for the Umeng analytics SDK: records page sessions and events in a log line and an in-memory list; sends nothing.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	/** Everything recorded so far, oldest first: "resume:Page", "pause:Page", "event:Page:name". */
	static final List<String> records = new ArrayList<String>();

	public static void onResume(Context context) {
		record("resume:" + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		record("pause:" + context.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String eventId) {
		record("event:" + context.getClass().getSimpleName() + ":" + eventId);
	}

	private static void record(String line) {
		synchronized (records) {
			records.add(line);
		}
		Log.i(TAG, line);
	}
}
