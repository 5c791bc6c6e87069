package com.drabelor.ebook.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zenritia.drabelor.ebook.R;

/**
 * Yes/No confirmation dialogs.
 */
public class DialogUtils {

	public interface OnAlertDialogListener {
		void setPositiveButton();

		void setNegativeButton();
	}

	/**
	 * Shows a dialog with a Yes and a No button. Each button closes the dialog and then calls the
	 * matching listener method; the listener may be null.
	 */
	public static void showAlertDialog(Context context, String title, String message, final OnAlertDialogListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.confirm_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (listener != null) {
					listener.setPositiveButton();
				}
			}
		});
		builder.setNegativeButton(R.string.confirm_no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (listener != null) {
					listener.setNegativeButton();
				}
			}
		});
		builder.create().show();
	}
}
