/*
 * An AsyncTask that runs in two halves. doInBackground opens and decodes the asset and puts the
 * drawable into the BitmapCache passed to execute. onPostExecute, on the main thread, shows the
 * drawable only while the ImageView's tag still equals the asset path. A failed open or decode
 * returns null, leaves nothing cached, and leaves the view unchanged.
 */
package com.mivorio.dev518376.app501040;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes one asset off the main thread into the cache, and shows it in the ImageView while the
 * view's tag still names that asset.
 */
public class ThumbnailLoadTask extends AsyncTask<BitmapCache, Void, BitmapDrawable> {
	private final ImageView imageView;
	private final String assetPath;

	public ThumbnailLoadTask(ImageView imageView, String assetPath) {
		this.imageView = imageView;
		this.assetPath = assetPath;
	}

	@Override
	protected BitmapDrawable doInBackground(BitmapCache... caches) {
		// BitmapCache.getBitmap always passes itself as the single parameter.
		BitmapCache cache = caches[0];
		// try-with-resources closes the asset stream on every path.
		try (InputStream in = cache.getContext().getAssets().open(assetPath)) {
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			// decodeStream returns null for data it cannot decode.
			if (bitmap == null) {
				return null;
			}
			BitmapDrawable drawable = new BitmapDrawable(cache.getContext().getResources(), bitmap);
			// Cached from the worker thread. android.util.LruCache synchronizes its own methods.
			cache.put(assetPath, drawable);
			return drawable;
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(BitmapDrawable drawable) {
		// A recycled view that now waits for another asset keeps its tag and is left alone.
		if (drawable != null && assetPath.equals(imageView.getTag())) {
			imageView.setImageDrawable(drawable);
			// Clearing the tag marks the view as filled.
			imageView.setTag(null);
		}
	}
}
