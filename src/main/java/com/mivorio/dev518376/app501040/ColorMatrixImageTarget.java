package com.mivorio.dev518376.app501040;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * ImageView target that applies an optional color matrix to every drawable it shows. It keeps the
 * last loaded drawable so it can refilter, start or stop it.
 */
public class ColorMatrixImageTarget extends com.bumptech.glide.f.b.c {
	private ColorMatrix colorMatrix;
	private com.bumptech.glide.load.resource.a.b drawable;
	private int loopCount = -1;

	public ColorMatrixImageTarget(ImageView imageView, ColorMatrix colorMatrix) {
		super(imageView);
		this.colorMatrix = colorMatrix;
	}
	
	private void setResource(com.bumptech.glide.load.resource.a.b resource) {
		((ImageView)h).setImageDrawable(resource);
	}
	
	public final void setColorMatrix(ColorMatrix colorMatrix) {
		this.colorMatrix = colorMatrix;
		if (this.drawable != null && colorMatrix != null) {
			ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
			// mutate() comes first so the filter does not tint other drawables sharing the same
			// state.
			this.drawable.mutate();
			this.drawable.setColorFilter(filter);
			this.drawable.a(loopCount);
			setResource(this.drawable);
		}
	}
	
	@Override
	public void a(Drawable placeholder) {
		super.a(placeholder);
	}
	
	@SuppressWarnings("deprecation")
	public void a(com.bumptech.glide.load.resource.a.b resource, com.bumptech.glide.f.a.c<? super com.bumptech.glide.load.resource.a.b> animation) {
		// A nearly square, non-animated image in a nearly square view is wrapped to the view's width
		if (!resource.a() && (Math.abs((float)((ImageView)h).getWidth()/((ImageView)h).getHeight()-1) <= .05f && Math.abs((float)resource.getIntrinsicWidth()/resource.getIntrinsicHeight()-1) <= .05f)) {
			// For example, a 100x96 view gives 1.042, within 0.05, while 100x94 gives 1.064 and is
			// left as is. A zero height gives Infinity or NaN and skips wrapping.
			resource = new com.bumptech.glide.f.b.h(resource, ((ImageView)h).getWidth());
		}		
		if (resource != null && this.colorMatrix != null) {
			ColorMatrixColorFilter filter = new ColorMatrixColorFilter(this.colorMatrix);
			resource.mutate();
			resource.setColorFilter(filter);
		}		
		super.a(resource, animation);

		// Kept for setColorMatrix and the start/stop calls.
		this.drawable = resource;
		resource.a(loopCount);
		resource.start();
	}
	
	@Override
	public void a(Exception e, Drawable errorDrawable) {
		super.a(e, errorDrawable);
	}

	@Override
	public final void a(Object resource) {
		setResource((com.bumptech.glide.load.resource.a.b) resource);
	}

	@Override
	public void a(Object resource, com.bumptech.glide.f.a.c animation) {
		a((com.bumptech.glide.load.resource.a.b) resource, animation);
	}
	
	@Override
	public final void b(Drawable placeholder) {
		super.b(placeholder);
	}
	
	@Override
	public final void c(Drawable drawable) {
		// Placeholder drawables get the same filter as loaded resources.
		if (drawable != null && this.colorMatrix != null) {
			ColorMatrixColorFilter filter = new ColorMatrixColorFilter(this.colorMatrix);
			drawable.mutate();
			drawable.setColorFilter(filter);
		}		
		((ImageView)h).setImageDrawable(drawable);
	}

	@Override
	public final void b() {
		// Null until the first resource has loaded.
		if (this.drawable != null) {
			this.drawable.start();
		}
	}

	@Override
	public final void c() {
		if (this.drawable != null) {
			this.drawable.stop();
		}
	}
}
