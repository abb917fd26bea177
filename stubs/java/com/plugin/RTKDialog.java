// Stand-in for a channel plug-in's start-up dialog: shows nothing.
package com.plugin;

import android.app.Activity;

public class RTKDialog {
	public static void ShowRTKDialog(Activity activity) {
	}
}
