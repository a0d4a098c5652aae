/*
 * Reads a colour from the theme attached to the given context.
 */
package com.mivorio.dev518376.app501040;

import android.content.Context;
import android.util.TypedValue;

public final class ThemeUtils {
	/**
	 * The colorPrimary of the context's theme.
	 */
	public static int getThemeColor(Context context) {
		TypedValue value = new TypedValue();
		// resolveRefs is true, so an attribute that points to a colour resource yields the colour
		// itself. If the attribute is absent, data stays 0.
		context.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
		return value.data;
	}
}
