/*
 * Glide target that puts drawables into an ImageView with an optional ColorMatrix colour filter.
 * onResourceReady may wrap near-square stills in a SquaringDrawable, filters the drawable, hands
 * it to the ImageViewTarget base to display and keeps it. setColorMatrix can then re-filter the
 * shown image, and onStart and onStop start and stop its animation. Placeholder and error
 * drawables get the same filter in setDrawable.
 */
package com.mivorio.dev518376.app501040;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.SquaringDrawable;

public class ColorMatrixImageTarget extends ImageViewTarget {
	private ColorMatrix colorMatrix;
	/**
	 * Last drawable shown by onResourceReady; while null, setColorMatrix only stores the matrix
	 * and onStart and onStop do nothing.
	 */
	private GlideDrawable drawable;
	/**
	 * Passed to setLoopCount on each shown drawable; -1 is GlideDrawable's loop-forever value.
	 */
	private int loopCount = -1;

	public ColorMatrixImageTarget(ImageView imageView, ColorMatrix colorMatrix) {
		super(imageView);
		this.colorMatrix = colorMatrix;
	}
	
	private void setResource(GlideDrawable resource) {
		((ImageView)view).setImageDrawable(resource);
	}
	
	public final void setColorMatrix(ColorMatrix colorMatrix) {
		this.colorMatrix = colorMatrix;
		if (this.drawable != null) {
			// A null matrix clears the filter.
			ColorMatrixColorFilter filter = colorMatrix != null ? new ColorMatrixColorFilter(colorMatrix) : null;
			// mutate gives this drawable its own state, so the filter does not spread to other
			// drawables built from the same source.
			this.drawable.mutate();
			this.drawable.setColorFilter(filter);
			this.drawable.setLoopCount(loopCount);
			setResource(this.drawable);
		}
	}
	
	@Override
	public void onLoadStarted(Drawable placeholder) {
		super.onLoadStarted(placeholder);
	}
	
	@SuppressWarnings("deprecation")
	public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
		// A nearly square, non-animated image in a nearly square view is wrapped to the view's width
		if (!resource.isAnimated() && (Math.abs((float)((ImageView)view).getWidth()/((ImageView)view).getHeight()-1) <= .05f && Math.abs((float)resource.getIntrinsicWidth()/resource.getIntrinsicHeight()-1) <= .05f)) {
			resource = new SquaringDrawable(resource, ((ImageView)view).getWidth());
		}		
		if (resource != null && this.colorMatrix != null) {
			ColorMatrixColorFilter filter = new ColorMatrixColorFilter(this.colorMatrix);
			resource.mutate();
			resource.setColorFilter(filter);
		}		
		super.onResourceReady(resource, animation);

		this.drawable = resource;
		resource.setLoopCount(loopCount);
		resource.start();
	}
	
	@Override
	public void onLoadFailed(Exception e, Drawable errorDrawable) {
		super.onLoadFailed(e, errorDrawable);
	}

	@Override
	public final void setResource(Object resource) {
		setResource((GlideDrawable) resource);
	}

	@Override
	public void onResourceReady(Object resource, GlideAnimation animation) {
		onResourceReady((GlideDrawable) resource, animation);
	}
	
	@Override
	public final void onLoadCleared(Drawable placeholder) {
		super.onLoadCleared(placeholder);
	}
	
	@Override
	public final void setDrawable(Drawable drawable) {
		if (drawable != null && this.colorMatrix != null) {
			ColorMatrixColorFilter filter = new ColorMatrixColorFilter(this.colorMatrix);
			drawable.mutate();
			drawable.setColorFilter(filter);
		}		
		((ImageView)view).setImageDrawable(drawable);
	}

	@Override
	public final void onStart() {
		if (this.drawable != null) {
			this.drawable.start();
		}
	}

	@Override
	public final void onStop() {
		if (this.drawable != null) {
			this.drawable.stop();
		}
	}
}
