/*
 * Builds a title-less dialog with a message and up to two buttons. The Builder collects text and
 * listeners. create then inflates the layout, wires each button through setupButton, and hides the
 * divider or the whole button row to match the buttons that were set up.
 */
package com.zalrilin.alarmclock.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zalrilin.alarmclock.R;

/**
 * 自定义提示框：一段提示文字，下方最多两个按钮（确定、取消）。
 */
public class UAiCustomDialog extends Dialog {

	public UAiCustomDialog(Context context) {
		super(context);
	}

	/**
	 * A button is shown only when both its title and its listener are given. Without buttons the
	 * dialog shows the message alone.
	 */
	public static class Builder {
		private Context context;
		private String message;
		private String positiveTitle;
		private String negativeTitle;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Calling this again replaces the earlier title and listener.
		 */
		public Builder setPositiveButton(String title, DialogInterface.OnClickListener listener) {
			this.positiveTitle = title;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String title, DialogInterface.OnClickListener listener) {
			this.negativeTitle = title;
			this.negativeListener = listener;
			return this;
		}

		public UAiCustomDialog create() {
			final UAiCustomDialog dialog = new UAiCustomDialog(context);
			// Window features must be requested before setContentView, so this order has to stay.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.uai_custom_dialog_layout);
			// A transparent window background leaves only the layout's own background visible.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			((TextView) dialog.findViewById(R.id.dialog_message)).setText(message);

			boolean hasPositive = setupButton(dialog, (TextView) dialog.findViewById(R.id.dialog_ok),
					positiveTitle, positiveListener, DialogInterface.BUTTON_POSITIVE);
			boolean hasNegative = setupButton(dialog, (TextView) dialog.findViewById(R.id.dialog_cancel),
					negativeTitle, negativeListener, DialogInterface.BUTTON_NEGATIVE);
			// 两个按钮之间的分隔线
			dialog.findViewById(R.id.line_view).setVisibility(hasPositive && hasNegative ? View.VISIBLE : View.GONE);
			dialog.findViewById(R.id.dialog_button_view).setVisibility(
					hasPositive || hasNegative ? View.VISIBLE : View.GONE);
			return dialog;
		}

		/**
		 * Returns whether the button is shown, which create uses to decide on the divider and the
		 * row.
		 */
		private boolean setupButton(final UAiCustomDialog dialog, TextView button, String title,
				final DialogInterface.OnClickListener listener, final int which) {
			if (title == null || listener == null) {
				button.setVisibility(View.GONE);
				return false;
			}
			button.setText(title);
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener gets the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE. The
					// dialog is not dismissed here, so a listener that should close it must call
					// dismiss itself.
					listener.onClick(dialog, which);
				}
			});
			return true;
		}
	}
}
