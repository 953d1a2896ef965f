/*
 * Shows simple alert dialogs: an OK message box, a cancelable yes/no question, and timeout and
 * network error boxes built on the message box.
 */
package com.renlevel.jobqa.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.renlevel.jobqa.R;

public class DialogUtils {

	public static void showMessageBox(Context context, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		// Back or an outside tap also closes the box.
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Yes runs onYes, No runs onNo; a null runnable or a cancel does nothing more.
	 */
	public static void showCancelableYesNoDialog(Context context, String title, String message,
			final Runnable onYes, final Runnable onNo) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// A null title leaves the dialog without a title bar.
		if (title != null) {
			builder.setTitle(title);
		}
		builder.setMessage(message);
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.yes_button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				if (onYes != null) {
					onYes.run();
				}
			}
		});
		builder.setNegativeButton(R.string.no_button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				if (onNo != null) {
					onNo.run();
				}
			}
		});
		builder.show();
	}

	public static void showTimeoutError(Context context) {
		showMessageBox(context, context.getString(R.string.timeout_error));
	}

	public static void showNetworkError(Context context, Exception e, int messageId) {
		// The caller's message comes first, then a line from the network_error string formatted
		// with the exception's message.
		showMessageBox(context, context.getString(messageId) + "\n" + context.getString(R.string.network_error, e.getMessage()));
	}
}
