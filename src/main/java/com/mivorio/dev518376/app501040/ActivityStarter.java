/*
 * Starts a screen by passing the intent to the given activity's startActivity.
 */
package com.mivorio.dev518376.app501040;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the app's screens.
 */
public final class ActivityStarter {
	public static void start(Activity activity, Intent intent) {
		activity.startActivity(intent);
	}
}
