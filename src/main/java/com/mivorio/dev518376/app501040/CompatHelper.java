/*
 * Wallpaper helpers. The first two methods decide which path to use. launchWallpaperFallback opens
 * the system wallpaper picker. setWallpaperFromAsset streams a packaged asset straight to
 * WallpaperManager.
 */
package com.mivorio.dev518376.app501040;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.io.InputStream;

public final class CompatHelper {
	/**
	 * Whether the "Set as" chooser is used below API 9 too; there the wallpaper is set directly.
	 */
	public static boolean prefersSetAsChooser() {
		return false;
	}

	/**
	 * True when the system wallpaper picker resolves.
	 */
	public static boolean hasWallpaperFallback() {
		// Uses the application instance, so this works without an activity but only after
		// MivorioApplication.onCreate has run.
		MivorioApplication app = MivorioApplication.getInstance();
		return new Intent(Intent.ACTION_SET_WALLPAPER).resolveActivity(app.getPackageManager()) != null;
	}

	public static void launchWallpaperFallback(Activity activity) {
		// Throws ActivityNotFoundException when no picker resolves, so callers check
		// hasWallpaperFallback first.
		activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
	}

	/**
	 * Sets the asset as wallpaper directly, closing the asset stream whatever happens.
	 */
	public static void setWallpaperFromAsset(Context context, String assetPath) throws IOException {
		// A missing asset throws here, before the try, so there is nothing to close. An
		// IOException from setStream still passes to the caller after the stream is closed.
		InputStream in = context.getAssets().open(assetPath);
		try {
			WallpaperManager.getInstance(context).setStream(in);
		} finally {
			in.close();
		}
	}
}
