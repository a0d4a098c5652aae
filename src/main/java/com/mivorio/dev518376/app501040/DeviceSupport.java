/*
 * Reports whether wallpaper setting is blocked, checking only what the running API level can
 * answer.
 */
package com.mivorio.dev518376.app501040;

import android.app.WallpaperManager;
import android.os.Build;

public final class DeviceSupport {
	/**
	 * True when this device cannot take a wallpaper, or the user may not set one.
	 */
	public static boolean isWallpaperDisabled() {
		WallpaperManager manager = WallpaperManager.getInstance(MivorioApplication.getInstance());
		// isSetWallpaperAllowed exists from API 24 and isWallpaperSupported from API 23. On API 22
		// and below this always returns false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return !manager.isWallpaperSupported() || !manager.isSetWallpaperAllowed();
		}
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !manager.isWallpaperSupported();
	}
}
