/*
 * Keeps decoded bitmaps in one LruCache for the whole app, keyed by asset path. getBitmap answers
 * hits at once; on a miss it hands itself to a ThumbnailLoadTask, which decodes off the main
 * thread and calls put. getContext gives the task the application context for opening assets and
 * resources.
 */
package com.mivorio.dev518376.app501040;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.LruCache;

/**
 * One per app: decoded asset bitmaps by asset path, limited to an eighth of the heap.
 */
public final class BitmapCache {
	/**
	 * Set by the first getInstance call and kept for the life of the process.
	 */
	private static BitmapCache instance;

	private final Context context;
	/**
	 * Both the budget and sizeOf count bytes. With a 256 MB heap the budget is 32 MB, and a
	 * 1000×1000 ARGB_8888 bitmap takes 4,000,000 bytes, so about eight such bitmaps fit before the
	 * least recently used are evicted.
	 */
	private final LruCache<String, BitmapDrawable> cache = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, BitmapDrawable value) {
			return value.getBitmap().getByteCount();
		}
	};

	private BitmapCache(Context context) {
		this.context = context;
	}

	public static synchronized BitmapCache getInstance(Context context) {
		if (instance == null) {
			// The application context is stored, so the cache never holds on to an activity. The
			// context passed on any later call is ignored.
			instance = new BitmapCache(context.getApplicationContext());
		}
		return instance;
	}

	Context getContext() {
		return context;
	}

	/**
	 * The cached bitmap, or null after starting the task that loads it.
	 */
	public BitmapDrawable getBitmap(String assetPath, ThumbnailLoadTask loadTask) {
		BitmapDrawable bitmap = cache.get(assetPath);
		// Every miss that brings a task starts that task, so two misses on one path decode it
		// twice. A null task only looks up the cache.
		if (bitmap == null && loadTask != null) {
			loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
		}
		return bitmap;
	}

	void put(String assetPath, BitmapDrawable bitmap) {
		cache.put(assetPath, bitmap);
	}
}
