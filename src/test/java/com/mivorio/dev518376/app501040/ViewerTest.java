/*
 * Tests the photo viewer screen, which is opened the way a user opens it: by tapping the second
 * photo in the gallery grid. The setup leaves the viewer resumed and fields controller and
 * activity pointing at it. Each test then checks one thing: paging, caption visibility after
 * recreation, the share and wallpaper menu actions, or the long-press menu. Work posted to the
 * main looper only runs when a test idles it, so every step that loads pages or restores state is
 * followed by an idle.
 */
package com.mivorio.dev518376.app501040;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {
	/**
	 * Kept so a test can recreate the activity, after which the activity field must be read again
	 * from it.
	 */
	private ActivityController<Gallery67316_Content> controller;
	private Gallery67316_Content activity;

	/**
	 * Order matters: clear the provider cache, make AsyncTasks run inline, open the gallery, let
	 * it lay out, tap grid child 1, then build the viewer from the intent that tap started.
	 */
	@Before
	public void openSecondPhotoFromGrid() {
		// FileProvider caches each authority's roots for the process; every test has a new files dir.
		((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
		// AsyncTask work now runs on the calling thread, so photo loads are done by the time the
		// looper idle returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Gallery67316 gallery = Robolectric.setupActivity(Gallery67316.class);
		// The grid has to lay out its items before getChildAt(1) has a child to click.
		shadowOf(Looper.getMainLooper()).idle();
		((android.support.v7.widget.RecyclerView) gallery.findViewById(R.id.recycler)).getChildAt(1).performClick();
		// getNextStartedActivity gives the intent the tap started; setup drives the viewer through
		// create, start and resume.
		controller = Robolectric.buildActivity(Gallery67316_Content.class, shadowOf(gallery).getNextStartedActivity()).setup();
		activity = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Reads the root view of the page fragment the adapter holds at that position, so it only
	 * works for pages the adapter has already created.
	 */
	private View page(int position) {
		return activity.adapter.fragments.get(position).get().getView();
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	@Test
	public void pagerStartsAtTappedPhotoAndSwipes() {
		// The pager starts at 1 because child 1 of the grid was tapped; in this data 1 is Green
		// and 2 is Blue.
		assertEquals(1, activity.pager.getCurrentItem());
		assertEquals("Green", text(page(1), R.id.title));
		assertEquals("A plain green photo", text(page(1), R.id.caption));
		assertNotNull(((android.widget.ImageView) page(1).findViewById(R.id.photo)).getDrawable());
		// A smooth scroll only settles once the looper is idled.
		activity.pager.setCurrentItem(2, true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, activity.pager.getCurrentItem());
		assertEquals("Blue", text(page(2), R.id.title));
	}

	@Test
	public void captionStateSurvivesRecreation() {
		// captionsDefault is false: captions start hidden, and stay hidden after recreation
		// (a state without the key would show them).
		assertEquals(View.GONE, page(1).findViewById(R.id.caption).getVisibility());
		// Recreation builds a new instance, so the field is reassigned; the current item is read
		// back rather than assumed.
		controller.recreate();
		activity = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, page(activity.pager.getCurrentItem()).findViewById(R.id.caption).getVisibility());
	}

	@Test
	public void optionsMenuSharesFilesDirCopy() throws Exception {
		// The items are read from the toolbar's menu: there is no captions item, but there is a
		// wallpaper item.
		Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
		assertNull(menu.findItem(R.id.captions));
		assertNotNull(menu.findItem(R.id.set_as_wallpaper));
		// Share reports itself as handled and starts a chooser whose EXTRA_INTENT holds the send
		// intent carrying the stream URI.
		assertTrue(menu.performIdentifierAction(R.id.share, 0));
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The stream is served by the app's FileProvider, and its bytes must equal the asset's
		// bytes exactly.
		assertEquals("com.mivorio.dev518376.app501040.provider", stream.getAuthority());
		assertArrayEquals(GalleryTest.assetBytes("Gallery67316/gallery_0/photo_green.jpg"),
				activity.getContentResolver().openInputStream(stream).readAllBytes());
	}

	@Test
	public void shareWhoseCopyFailsStartsNothing() throws Exception {
		// A plain file where the files dir was: the share copy cannot be written.
		java.io.File filesDir = activity.getFilesDir();
		// delete only removes an empty directory, so this also requires that nothing had been
		// written there yet.
		assertTrue(filesDir.delete() && filesDir.createNewFile());
		// Share still reports itself as handled, but no activity is started.
		assertTrue(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.share, 0));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void optionsMenuSetsCurrentPhotoAsWallpaper() {
		// The permission is granted first; the expected result is an attach-data intent wrapped in
		// a chooser, plus a media insert whose _data path ends in the wallpaper file.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
		((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.set_as_wallpaper, 0);
		Intent attach = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
		assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues()
				.getAsString("_data").endsWith("/Dope Wallpapers/wallpaper.jpg"));
	}

	@Test
	public void longPressOnPhotoOffersShare() {
		// The photo's context menu has a Share entry, and it starts a chooser wrapping
		// ACTION_SEND.
		GalleryTest.pickFromContextMenu(page(1).findViewById(R.id.photo), "Share");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
	}
}
