/*
 * Shows an AlertDialog with a title, a message and two buttons, and passes the presses to the
 * SwitchOperation given at construction. The three show overloads differ only in whether texts
 * come from resource ids or strings; each builds a new listener and dialog. The operation must be
 * non-null by the time a button is pressed.
 */
package com.client.contact;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class SwitchOperationDialog {

	SwitchOperation		operation		= null;

	public SwitchOperationDialog(SwitchOperation operation) {
		this.operation = operation;
	}

	public void show(Context cxt, int title_id, int message_id,
			int cancel_btn_id, int ok_btn_id) {
		SwitchOperationDialogListener listener = new SwitchOperationDialogListener();

		AlertDialog.Builder ab = new AlertDialog.Builder(cxt);
		AlertDialog dlg = ab.setTitle(title_id).setMessage(message_id)
				.setNegativeButton(cancel_btn_id, listener)
				.setPositiveButton(ok_btn_id, listener).create();
		dlg.show();
	}

	public void show(Context cxt, int title_id, String message,
			int cancel_btn_id, int ok_btn_id) {
		SwitchOperationDialogListener listener = new SwitchOperationDialogListener();

		AlertDialog.Builder ab = new AlertDialog.Builder(cxt);
		AlertDialog dlg = ab.setTitle(title_id).setMessage(message)
				.setNegativeButton(cancel_btn_id, listener)
				.setPositiveButton(ok_btn_id, listener).create();
		dlg.show();
	}

	/**
	 * Title, message and cancel label are plain strings here, while the positive label is still a
	 * resource id.
	 */
	public void show(Context cxt, String title, String msg, String cancel,
			int positive_btn) {
		SwitchOperationDialogListener listener = new SwitchOperationDialogListener();

		AlertDialog.Builder ab = new AlertDialog.Builder(cxt);

		AlertDialog dlg = ab.setTitle(title)
				.setMessage(msg).setNegativeButton(cancel, listener)
				.setPositiveButton(positive_btn, listener).create();
		dlg.show();
	}

	public class SwitchOperationDialogListener implements
			DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					operation.doOk();
					dialog.dismiss();
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					operation.doCancel();
					dialog.dismiss();
					break;
			}
		}
	}

}
