package com.zalrilin.alarmclock.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrilin.alarmclock.R;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Reads and taps the screens of the friends area: list rows, the app's confirm dialog, its toasts. */
final class Screens {

	private Screens() {
	}

	/** The texts of the first TextView with an id of each shown row (headers and footers left out). */
	static List<String> rows(ListView list, int textId) {
		shadowOf(Looper.getMainLooper()).idle();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = list.getChildAt(i).findViewById(textId);
			if (text != null && list.getChildAt(i).getVisibility() == View.VISIBLE) {
				out.add(text.getText().toString());
			}
		}
		return out;
	}

	/** How many items the list's own adapter holds (headers and footers left out). */
	static int items(ListView list) {
		shadowOf(Looper.getMainLooper()).idle();
		return adapter(list) == null ? 0 : adapter(list).getCount();
	}

	/** An item of the list's own adapter. */
	@SuppressWarnings("unchecked")
	static <T> T item(ListView list, int position) {
		return (T) adapter(list).getItem(position);
	}

	private static ListAdapter adapter(ListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** The activity that the app asked for last, which must be of the given type (not started). */
	static Intent started(Class<?> type) {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no activity started, expected " + type.getSimpleName(), next);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return next;
	}

	/** The shown row that holds a TextView with this text. */
	static View row(ListView list, String text) {
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (holds(list.getChildAt(i), text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row with " + text);
	}

	private static boolean holds(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (holds(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	static void tap(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the positive button of the dialog shown last (the app's UAiCustomDialog). */
	static void confirm() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", dialog);
		tap(dialog.findViewById(R.id.dialog_ok));
	}

	/** The text of the latest toast, the app's own toast view included. */
	static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		View view = toast.getView() == null ? null : toast.getView().findViewById(R.id.toast_message);
		return view instanceof TextView ? ((TextView) view).getText().toString() : ShadowToast.getTextOfLatestToast();
	}
}
