package android.app.wallpaper;

/**
 * Host fix for the tests, not app code: Robolectric 4.18.1's WallpaperManager shadow names this SDK 36
 * class in its method signatures, and android-all 15 lacks it, so WallpaperManager would not load.
 */
public final class WallpaperDescription {
}
