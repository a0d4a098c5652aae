/*
 * Shows a swipeable pager of bundled photo assets whose file names, titles and captions come from
 * parallel string arrays, and lets the user share a photo or set it as wallpaper. Sharing copies
 * the asset into the app files dir and hands out a content URI in a chooser. Setting a wallpaper
 * first checks the storage write permission, then either sets the asset directly or copies it to
 * the public pictures folder, registers it in the media store and offers an attach-data chooser.
 * The captionsVisible flag is pushed to every page fragment and saved across recreation.
 */
package com.mivorio.dev518376.app501040;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery67316_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
	/**
	 * Static, so it is shared by all instances; only isParentReachable uses it.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();

	/**
	 * Reacts to the system wallpaper-changed broadcast, but toasts only when wallpaperPending was
	 * set by this activity; clearing the flag keeps later changes made elsewhere silent.
	 */
	final class WallpaperChangeReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	/**
	 * Set to 2 before each request, so the request made from the rationale dialog matches the case
	 * handled in onRequestPermissionsResult.
	 */
	private int  permissionRequestCode;
	PhotoPagerAdapter adapter;
	PhotoViewPager pager;

	int selectedIndex = -1;
	
	/**
	 * When true, onCreate moves the pager to the page given by the "index_position" extra.
	 */
	private boolean applyIntentIndex = true;
	/**
	 * Fixed at construction; when false, the wallpaper menu items are removed and setAsWallpaper
	 * and setPictureAs do nothing.
	 */
	private boolean wallpaperEnabled = !DeviceSupport.isWallpaperDisabled();
	private boolean shareEnabled = true;

	/**
	 * Starting caption state when there is no saved state; it also decides whether the captions
	 * toggle stays in the options menu.
	 */
	private boolean captionsDefault  = false;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
	/**
	 * Set just before a direct wallpaper call, and cleared on failure or when the change broadcast
	 * arrives.
	 */
	private boolean wallpaperPending = false;
	private boolean captionsVisible = captionsDefault;
	
	/**
	 * Obtained in onCreate and passed to every page fragment in getItem, so it must be set before
	 * the adapter creates pages.
	 */
	private BitmapCache bitmapCache = null;

	///////////////////////////////////////////////////////////////////////////
	//
	// Copies the photo at the given index into the public pictures folder and returns its file URI,
	// or null when the copy fails.
	//
	private Uri copyPhotoToPictures(int selectedItemIndex, boolean setAsWallpaper) {
		Uri result = null;
		String newFileName;

		// An empty path means the index is out of range or the array entry is empty, and the
		// method then returns null.
		String assetPath = getPhotoAssetPath(selectedItemIndex);

		if (assetPath != "") {
			Uri inputUri = Uri.parse(assetPath);

			if (inputUri != null) {

				String originalName = inputUri.getLastPathSegment();
				// For example, an asset path ending in "sunset.png" gives the last segment
				// "sunset.png" and the extension ".png".
				String ext = originalName.substring(originalName.lastIndexOf("."));

				String fileName = "image";

				// Wallpaper copies are always based on the name "wallpaper", so repeated saves
				// become wallpaper.png, wallpaper1.png and so on through buildUniqueFileUri.
				if (setAsWallpaper) {
					if (originalName != null && !"".equals(originalName)) {
						ext = originalName.substring(originalName.lastIndexOf("."));
					} else {
						ext = ".jpg";
					}
					fileName = "wallpaper";
				} else {
					if (originalName != null && !"".equals(originalName)) {
						fileName = originalName;
					} else {
						ext = ".jpg";
					}
				}

				// Get the directory for the user's public pictures directory.
				File path;
				// Froyo and later expose the public pictures directory; older releases build the
				// same Pictures subfolder under the external storage root by hand.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Dope Wallpapers");
				} else {
					path = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Dope Wallpapers");
				}
				// The mkdirs result is not checked; if the folder cannot be made, opening the
				// output file throws an IOException, which the catch below turns into a null
				// result.
				if (!path.exists()) {
					path.mkdirs();
				}
				newFileName = path.getAbsolutePath();
				if (newFileName != null) {
					newFileName = buildUniqueFileUri(newFileName, fileName, ext);
				}
				File out = null;
				if (newFileName != null) {
					result = Uri.parse(newFileName);
					if (result != null) {
						out = new File(result.getPath());
					}
				}
				if (out != null) {
					try {
						AssetFileDescriptor afd = getResources().getAssets().openFd(assetPath);
						copyAssetToFile(afd, out);

						// Tell the media scanner about the new file so that it is immediately available to the user.
						Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result);
						// The scan broadcast is sent only after a successful copy, because an
						// IOException skips it and no URI is returned.
						sendBroadcast(intent);
					} catch (IOException e) {
						e.printStackTrace();
						// A null result tells setPictureAs that nothing usable was written.
						result = null;
					}
				}
			}
		}
		return result;
	}

	///////////////////////////////////////////////////////////////////////////
	//
	// Look up the file in the media store, inserting it if missing, and return its content based URI
	//
	private static Uri findOrInsertMediaUri(Context context, File imageFile) {
		// Matches on the DATA column holding the absolute path. The _ID of the first matching row
		// is appended to the external images URI, so id 42 gives a URI ending in /42.
		Uri result = null;
		String imagePath = imageFile.getAbsolutePath();
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", new String[] { imagePath }, null);
		if (cursor != null && cursor.moveToFirst()) {
			int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
			result = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
		} else {
			// A new row holding only the path is inserted only when the file exists; otherwise
			// null is returned.
			if (imageFile.exists()) {
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DATA, imagePath);
				result = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			}
		}
		// Closed on both the found and the inserted path before returning.
		if (cursor != null) {
			cursor.close();
		}
		return result;
	}

	///////////////////////////////////////////////////////////////////////////
	//
	// Build an absolute unique file path for pictures so we do not overwrite existing pictures
	//
	private static String buildUniqueFileUri(String basePath, String fileName, String extension) {
		String counter = "";
		String fullFileName = fileName + extension;
		File newFile = new File(basePath, fullFileName);
		int count = 0;
		while (newFile.exists()) {
			count++;
			counter = String.valueOf(count);
			fullFileName = fileName + counter + extension;
			newFile = new File(basePath, fullFileName);
		}

		return "file://" + basePath + File.separator + fullFileName;
	}

	///////////////////////////////////////////////////////////////////////////
	//
	// Make sure we have write permission to the external storage (shared).
	//
	private void ensureStoragePermission() {
		// If the permission is already granted, this goes straight to setAsWallpaper for the
		// current page; otherwise onRequestPermissionsResult makes the same call once access is
		// granted.
		permissionRequestCode = 2;	// external storage
		int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // When a rationale is due, the request is made only after the user presses OK; Cancel
            // does nothing.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				OnClickListener listener = new OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						if (which == Dialog.BUTTON_POSITIVE) {
							ActivityCompat.requestPermissions(Gallery67316_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
						}
					}
				};
				showPermissionRationale(getString(R.string.file_save_permission_request), listener);
			} else {
	            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
			}
		} else {
			setAsWallpaper(pager.getCurrentItem());
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 2 : {
				// An empty grantResults array, as when the request is interrupted, counts as
				// denial and nothing happens.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsWallpaper(pager.getCurrentItem());
				}
				break;
			}
			default : {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
			}
		}
	}

	/**
	 * Out-of-range positions, such as position + 1 on the last page during a scroll, are ignored.
	 * instantiateItem returns the existing fragment for a position or creates it, and it also
	 * refreshes the adapter's weak map.
	 */
	private void setFragmentState(int position, boolean value, boolean animate) {
		if (position >= 0 && position < adapter.getCount()) {
			PhotoViewerFragment f = (PhotoViewerFragment) adapter.instantiateItem(pager, position);
			if (f != null) {
				f.setCaptionsVisible(value, animate);
			}
		}
	}
	
	///////////////////////////////////////////////////////////////////////////
	//
	// Copy the asset behind the descriptor to a new file.
	//
	private static void copyAssetToFile(AssetFileDescriptor afd, File dstFile) throws IOException {
		// Copies in 8 KB chunks until read returns -1. An IOException from the copy or from
		// closing is logged and rethrown to the caller.
		InputStream inputStream = null;
		OutputStream outputStream = null;
		try {
			byte[] buffer = new byte[8192];
			int length;

			inputStream = new BufferedInputStream(afd.createInputStream());
			outputStream = new BufferedOutputStream(new FileOutputStream(dstFile));

			while ((length = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, length);
			}

		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (inputStream != null) inputStream.close();
				if (outputStream != null) outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Both buttons share one listener, which tells them apart by the which argument.
	 */
	private void showPermissionRationale(String message, OnClickListener listener) {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		AlertDialog alert = alertBuilder
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, listener)
				.setNegativeButton(android.R.string.cancel, listener)
				.create();
		alert.show();
	}

	///////////////////////////////////////////////////////////////////////////
	//
	// Compose a share intent for the photo at the specified index.
	//
	private Intent createShareIntent(int index) {
		// Returns null when sharing is off, when the index has no asset, or when any step of the
		// copy or URI creation throws.
		if (shareEnabled) {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/*");

			String assetPath = getPhotoAssetPath(index);

			if (assetPath != "") {
				// Name the copy after the current time, keeping the original extension.
				String extension = assetPath.substring(assetPath.lastIndexOf("."));
				// For example, a .jpg asset shared at clock value 123456 is copied to 123456.jpg
				// in the files dir.
				String originalImageFile = String.valueOf(System.currentTimeMillis()) + extension;
				File cachedImageFile = new File(getFilesDir(), originalImageFile);

				try {
					// Copy the asset into the application files dir
					InputStream istr = getAssets().open(assetPath);
					try {
						byte[] buffer = new byte[1024];
						FileOutputStream fos = new FileOutputStream(cachedImageFile);
						try {
							int count = 0;

							// The loop stops when read returns 0 or -1. The nested finally blocks
							// close the output before the input, even when the copy throws.
							while ((count = istr.read(buffer, 0, buffer.length)) > 0) {
								fos.write(buffer, 0, count);
							}
						} finally {
							fos.close();
						}
					} finally {
						istr.close();
					}

					// The authority is the package name plus ".provider". The read grant below
					// lets the receiving app open this content URI. Any exception is logged and
					// falls through, so the method returns null.
					Uri fileUri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", cachedImageFile);

					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);

					return shareIntent;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * Wraps the share intent in a chooser with a title from resources; a null from either check
	 * means callers start nothing.
	 */
	private Intent createShareChooser(int index) {
		if (shareEnabled) {
			Intent shareIntent = createShareIntent(index);
			if (shareIntent != null) {
				return Intent.createChooser(shareIntent, getString(R.string.share_using));
			}
		}
		return null;
	}

	///////////////////////////////////////////////////////////////////////////
	//
	// Returns the path of the photo image.
	//
	private String getPhotoAssetPath(int selectedItemIndex) {
		// With three entries, index 1 gives "Gallery67316/gallery_0/" plus the second entry, while
		// -1 or 3 give an empty string, which every caller checks before using the path.
		String[] assetPaths = getResources().getStringArray(R.array.Gallery67316_photo_files);
		String assetPath = "";
		
		if (selectedItemIndex >= 0 && selectedItemIndex < assetPaths.length && assetPaths[selectedItemIndex] != "") {
			assetPath = "Gallery67316/gallery_0/" + assetPaths[selectedItemIndex];
		}

		return assetPath;
	}

	/**
	 * Creates one viewer fragment per entry of the photo files array, and tracks live fragments
	 * weakly by position so the captions toggle can reach pages that are not on screen without
	 * keeping them alive.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Entries are replaced on instantiate and cleared, not removed, on destroy, so a key can
		 * map to a cleared reference and readers must null-check get().
		 */
		Map<Integer, WeakReference<Fragment>> fragments = new HashMap<>();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public final int getCount() {
			// Re-reads the resource array on each call. The titles and captions arrays must be at
			// least this long, because getItem indexes them with the same position.
			return getResources().getStringArray(R.array.Gallery67316_photo_files).length;
		}

		@Override
		public final Fragment getItem(int position) {
			Fragment fragment = null;
			Resources res = getResources();
			if (res != null) {
				String[] photoFiles    = res.getStringArray(R.array.Gallery67316_photo_files);
				String[] photoTitles   = res.getStringArray(R.array.Gallery67316_photo_titles);
				String[] photoCaptions = res.getStringArray(R.array.Gallery67316_photo_captions);
				if (photoFiles != null && photoTitles != null && photoCaptions != null) {
					String photo = "Gallery67316/gallery_0/" + photoFiles[position];
					// Each new fragment starts with the activity's current caption state and
					// shares its bitmap cache.
					fragment = PhotoViewerFragment.newInstance(photo, photoTitles[position], photoCaptions[position], captionsVisible, bitmapCache);
				}
			}
			return fragment;
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			// Also reached through setFragmentState for pages that already exist; the map entry is
			// refreshed with the returned fragment each time.
			Object o = super.instantiateItem(container, position);
			if (o != null){
				PhotoViewerFragment f = (PhotoViewerFragment) o;

				WeakReference<Fragment> reference = fragments.get(position);
				if (reference != null) {
					reference.clear();
				}
				fragments.put(position, new WeakReference<Fragment>(f));
			}
			return o;
		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);

			WeakReference<Fragment> reference = fragments.get(position);
			if (reference != null) {
				reference.clear();
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The group ids are the ones added in onCreateContextMenu: 1 asks for storage permission
		// and then sets the wallpaper, and 3 opens the share chooser.
		int position = pager.getCurrentItem();
		if (position != -1) {
			switch (item.getGroupId()) {
			case 1:
					if (wallpaperEnabled) {
						ensureStoragePermission();
					}
					return true;
				case 2:
					break;
				case 3:
					if (shareEnabled) {
						Intent shareIntent = createShareChooser(position);
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					return true;
				default:
					return super.onContextItemSelected(item);
			}
		} else {
			return super.onContextItemSelected(item);
		}
		return true;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		return themeHelper.isParentReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	protected boolean isDetailActivity() {
		return true;
	}
	
	@Override
	protected int getDetailOverridesResId() {
		// The two unpinned detail styles are swapped for their pinned counterparts; any other
		// style passes through unchanged.
		int resId = super.getDetailOverridesResId();
		if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
			resId = R.style.DetailOverrides_PinnedNoImage;
		}

		return resId;
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);

		setToolbarTitle(R.string.Gallery67316_activity_title);

		// Saved state takes priority and falls back to true if the key is missing; a fresh start
		// uses captionsDefault.
		captionsVisible = (savedState != null) ? savedState.getBoolean("CaptionState", true) : captionsDefault;

		// Must be set before setAdapter, because getItem passes it to each fragment.
		bitmapCache = BitmapCache.getInstance(this);

		// Register the broadcast receiver we use for notifications when the wallpaper is changed.
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(wallpaperReceiver, intentFilter);

		adapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager = (PhotoViewPager) findViewById(R.id.pager);
		pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
		pager.setAdapter(adapter);

		pager.setOnPageChangeListener(this);

		if (applyIntentIndex) {
			int index = -1;
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				// Missing extras or a missing key leave -1, which keeps the pager on its first
				// page.
				index = bundle.getInt("index_position", -1);
			}
			if (index != -1) {
				// There is no bounds check here; ViewPager clamps the index to the adapter's
				// range.
				pager.setCurrentItem(index, false);	// without transition animation.
			}
		}

		// The same banner load is repeated in onDelayedAdLoad.
		AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
		
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);

		// Groups 1 and 3 are the values onContextItemSelected switches on; every item id is 0.
		if (wallpaperEnabled) {
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.photo_viewer_options_menu, menu);
		if (menu != null) {
			// The captions toggle is kept only when captions start visible by default; with
			// captionsDefault false it is always removed.
			if (!captionsDefault) {
				menu.removeItem(R.id.captions);
			}

			if (!wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}

		if (shareEnabled) {
			// Added in code rather than from the menu resource, and always shown as an action with
			// the share icon.
			MenuItem shareItem = menu.add(Menu.NONE, R.id.share, 0, R.string.options_menu_share);
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				shareItem.setIcon(R.drawable.ic_share_black_24dp);
			}
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

		AdLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.share:
			{
				Intent shareIntent = createShareChooser(pager.getCurrentItem());
				if (shareIntent != null) {
					startActivity(shareIntent);
				}
				return true;
			}
			case R.id.captions:
				// The current page animates its change. Every other fragment still held in the
				// adapter's map switches without animation, and pages created later pick up the
				// flag in getItem or setFragmentState.
				captionsVisible = !captionsVisible;
				int currentPosition = pager.getCurrentItem();
				setFragmentState(currentPosition, captionsVisible, true);
				for (int index = 0; index < adapter.getCount(); index++) {
					Fragment fragment = null;
					WeakReference<Fragment> reference = adapter.fragments.get(index);
					if (reference != null) {
						fragment = reference.get();
					}
					PhotoViewerFragment f = (PhotoViewerFragment) fragment;
					if (index != currentPosition && f != null) {
						f.setCaptionsVisible(captionsVisible, false);
					}
				}
				return true;
			case R.id.set_as_wallpaper:
				// The item is removed from the menu when wallpaper is disabled, and setAsWallpaper
				// checks the flag again.
				ensureStoragePermission();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Uses the same key and true default as onCreate.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			// The key matches the one read in onCreate and onRestoreInstanceState.
			outState.putBoolean("CaptionState", captionsVisible);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery67316_activity_title);
	}
	
	@Override
	public final void onPageSelected(int position) {
		pager.pageState = null;
		setFragmentState(position, captionsVisible, false);
	}

	@Override
	public final void onPageScrolled(int position, float offset, int positionOffsetPixels) {
		// Runs on each scroll callback. Both the page being left and the next one get the current
		// caption state, and position + 1 past the last page is ignored by setFragmentState.
		setFragmentState(position, captionsVisible, false);
		setFragmentState(position + 1, captionsVisible, false);
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
	}

	private void setAsWallpaper(int index) {
		if (wallpaperEnabled) {
			// Before Gingerbread, unless CompatHelper prefers the chooser, the asset is set
			// directly; every other case goes through setPictureAs.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !CompatHelper.prefersSetAsChooser()) {
				String path = getPhotoAssetPath(index);
				if (path != "") {
					try {
						// Set before the call so the change broadcast is recognised as this
						// activity's, and reset if the call throws.
						wallpaperPending = true;
						CompatHelper.setWallpaperFromAsset(this, path);
						Analytics.logEvent("Photo", "Set as wallpaper", path);
						Analytics.logEvent("Photo", "Set as wallpaper");
					} catch (IOException e) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
			else {
				setPictureAs(index);
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////
	//
	// Offers the photo to other apps through a "set picture as" chooser.
	//
	private void setPictureAs(int selectedItemIndex) {
		if (wallpaperEnabled) {
			String assetPath = getPhotoAssetPath(selectedItemIndex);

			if (assetPath != "") {
				// wallpaperEnabled is true at this point, so the copy is named wallpaper,
				// wallpaper1 and so on.
				Uri uri = copyPhotoToPictures(selectedItemIndex, wallpaperEnabled);
				// Turns the file URI into a media store content URI, reusing an existing row for
				// the same path.
				Uri targetUri = uri != null ? findOrInsertMediaUri(this, new File(uri.getPath())) : null;

				if (targetUri != null) {
					Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
					attachIntent.setDataAndType(targetUri, "image/*");
					attachIntent.putExtra("mimeType", "image/*");
					attachIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					Intent chooser = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
					// NEW_TASK lets the chooser start in its own task.
					chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					Analytics.logEvent("Photo", "Set picture as", assetPath);
					Analytics.logEvent("Photo", "Set picture as");
					
					try {
						startActivity(chooser);
					} catch (ActivityNotFoundException e) {
						// If no app can handle the chooser, a CompatHelper fallback is launched
						// when one exists; otherwise the asset is set directly, with the same
						// pending flag and failure toast as in setAsWallpaper.
						if (CompatHelper.hasWallpaperFallback()) {
							CompatHelper.launchWallpaperFallback(this);
						}
						else {
							try {
								if (assetPath != "") {
									try {
										wallpaperPending = true;
										CompatHelper.setWallpaperFromAsset(this, assetPath);
										Analytics.logEvent("Photo", "Set as wallpaper", assetPath);
										Analytics.logEvent("Photo", "Set as wallpaper");
									} catch (IOException wpException) {
										wallpaperPending = false;
										Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									}
								}
							} catch (NullPointerException ne) {
							}
						}
					}
				}
			}
		}
	}
}
