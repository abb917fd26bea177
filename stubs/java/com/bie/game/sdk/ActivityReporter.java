// Stand-in for the reporting SDK: it logs what it is handed.
package com.bie.game.sdk;

import android.app.Activity;
import android.util.Log;

public class ActivityReporter {
	private static final String TAG = "ActivityReporter";

	public static void init(Activity activity, String gameId, String channel) {
		Log.i(TAG, "init game=" + gameId + " channel=" + channel);
	}

	public static void onPause(Activity activity) {
		Log.i(TAG, "onPause");
	}

	public static void onResume() {
		Log.i(TAG, "onResume");
	}
}
