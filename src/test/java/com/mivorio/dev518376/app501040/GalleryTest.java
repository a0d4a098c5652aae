/*
 * Drives Gallery67316 under Robolectric with AsyncTask work run inline, so thumbnails finish
 * before each test starts. The tests cover the grid layout, tapping into the viewer, sharing
 * through FileAssetProvider, and setting the wallpaper both through permission and a set-as
 * chooser and directly. pickFromContextMenu is shared with other tests.
 */
package com.mivorio.dev518376.app501040;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
	private Gallery67316 activity;
	private RecyclerView grid;

	@Before
	public void openGallery() {
		// AsyncTask work runs on the calling thread, so decodes complete synchronously. Their
		// onPostExecute results are delivered by the idle call that follows.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		activity = Robolectric.setupActivity(Gallery67316.class);
		shadowOf(Looper.getMainLooper()).idle();
		grid = (RecyclerView) activity.findViewById(R.id.recycler);
	}

	/** Long-presses the view and picks the context menu item with that title, as a user would. */
	static void pickFromContextMenu(View view, String title) {
		// The long press must be handled, meaning a context menu was offered for the view.
		assertTrue(view.performLongClick());
		// Robolectric shows the context menu as a platform AlertDialog whose list holds the
		// MenuItems.
		ListView list = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < list.getCount(); i++) {
			if (title.equals(((MenuItem) list.getItemAtPosition(i)).getTitle().toString())) {
				// The click is followed by an idle so that posted results, such as started
				// activities and dialogs, are in place before the caller checks them.
				list.performItemClick(null, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// Reached only when no item title matched.
		fail("no context menu item " + title);
	}

	@Test
	public void gridShowsEveryThumbnail() {
		// Checks the concrete type the layout uses for the grid.
		assertTrue(grid instanceof DetachingRecyclerView);
		String[] thumbs = activity.getResources().getStringArray(R.array.Gallery67316_photo_index_files);
		// Every thumbnail must be laid out at once, so the test window has to hold the whole grid.
		assertEquals(thumbs.length, grid.getChildCount());
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		int height = activity.getWindowManager().getDefaultDisplay().getHeight();
		// The cell side is a third of the shorter side, and the span is the number of such cells
		// needed to cover the width. For example, a 320×470 window gives min(106, 156) = 106, and
		// 320 / 106.0 ≈ 3.02 rounds up to 4.
		int span = (int) Math.ceil(width / (double) Math.min(width / 3, height / 3));
		assertEquals(span, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
		for (int i = 0; i < thumbs.length; i++) {
			ImageView thumbnail = (ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail);
			// A BitmapDrawable with a cleared tag shows that the load finished and onPostExecute,
			// or a cache hit, filled the view.
			assertTrue(thumbnail.getDrawable() instanceof BitmapDrawable);
			assertNull(thumbnail.getTag());
			// In the example, each thumbnail is 320 / 4 = 80 px wide.
			assertEquals(width / span, thumbnail.getLayoutParams().width);
			// Expects 4 dp of spacing, truncated to pixels as SpaceItemDecoration does.
			assertEquals((int) (4 * activity.getResources().getDisplayMetrics().density), grid.getLayoutManager().getLeftDecorationWidth(grid.getChildAt(i)));
		}
	}

	@Test
	public void tapOpensViewerAtThatPhoto() {
		grid.getChildAt(2).performClick();
		// getNextStartedActivity removes the intent it returns. The -1 default makes a missing
		// extra fail the next check.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Gallery67316_Content.class.getName(), started.getComponent().getClassName());
		assertEquals(2, started.getIntExtra("index_position", -1));
	}

	@Test
	public void shareSendsFileAssetProviderStream() throws Exception {
		// Shares the second thumbnail, at position 1.
		pickFromContextMenu(grid.getChildAt(1), "Share");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content://com.mivorio.dev518376.app501040.provider.FileAssetProvider/Gallery67316/gallery_0/photo_green.jpg", stream.toString());
		// A null projection must still give the display name and size columns.
		try (Cursor cursor = activity.getContentResolver().query(stream, null, null, null, null)) {
			assertTrue(cursor.moveToFirst());
			assertEquals("photo_green.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
			// The reported size must equal the real asset length.
			assertEquals(assetBytes("Gallery67316/gallery_0/photo_green.jpg").length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
		}
		assertEquals("image/jpeg", activity.getContentResolver().getType(stream));
	}

	static byte[] assetBytes(String path) throws Exception {
		// Reads the packaged asset in full. The tests use it for expected sizes and contents.
		return RuntimeEnvironment.getApplication().getAssets().open(path).readAllBytes();
	}

	@Test
	public void wallpaperAsksPermissionThenOffersSetAsChooser() throws Exception {
		// Starts with the permission denied and no rationale shown, so the first pick goes
		// straight to a request.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(WRITE_EXTERNAL_STORAGE);
		pickFromContextMenu(grid.getChildAt(0), "Set as wallpaper");
		// The request code is expected to be 2, and the same code is used again below.
		assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);

		// Denied before: the rationale comes first, and its OK button asks again.
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
		pickFromContextMenu(grid.getChildAt(0), "Set as wallpaper");
		AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
		Object before = shadowOf(activity).getLastRequestedPermission();
		rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A new request object proves that OK asked again rather than leaving the earlier one.
		assertNotSame(before, shadowOf(activity).getLastRequestedPermission());
		assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
		assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
		// Delivers the grant the way the system would, through the result callback.
		activity.onRequestPermissionsResult(2, new String[] {WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
		// The copy is expected under the public Pictures directory.
		File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Dope Wallpapers/wallpaper.jpg");
		// The saved file must match the asset behind the first thumbnail byte for byte.
		assertArrayEquals(assetBytes("Gallery67316/gallery_0/photo_red.jpg"), Files.readAllBytes(copy.toPath()));
		// The first broadcast must ask the media scanner to index the copy.
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
		// The chooser wraps ATTACH_DATA on a MediaStore image URI, not on the file path.
		assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
		// The first MediaStore insert must record the copy's absolute path in the DATA column.
		assertEquals(copy.getAbsolutePath(), shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues().getAsString(MediaStore.Images.ImageColumns.DATA));
	}

	@Test
	public void withoutSetAsAppTheWallpaperIsSetDirectlyAndToasted() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
		// Makes startActivity fail for intents that no activity handles, as on a device with no
		// set-as app. This pushes the gallery onto the direct path.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		pickFromContextMenu(grid.getChildAt(3), "Set as wallpaper");
		// The system wallpaper must now hold a bitmap.
		assertNotNull(shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM));
		// Sends the broadcast a device sends after a wallpaper change, so the app's receiver can
		// show its toast once the looper is drained.
		activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
	}
}
