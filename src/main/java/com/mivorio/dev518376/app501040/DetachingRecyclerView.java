package com.mivorio.dev518376.app501040;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * Manages content when detached from a window.
 */
public class DetachingRecyclerView extends RecyclerView {
    public DetachingRecyclerView(Context context) {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Drop the adapter (recycling its views) once the view leaves the window.
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After this the view holds no adapter; whoever attaches it again must set one, as nothing
        // here keeps the old adapter.
        swapAdapter(null, true);
    }
}
