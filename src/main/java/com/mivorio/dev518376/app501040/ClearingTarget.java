/*
 * Glide target that ignores every load, resource and lifecycle callback and forwards only the
 * request accessors to a shared RequestHolder, so code holding that holder can reach the request
 * Glide attached to this target.
 */
package com.mivorio.dev518376.app501040;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;

// Target that only keeps its request in a holder; it never displays a resource.
public final class ClearingTarget<Z> implements Target<Z> {
	/**
	 * Holder shared with the creator; getRequest and setRequest both dereference it, so it must
	 * not be null.
	 */
	private RequestHolder delegate;
	
	public ClearingTarget(RequestHolder delegate) {
		this.delegate = delegate;
	}
	
	@Override
	public void onLoadStarted(Drawable drawable) {
	}

	@Override
	public void onLoadFailed(Exception e, Drawable errorDrawable) {
	}

	@Override
	public void onResourceReady(Z resource, GlideAnimation<? super Z> animation) {
	}

	@Override
	public void onLoadCleared(Drawable drawable) {
	}

	@Override
	public void getSize(SizeReadyCallback cb) {
		cb.onSizeReady(Integer.MIN_VALUE, Integer.MIN_VALUE);
		throw new IllegalArgumentException("May need to properly implement getSize() in ClearingTarget. (Didn't expect this to get called!)");
	}

	@Override
	public Request getRequest() {
		return delegate.getRequest();
	}

	@Override
	public void setRequest(Request request) {
		// Glide hands the running request here and later reads it back through getRequest, so both
		// always see the holder's current request.
		delegate.setRequest(request);
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onDestroy() {			
	}
}
