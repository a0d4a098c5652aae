package com.mivorio.dev518376.app501040;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.f.b_2;

// Target that only keeps its request in a holder; it never displays a resource.
public final class ClearingTarget<Z> implements com.bumptech.glide.f.b.i<Z> {
	private RequestHolder delegate;
	
	public ClearingTarget(RequestHolder delegate) {
		this.delegate = delegate;
	}
	
	@Override
	public void a(Drawable drawable) {
	}

	@Override
	public void a(Exception e, Drawable errorDrawable) {
	}

	@Override
	public void a(Z resource, com.bumptech.glide.f.a.c<? super Z> animation) {
	}

	@Override
	public void b(Drawable drawable) {
	}

	@Override
	public void a(com.bumptech.glide.f.b.g cb) {
		// Reports an unspecified size and then always throws. Any request that measures through
		// this target fails.
		cb.a(Integer.MIN_VALUE, Integer.MIN_VALUE);
		throw new IllegalArgumentException("May need to properly implement getSize() in ClearingTarget. (Didn't expect this to get called!)");
	}

	/**
	 * The request lives in the holder, not in this target.
	 */
	@Override
	public b_2 a() {
		return delegate.getRequest();
	}

	@Override
	public void a(b_2 request) {
		delegate.setRequest(request);
	}

	@Override
	public void b() {
	}

	@Override
	public void c() {
	}

	@Override
	public void e_() {			
	}
}
