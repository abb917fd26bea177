// Stand-in for the reporting SDK: it logs what it is handed.
package com.bie.game.sdk.report;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

public class ReporterUtil {
	public static void doReportConnection(Activity activity, Map<String, Object> data) {
		Log.i("ReporterUtil", "doReportConnection " + data);
	}
}
