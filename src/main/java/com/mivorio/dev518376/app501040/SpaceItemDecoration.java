/*
 * Item decoration that pads every side of every item by one pixel size, computed from dp once in
 * the constructor.
 */
package com.mivorio.dev518376.app501040;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Leaves the same space, given in dp, around every item.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
	private final int space;

	public SpaceItemDecoration(Context context, float dp) {
		// The result is truncated to whole pixels. For example, 4 dp at density 2.0 gives 8 px, so
		// two neighbouring items end up 16 px apart.
		space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		outRect.set(space, space, space, space);
	}
}
