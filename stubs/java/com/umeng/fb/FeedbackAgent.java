// Stand-in for Umeng's feedback SDK: there is no feedback server.
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class FeedbackAgent {
	private static final String TAG = "FeedbackAgent";
	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	public void sync() {
		Log.i(TAG, "sync " + context.getPackageName());
	}

	public void startFeedbackActivity() {
		Log.i(TAG, "startFeedbackActivity " + context.getPackageName());
	}
}
