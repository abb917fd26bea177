/*
 * Shows a titled alert on the current activity. With TYPE_UPDATE it offers OK and Cancel, and OK
 * opens ContextConfigure.UpdateGame_Url through ACTION_VIEW; any other type gets a single OK that
 * only dismisses the alert.
 */
package com.sg.melvono.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class MessageDialog {
	public static final int TYPE_UPDATE = 6;

	public static void showDialog(String title, String message, int type) {
		final Activity activity = ContextConfigure.getActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(message);
		if (type == TYPE_UPDATE) {
			// 更新：确定后用浏览器打开下载地址
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The URL is read when OK is clicked, not when the dialog is built, so the
					// value current at click time is the one opened.
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ContextConfigure.UpdateGame_Url)));
				}
			});
			builder.setNegativeButton(android.R.string.cancel, null);
		} else {
			builder.setPositiveButton(android.R.string.ok, null);
		}
		builder.show();
	}
}
