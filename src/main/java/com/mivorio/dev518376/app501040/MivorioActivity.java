/*
 * Base activity that runs one fixed onCreate sequence for every screen. It applies the detail
 * style, calls super, inflates the subclass layout, installs the Toolbar, enables Up, logs the
 * view, and then posts onDelayedAdLoad. Subclasses give each step its input through the abstract
 * methods. findParentClass resolves the Up target and is shared by ThemeHelper and
 * onOptionsItemSelected.
 */
package com.mivorio.dev518376.app501040;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * Base of every screen: applies the detail overrides, sets the content and the Toolbar, offers Up
 * to the parent screen and reports the screen view.
 */
public abstract class MivorioActivity extends AppCompatActivity {

	/**
	 * Answers whether Up can be offered.
	 */
	public static class ThemeHelper {
		/**
		 * True when the app's theme is the named one and the activity names a parent other than
		 * itself.
		 */
		public boolean isParentReachable(MivorioActivity activity, String themeName) {
			// A theme id of 0 means the application declares no theme. It is checked first because
			// getResourceEntryName throws for an id that names no resource.
			int theme = activity.getApplicationInfo().theme;
			// The entry name is lowercased and then searched for themeName as a substring, so
			// themeName must be lowercase. For example, "AppTheme.Light" matches "light" but never
			// "Light".
			if (theme == 0 || !activity.getResources().getResourceEntryName(theme).toLowerCase().contains(themeName)) {
				return false;
			}
			return activity.findParentClass() != null;
		}
	}

	/**
	 * Called after super.onCreate and before the Toolbar lookup. When isToolbarEnabled is true,
	 * the layout must contain R.id.toolbar.
	 */
	protected abstract void setContentView();

	/**
	 * Read before super.onCreate, so the answer must not depend on anything set up in onCreate.
	 */
	protected abstract boolean isDetailActivity();

	protected abstract boolean getHandleCustomWindowColor();

	/**
	 * Read once in onCreate to decide whether Up is shown. ThemeHelper.isParentReachable is a
	 * ready-made answer.
	 */
	protected abstract boolean isParentReachable();

	protected abstract String getActivityTitleForAnalytics();

	protected abstract String getActivityTypeForAnalytics();

	/**
	 * Names are tried in order by findParentClass.
	 */
	public abstract String[] getParentClassNamesArray();

	protected boolean isToolbarEnabled() {
		return true;
	}

	/**
	 * Applied only when isDetailActivity is true.
	 */
	protected int getDetailOverridesResId() {
		return R.style.DetailOverrides_UnpinnedNoImage;
	}

	/**
	 * Runs once, posted after onCreate.
	 */
	public void onDelayedAdLoad() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (isDetailActivity()) {
			// The style is applied before super.onCreate and before inflation, so the window and
			// views resolve the overridden attributes. Passing true lets it replace values that
			// the theme already sets.
			getTheme().applyStyle(getDetailOverridesResId(), true);
		}
		super.onCreate(savedInstanceState);
		setContentView();
		if (isToolbarEnabled()) {
			// Must follow setContentView, because the Toolbar lives in the inflated layout.
			setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null && isParentReachable()) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		Analytics.logEvent(getActivityTypeForAnalytics(), "Screen view", getActivityTitleForAnalytics());
		// Posted to the main looper, so it runs after onCreate returns and after work already
		// queued.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				onDelayedAdLoad();
			}
		});
	}

	protected void setToolbarTitle(int titleResId) {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(titleResId);
		} else {
			// With no action bar, the title goes to the window instead.
			setTitle(titleResId);
		}
	}

	/**
	 * The first class named by getParentClassNamesArray() that exists and is not this activity's.
	 */
	Class<?> findParentClass() {
		for (String name : getParentClassNamesArray()) {
			// The activity's own class is skipped, so a screen that lists itself is never its own
			// parent. An empty list, or a list where no class loads, gives null.
			if (!name.equals(getClass().getName())) {
				try {
					return Class.forName(name);
				} catch (ClassNotFoundException e) {
				}
			}
		}
		return null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			Class<?> parent = findParentClass();
			if (parent != null) {
				Intent intent = new Intent(this, parent);
				// CLEAR_TOP brings an existing parent instance forward and drops the screens above
				// it. This screen is then finished explicitly.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				return true;
			}
		}
		// Home with no parent class, and every other item, goes to the default handling.
		return super.onOptionsItemSelected(item);
	}
}
