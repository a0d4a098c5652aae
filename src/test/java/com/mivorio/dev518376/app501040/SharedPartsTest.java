/*
 * Tests shared parts on a fresh Robolectric application each time: Up navigation,
 * FileAssetProvider, Glide loading into the app's targets, ElementCache pooling, the audio
 * receiver and FlagUtils. Glide is torn down before every test. await drives asynchronous loads by
 * polling while draining the main looper.
 */
package com.mivorio.dev518376.app501040;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.support.v7.app.ActionBar;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileNotFoundException;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SharedPartsTest {
	/**
	 * The content URI prefix that FileAssetProvider answers; an asset path follows it.
	 */
	private static final String ASSETS = "content://com.mivorio.dev518376.app501040.provider.FileAssetProvider/";

	@Before
	public void freshGlide() {
		// Glide keeps one instance per process; each test has a new application.
		ReflectionHelpers.callStaticMethod(Glide.class, "tearDown");
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// Polls up to 500 times at 10 ms, about five seconds. The condition is checked before each
		// sleep, and draining the looper lets Glide's main-thread callbacks run.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Fails if the time ran out with the condition still false.
		assertTrue(done.getAsBoolean());
	}

	private static Uri asset(String name) {
		return Uri.parse("file:///android_asset/Gallery67316/gallery_0/" + name);
	}

	@Test
	public void upGoesToTheParentScreen() {
		Gallery67316 gallery = Robolectric.setupActivity(Gallery67316.class);
		// The gallery shows no Up arrow.
		assertEquals(0, gallery.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

		Website646774 web = Robolectric.setupActivity(Website646774.class);
		assertTrue((web.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		// The click is routed to onOptionsItemSelected as android.R.id.home.
		shadowOf(web).clickMenuItem(android.R.id.home);
		Intent up = shadowOf(web).getNextStartedActivity();
		assertEquals(Gallery67316.class.getName(), up.getComponent().getClassName());
		assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// The Up handler finishes the screen it leaves.
		assertTrue(web.isFinishing());
	}

	@Test
	public void fileAssetProviderServesAssets() throws Exception {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		Uri uri = Uri.parse(ASSETS + "Gallery67316/gallery_0/thumb_red.jpg");
		long length = GalleryTest.assetBytes("Gallery67316/gallery_0/thumb_red.jpg").length;
		try (AssetFileDescriptor fd = resolver.openAssetFileDescriptor(uri, "r")) {
			assertEquals(length, fd.getLength());
		}
		try (AssetFileDescriptor fd = resolver.openTypedAssetFileDescriptor(uri, "image/*", null)) {
			assertEquals(length, fd.getLength());
		}
		assertEquals("image/jpeg", resolver.getType(uri));

		Uri missing = Uri.parse(ASSETS + "Gallery67316/none.jpg");
		// A missing asset still gets a one-row answer from query: the display name is taken from
		// the path, and there is no SIZE column.
		try (Cursor cursor = resolver.query(missing, null, null, null, null)) {
			assertTrue(cursor.moveToFirst());
			// Column 0 holds the display name.
			assertEquals("none.jpg", cursor.getString(0));
			assertEquals(-1, cursor.getColumnIndex(OpenableColumns.SIZE));
		}
		try {
			// Opening the same missing asset must throw FileNotFoundException with this exact
			// message.
			resolver.openAssetFileDescriptor(missing, "r");
			fail();
		} catch (FileNotFoundException e) {
			assertEquals("Unable to open file " + missing, e.getMessage());
		}
	}

	@Test
	public void glideConfigurationDecodesArgb8888() throws Exception {
		Bitmap[] loaded = new Bitmap[1];
		// Decodes at 20×20 to keep the load small.
		Glide.with(RuntimeEnvironment.getApplication()).load(asset("photo_blue.jpg")).asBitmap().override(20, 20)
				.into(new SimpleTarget<Bitmap>() {
					@Override
					public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
						loaded[0] = resource;
					}
				});
		await(() -> loaded[0] != null);
		// The app's Glide configuration is expected to decode into ARGB_8888.
		assertEquals(Bitmap.Config.ARGB_8888, loaded[0].getConfig());
	}

	@Test
	public void clearingTargetKeepsItsRequestInTheHolder() throws Exception {
		RequestHolder holder = new RequestHolder();
		Glide.with(RuntimeEnvironment.getApplication()).load(asset("photo_green.jpg")).override(10, 10).into(new ClearingTarget<GlideDrawable>(holder));
		// into stores the request in the holder synchronously, before any loading happens.
		assertNotNull(holder.getRequest());
		// The request kept in the holder must itself reach completion.
		await(() -> holder.getRequest().isComplete());
	}

	@Test
	public void colorMatrixTargetFiltersPlaceholderAndLoadedImage() throws Exception {
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		ColorMatrix gray = new ColorMatrix();
		// Saturation 0 turns the matrix into a grayscale filter.
		gray.setSaturation(0);
		RecordingDrawable placeholder = new RecordingDrawable();
		Glide.with(RuntimeEnvironment.getApplication()).load(asset("photo_red.jpg")).placeholder(placeholder).override(30, 30)
				.into(new ColorMatrixImageTarget(view, gray));
		// The placeholder is set synchronously during into.
		assertSame(placeholder, view.getDrawable());
		// Glide cross-fades from the placeholder through setDrawable, which filters both layers.
		await(() -> view.getDrawable() instanceof TransitionDrawable);
		TransitionDrawable shown = (TransitionDrawable) view.getDrawable();
		// Layer 0 of the cross-fade is the original placeholder, already filtered.
		assertSame(placeholder, shown.getDrawable(0));
		assertTrue(placeholder.filter instanceof ColorMatrixColorFilter);
		// The loaded layer's paint is read through the drawable's private state field to check
		// that it carries the filter.
		Object paint = ReflectionHelpers.getField(ReflectionHelpers.getField(shown.getDrawable(1), "state"), "paint");
		assertTrue(((Paint) paint).getColorFilter() instanceof ColorMatrixColorFilter);
	}

	/** A drawable that records what the target does to it. */
	static final class RecordingDrawable extends GlideDrawable {
		int starts, stops;
		ColorFilter filter;
		/**
		 * Reports itself as animated so the target starts and stops it.
		 */
		@Override public boolean isAnimated() { return true; }
		@Override public void setLoopCount(int loopCount) { }
		@Override public void start() { starts++; }
		@Override public void stop() { stops++; }
		/**
		 * Running whenever there have been more starts than stops.
		 */
		@Override public boolean isRunning() { return starts > stops; }
		@Override public void draw(Canvas canvas) { }
		@Override public void setAlpha(int alpha) { }
		@Override public void setColorFilter(ColorFilter colorFilter) { filter = colorFilter; }
		@Override public int getOpacity() { return PixelFormat.OPAQUE; }
	}

	@Test
	public void colorMatrixTargetRefiltersAndStartsStops() {
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		ColorMatrixImageTarget target = new ColorMatrixImageTarget(view, new ColorMatrix());
		RecordingDrawable drawable = new RecordingDrawable();
		// A null animation stands for showing without a transition.
		target.onResourceReady(drawable, null);
		assertSame(drawable, view.getDrawable());
		// One start shows that an animated resource is started when it is shown.
		assertEquals(1, drawable.starts);
		ColorFilter first = drawable.filter;
		assertNotNull(first);
		target.setColorMatrix(new ColorMatrix());
		// A new matrix must produce a new filter object on the shown drawable.
		assertNotSame(first, drawable.filter);
		target.onStop();
		target.onStart();
		assertEquals(1, drawable.stops);
		// onStop followed by onStart gives one stop and a second start.
		assertEquals(2, drawable.starts);
	}

	/**
	 * ElementCache subclass that counts the elements it creates and recycles, so tests can see
	 * reuse.
	 */
	static final class Cache extends ElementCache<int[]> {
		int created, recycled;
		Cache() { super(8, 4); }
		/**
		 * Each element is a fresh one-int array, so identity checks tell elements apart.
		 */
		@Override protected int[] createElement() { created++; return new int[1]; }
		@Override protected void recycleElement(int[] e) { recycled++; }
		@Override protected int[][] newArray(int count) { return new int[count][]; }
	}

	@Test
	public void elementCachePoolsFlatAndInARing() {
		Cache flat = new Cache();
		flat.ensureCapacity(4, 4);
		// The first get for an index creates its element; asking again returns the same one.
		int[] two = flat.get(2);
		assertNotNull(two);
		assertSame(two, flat.get(2));
		assertNotSame(two, flat.get(3));
		// Indexes 2 and 3 created one element each.
		assertEquals(2, flat.created);

		Cache ring = new Cache();
		ring.ensureCapacity(8, 100);
		int[] three = ring.get(3);
		// With 8 slots, 11 is 3 plus 8, so it lands in the same slot.
		assertSame(three, ring.get(11));   // slot 3 passes to position 11: recycled and reused
		assertEquals(1, ring.recycled);
		ring.ensureCapacity(20, 100);       // grows to 24 slots; 11 keeps its element
		// With 24 slots, 11 has a slot of its own, so nothing is recycled.
		assertSame(three, ring.get(11));
		assertEquals(1, ring.recycled);
		// 35 is 11 plus 24, so it reuses that slot and recycles once more.
		assertSame(three, ring.get(35));
		assertEquals(2, ring.recycled);
		// All the reuse above was served by a single created element.
		assertEquals(1, ring.created);
	}

	@Test
	public void audioReceiverClearsPendingUpdateOnPause() {
		// A static flag shared through InterstitialHelperBase, set here so the change can be seen.
		InterstitialHelperBase.pendingAudioUpdate = true;
		// The extra value "Paused" is the name of AudioPlayback.PlaybackState.Paused.
		new InterstitialHelperBase.AudioServiceReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent("").putExtra("", "Paused"));
		assertFalse(InterstitialHelperBase.pendingAudioUpdate);
	}

	@Test
	public void flagBitIsEight() {
		// 9 is 8 | 1, which contains the 8 bit; 7 is 4 + 2 + 1, which does not.
		assertTrue(FlagUtils.hasFlagBit(8 | 1));
		assertFalse(FlagUtils.hasFlagBit(7));
	}
}
