/*
 * Base tab container that passes unread-message types to an enclosing UAiMainActivity, does
 * nothing under any other parent, and shows short toasts.
 */
package com.zalrilin.alarmclock.activity;

import android.app.Activity;
import android.app.TabActivity;
import android.widget.Toast;

public class UAiTabActivity extends TabActivity {

	protected void postNotReadMessage(int[] types) {
		Activity parent = getParent();
		if (parent != null && parent instanceof UAiMainActivity) {
			UAiMainActivity mainTab = (UAiMainActivity) parent;
			mainTab.processNotReadMessage(types);
		}
	}

	protected void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

}
