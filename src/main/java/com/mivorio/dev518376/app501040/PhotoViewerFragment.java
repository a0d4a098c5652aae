/*
 * One pager page. newInstance stores photo, title, caption and caption visibility in the arguments
 * Bundle, and keeps the shared BitmapCache in a field. onCreateView shows a cached photo at once,
 * or tags the ImageView with the asset path and lets a ThumbnailLoadTask fill it later.
 * setCaptionsVisible writes the new value back into the arguments, so a rebuilt view keeps it.
 */
package com.mivorio.dev518376.app501040;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the photo viewer: the photo, its title and its caption.
 */
public class PhotoViewerFragment extends Fragment {
	/**
	 * Argument keys. The arguments outlive the view, and the system keeps them when it recreates
	 * the fragment.
	 */
	private static final String PHOTO = "photo";
	private static final String TITLE = "title";
	private static final String CAPTION = "caption";
	private static final String CAPTIONS_VISIBLE = "captionsVisible";

	/**
	 * Not in the arguments because a Bundle cannot hold it, so a recreated fragment gets it from
	 * BitmapCache.getInstance.
	 */
	private BitmapCache bitmapCache;

	public static PhotoViewerFragment newInstance(String photo, String title, String caption, boolean captionsVisible, BitmapCache bitmapCache) {
		PhotoViewerFragment fragment = new PhotoViewerFragment();
		Bundle args = new Bundle();
		args.putString(PHOTO, photo);
		args.putString(TITLE, title);
		args.putString(CAPTION, caption);
		args.putBoolean(CAPTIONS_VISIBLE, captionsVisible);
		fragment.setArguments(args);
		fragment.bitmapCache = bitmapCache;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.photo_page, container, false);
		Bundle args = getArguments();
		String photo = args.getString(PHOTO);
		ImageView photoView = (ImageView) view.findViewById(R.id.photo);
		// A page restored by the pager was not made by newInstance and has no cache yet.
		if (bitmapCache == null) {
			bitmapCache = BitmapCache.getInstance(getActivity());
		}
		// The tag marks the view as waiting for this asset. ThumbnailLoadTask only fills the view
		// while the tag is still this path.
		photoView.setTag(photo);
		BitmapDrawable bitmap = bitmapCache.getBitmap(photo, new ThumbnailLoadTask(photoView, photo));
		if (bitmap != null) {
			photoView.setImageDrawable(bitmap);
			// A cache hit has nothing left to wait for, so the tag is cleared straight away.
			photoView.setTag(null);
		}
		registerForContextMenu(photoView);
		((TextView) view.findViewById(R.id.title)).setText(args.getString(TITLE));
		((TextView) view.findViewById(R.id.caption)).setText(args.getString(CAPTION));
		// No animation on first display; the stored flag is applied directly.
		showCaptions(view, args.getBoolean(CAPTIONS_VISIBLE), false);
		return view;
	}

	public void setCaptionsVisible(boolean visible, boolean animate) {
		// Writing to the arguments means the next onCreateView shows the same state. Without a
		// view, only the stored flag changes.
		getArguments().putBoolean(CAPTIONS_VISIBLE, visible);
		if (getView() != null) {
			showCaptions(getView(), visible, animate);
		}
	}

	private static void showCaptions(View page, final boolean visible, boolean animate) {
		for (int id : new int[] {R.id.title, R.id.caption}) {
			final View text = page.findViewById(id);
			// Stops any fade still running, so the new state starts from a known alpha.
			text.animate().cancel();
			if (animate && visible) {
				// Fading in starts from alpha 0 so the text does not flash at full opacity.
				text.setAlpha(0f);
				text.setVisibility(View.VISIBLE);
				text.animate().alpha(1f);
			} else if (animate) {
				// The text stays VISIBLE until the fade ends, and only then becomes GONE.
				text.animate().alpha(0f).withEndAction(new Runnable() {
					@Override
					public void run() {
						text.setVisibility(View.GONE);
					}
				});
			} else {
				// Alpha is reset because a cancelled fade may have left it partway.
				text.setAlpha(1f);
				text.setVisibility(visible ? View.VISIBLE : View.GONE);
			}
		}
	}
}
