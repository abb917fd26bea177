// Stand-in for Umeng's update SDK: there is no update server, so no update is found.
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {
	private static final String TAG = "UmengUpdateAgent";
	private static boolean deltaUpdate;
	private static UmengDialogButtonListener dialogListener;

	public static void setDeltaUpdate(boolean delta) {
		deltaUpdate = delta;
	}

	public static void setDialogListener(UmengDialogButtonListener listener) {
		dialogListener = listener;
	}

	public static void update(Context context) {
		Log.i(TAG, "update delta=" + deltaUpdate + ": no update found");
	}

	public static void forceUpdate(Context context) {
		Log.i(TAG, "forceUpdate listener=" + (dialogListener != null) + ": no update found");
	}
}
