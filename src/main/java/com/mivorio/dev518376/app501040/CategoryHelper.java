/*
 * Reads the app category that the platform records for the package.
 */
package com.mivorio.dev518376.app501040;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

public final class CategoryHelper {
	/**
	 * The category of the app that the context belongs to, or -1 (undefined).
	 */
	public static int getCategoryId(Context context) {
		// ApplicationInfo.category exists only from API 26, so older devices get -1 without
		// reading the field.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			return context.getApplicationInfo().category;
		}
		return -1;
	}
}
