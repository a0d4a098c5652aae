// Stand-in for the ad service, which is not rebuilt here: it fills no ad.
package com.mivorio.dev518376.app501040;

import android.app.Activity;
import android.util.Log;
import android.widget.LinearLayout;

public final class AdLoader {
	public static void loadBanner(Activity activity, LinearLayout layout, AdConfig.Placement placement) {
		Log.d("AdLoader", "no ad for " + placement + " on " + activity.getClass().getSimpleName());
	}
}
