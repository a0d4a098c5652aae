/*
 * Intent helpers that open a URI or URL in whatever app handles ACTION_VIEW.
 */
package com.mivorio.dev518376.app501040;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class StoreIntentHelper {
	/**
	 * Opens the URI in the app that takes it; true when one did.
	 */
	public static boolean openUri(Activity activity, Uri uri) {
		// A missing handler is reported as false instead of thrown.
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}

	/**
	 * Opens the URL outside the app; throws ActivityNotFoundException when no app takes it.
	 */
	public static void openUrl(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// NEW_TASK is needed when the context is not an activity, because starting an activity
		// from any other context requires it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static Intent createViewIntent(Uri uri, String scheme) {
		return new Intent(Intent.ACTION_VIEW, uri);
	}
}
