/*
 * Shows a yes/no exit confirmation dialog and reports the user's choice through an ExitCallback.
 * showExitDialog moves the work onto the activity's UI thread before building and showing the
 * dialog, so callers on other threads can use it.
 */
package com.galvolin.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.galvolin.utils.GalvolinString;

public class ExitDialogHelper {

	public interface ExitCallback{
		public void onConfirm();
		
		public void onCancel();
	}
	
	/**
	 * Because setCancelable(false) blocks back-press and outside-touch dismissal, only the two
	 * buttons close the dialog, and each one leads to exactly one callback method.
	 */
	private void buildExitDialog(Activity activity, final ExitCallback callback){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(GalvolinString.exit_title)
				.setCancelable(false)
				.setPositiveButton(GalvolinString.exit_confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						callback.onConfirm();
					}
				})
				.setNegativeButton(GalvolinString.exit_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						callback.onCancel();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}
	
	public void showExitDialog(final Activity activity, final ExitCallback callback){
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				buildExitDialog(activity, callback);
			}
		});
		
	}
}
