/*
 * ViewPager subclass that only adds a package-visible pageState field; both constructors pass
 * straight through to ViewPager.
 */
package com.mivorio.dev518376.app501040;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The photo viewer's pager.
 */
public class PhotoViewPager extends ViewPager {
	/**
	 * State of the shown page, cleared by the viewer on every page change.
	 */
	Object pageState;

	public PhotoViewPager(Context context) {
		super(context);
	}

	public PhotoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
