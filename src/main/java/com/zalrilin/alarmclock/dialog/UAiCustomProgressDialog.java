/*
 * Builds a centred progress dialog with the CustomProgressDialog theme and a fixed layout. Each
 * createDialog call makes a new instance and overwrites the static customProgressDialog field with
 * it.
 */
package com.zalrilin.alarmclock.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;

import com.zalrilin.alarmclock.R;

public class UAiCustomProgressDialog extends Dialog {

	private static UAiCustomProgressDialog customProgressDialog = null;
	private Context context = null;

	public UAiCustomProgressDialog(Context context) {
		super(context);
		this.context = context;
	}

	public UAiCustomProgressDialog(Context context, int theme) {
		// Leaves the context field null, and this is the constructor createDialog uses.
		super(context, theme);
	}

	public static UAiCustomProgressDialog createDialog(Context context) {
		customProgressDialog = new UAiCustomProgressDialog(context,
				R.style.CustomProgressDialog);
		customProgressDialog.setContentView(R.layout.uai_custom_progress_dialog_layout);
		customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;

		return customProgressDialog;
	}
}
