// Stand-in for the analytics service, which is not rebuilt here: it writes each event to the log.
package com.mivorio.dev518376.app501040;

import android.util.Log;

public final class Analytics {
	public static void logEvent(String category, String action) {
		Log.i("Analytics", category + " / " + action);
	}

	public static void logEvent(String category, String action, String label) {
		Log.i("Analytics", category + " / " + action + " / " + label);
	}
}
