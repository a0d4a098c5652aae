/*
 * A Robolectric smoke test. It asks the package manager for every launcher activity in the
 * package, builds each one through resume, drains the main looper, and prints its title plus any
 * grid or web view it has. It then checks that exactly the two expected screens opened, in that
 * order.
 */
package com.mivorio.dev518376.app501040;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's start: each launcher activity of the manifest opens and shows its screen. Run alone it
 * prints what each screen shows (README, "Start the app").
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	@Test
	public void launcherScreensOpen() throws Exception {
		// Other classes reach the app through MivorioApplication.getInstance, so the manifest must
		// name this class.
		assertTrue(RuntimeEnvironment.getApplication() instanceof MivorioApplication);
		// setPackage limits the query to this app's own launcher activities.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<String> opened = new ArrayList<>();
		for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0)) {
			Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
			// setup runs the lifecycle through resume. The cast fails for any launcher activity
			// that is not an AppCompatActivity.
			AppCompatActivity activity = (AppCompatActivity) Robolectric.buildActivity(type, new Intent(main).setClassName(info.activityInfo.packageName, info.activityInfo.name)).setup().get();
			// Draining the looper runs work posted during onCreate, such as onDelayedAdLoad, and
			// finished loads.
			shadowOf(Looper.getMainLooper()).idle();
			// Assumes every launcher screen has a support action bar; one without it makes this
			// line throw.
			System.out.println("Screen " + type.getSimpleName() + ": \"" + activity.getSupportActionBar().getTitle() + "\"");
			RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler);
			if (grid != null) {
				// The item count is every photo; the child count is only the rows laid out in the
				// test window, so it can be smaller.
				System.out.println("  grid of " + grid.getAdapter().getItemCount() + " photos, " + grid.getChildCount() + " thumbnails laid out");
			}
			// findViewById gives null on screens without this view, so each screen prints only
			// what it has.
			WebView web = (WebView) activity.findViewById(R.id.webView1);
			if (web != null) {
				System.out.println("  web view loaded " + shadowOf(web).getLastLoadedUrl());
			}
			opened.add(type.getSimpleName());
		}
		// Compared as a list, so both the names and the resolve order must match.
		assertEquals(List.of("Gallery67316", "Website646774"), opened);
	}
}
