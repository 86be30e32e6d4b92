/*
 * Builds a styled Dialog from the dialog_base layout, filling in the title, the message and up to
 * two buttons. Taps on either button go to one listener, with BTN_CONFIRM or BTN_CANCEL as the
 * argument. The dialog is returned unshown. The caller must show it and dismiss it, because the
 * click handler only forwards the tap.
 */
package com.valsalix.yzsbsjb.uitls;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valsalix.yzsbsjb.R;

public class DialogFactory {
	public static final int BTN_CONFIRM = 1;
	public static final int BTN_CANCEL = 2;

	public interface OnDialogButtonClickListener {
		public void onButtonClick(Dialog dialog, int confirmOrCancel);
	}

	/**
	 * @param confirm
	 *            null 隐藏确定按钮
	 * @param cancel
	 *            null 隐藏取消按钮
	 */
	public Dialog createDialog(Context context, String title, String message, String confirm, String cancel,
			final OnDialogButtonClickListener listener) {
		final Dialog dialog;
		final View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_base, null);
		TextView yes = (TextView) dialogView.findViewById(R.id.tv_dialog_yes);
		TextView no = (TextView) dialogView.findViewById(R.id.tv_dialog_no);
		TextView msg = (TextView) dialogView.findViewById(R.id.tv_dialog_message);
		TextView titleView = (TextView) dialogView.findViewById(R.id.tv_dialog_title);
		dialog = new Dialog(context, R.style.dialog_base);
		dialog.setContentView(dialogView);
		// One handler serves both buttons. It switches on the view id, so the listener receives 1
		// for the yes view and 2 for the no view.
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.tv_dialog_yes:
					listener.onButtonClick(dialog, BTN_CONFIRM);
					break;
				case R.id.tv_dialog_no:
					listener.onButtonClick(dialog, BTN_CANCEL);
					break;

				default:
					break;
				}
			}
		};
		if (title == null) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setText(title);
		}
		msg.setText(message);

		// A null label hides the button and attaches no click handler to it. The listener may
		// therefore be null only when both labels are null.
		if (confirm == null) {
			yes.setVisibility(View.GONE);
		} else {
			yes.setText(confirm);
			yes.setOnClickListener(clickListener);
		}
		if (cancel == null) {
			no.setVisibility(View.GONE);
		} else {
			no.setText(cancel);
			no.setOnClickListener(clickListener);
		}
		return dialog;
	}
}
