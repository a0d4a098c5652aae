/*
 * Tests the in-app website screen by calling its WebView callbacks directly, as a WebView would
 * during real loads. The test then reads what the activity did: intents it started, toasts,
 * dialogs, toolbar state, and the last URL the shadow WebView loaded. The setup builds the
 * activity from a plain launch and keeps its WebView and WebViewClient in fields shared by all
 * tests. Topics covered are the start page and restored state, routing of non-web links, refresh
 * progress, load errors, geolocation prompts, downloads, Back, and database quota.
 */
package com.mivorio.dev518376.app501040;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebsiteTest {
	/**
	 * An ordinary web page, which the client leaves to the WebView; after it, blank pages and
	 * refresh go back to it.
	 */
	private static final String PAGE = "https://example.org/a";
	private ActivityController<Website646774> controller;
	private Website646774 activity;
	private WebView webView;
	private WebViewClient client;

	@Before
	public void openFromLauncher() {
		controller = Robolectric.buildActivity(Website646774.class).setup();
		// Posted setup work has to run before the WebView and its client are read.
		shadowOf(Looper.getMainLooper()).idle();
		activity = controller.get();
		webView = activity.webView;
		client = shadowOf(webView).getWebViewClient();
	}

	/**
	 * Asserts that the client took the URL over and returns the intent it started.
	 * getNextStartedActivity consumes that intent, so each call sees only the newest one.
	 */
	private Intent linkIntent(String url) {
		assertTrue(client.shouldOverrideUrlLoading(webView, url));
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void loadsContentPageNavigationPageOrSavedState() {
		// With no extra the asset index page loads; the NAVIGATION_PAGE path is appended to the
		// asset folder, so "/contact.html" becomes .../Website646774/contact.html.
		assertEquals("file:///android_asset/Website646774/index.html", shadowOf(webView).getLastLoadedUrl());
		Intent navigate = new Intent(activity, Website646774.class).putExtra("com.mivorio.dev518376.app501040.NAVIGATION_PAGE", "/contact.html");
		Website646774 other = Robolectric.buildActivity(Website646774.class, navigate).setup().get();
		assertEquals("file:///android_asset/Website646774/contact.html", shadowOf(other.webView).getLastLoadedUrl());

		// After recreation the current history item is PAGE, not index.html, which shows the saved
		// WebView state was restored over the start page.
		shadowOf(webView).pushEntryToHistory(PAGE);
		controller.recreate();
		assertEquals(PAGE, controller.get().webView.copyBackForwardList().getCurrentItem().getUrl());
	}

	@Test
	public void linksGoToTheirApps() {
		// tel: links are turned into ACTION_DIAL with the same data; the mailto, market, sms and
		// custom-scheme links below pass their URI through unchanged.
		Intent dial = linkIntent("tel:5550100");
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:5550100", dial.getDataString());
		assertEquals(Uri.parse("mailto:hello@example.com"), linkIntent("mailto:hello@example.com").getData());
		assertEquals(Uri.parse("market://details?id=x"), linkIntent("market://details?id=x").getData());
		assertEquals(Uri.parse("sms:5550100"), linkIntent("sms:5550100").getData());
		assertEquals(Uri.parse("mivorio://photos"), linkIntent("mivorio://photos").getData());
		// A blank page that replaced a routed link routes that link again.
		assertEquals(Intent.ACTION_DIAL, linkIntent("tel:5550100").getAction());
		assertEquals(Intent.ACTION_DIAL, linkIntent("about:blank").getAction());
		// A web page is not taken over (false), so the WebView loads it; it also becomes the page
		// that a later about:blank restores.
		assertFalse(client.shouldOverrideUrlLoading(webView, PAGE));
		// After a page, about:blank loads that page again.
		assertTrue(client.shouldOverrideUrlLoading(webView, "about:blank"));
		assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
		// A null URL is still taken over, so nothing is loaded for it.
		assertTrue(client.shouldOverrideUrlLoading(webView, (String) null));
	}

	@Test
	public void linkWithNoAppShowsToast() {
		// With activity checking on, starting an intent that nothing resolves fails. A geo: link
		// then gets its own toast, and any other link gets "Unable to open" followed by the URL.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertTrue(client.shouldOverrideUrlLoading(webView, "geo:0,0?q=harbour"));
		assertEquals("No app found to open the map location", ShadowToast.getTextOfLatestToast());
		assertTrue(client.shouldOverrideUrlLoading(webView, "mivorio://photos"));
		assertEquals("Unable to open mivorio://photos", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refreshShowsProgressAndReloads() {
		Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
		// The refresh action view is expanded while a page is loading and collapsed once it
		// finishes.
		client.onPageStarted(webView, PAGE, null);
		assertTrue(menu.findItem(R.id.refresh).isActionViewExpanded());
		client.onPageFinished(webView, PAGE);
		assertFalse(menu.findItem(R.id.refresh).isActionViewExpanded());
		// Refresh reloads PAGE, the last page that started, not the blank page the WebView is now
		// showing.
		webView.loadUrl("about:blank");
		assertTrue(menu.performIdentifierAction(R.id.refresh, 0));
		assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void failedPageIsBlankedAndRetried() {
		client.onPageStarted(webView, PAGE, null);
		// An error for a URL other than the page that started (here an image) shows no dialog;
		// only an error for the page itself blanks the view and shows the dialog.
		client.onReceivedError(webView, -2, "offline", "https://example.org/image.png");
		assertNull(ShadowDialog.getLatestDialog());
		client.onReceivedError(webView, -2, "offline", PAGE);
		assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("No Internet connection", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
		// The positive button retries; the looper idle lets that reload happen before the URL is
		// checked.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void geolocationPromptsAreAnswered() {
		List<Boolean> answers = new ArrayList<>();
		WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
		// Geolocation is off by default, so the prompt is answered false at once.
		chrome.onGeolocationPermissionsShowPrompt(PAGE, (origin, allow, retain) -> answers.add(allow));
		assertEquals(List.of(false), answers);

		// With geolocation on, the prompt waits for the permission result of request code 1, once.
		ReflectionHelpers.setField(activity, "geolocationEnabled", true);
		chrome.onGeolocationPermissionsShowPrompt(PAGE, (origin, allow, retain) -> answers.add(allow));
		// The prompt now waits and requests permission with request code 1.
		assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
		int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
		activity.onRequestPermissionsResult(1, new String[2], granted);
		// The second result with the same code answers nothing, so the list grows by one entry,
		// not two.
		activity.onRequestPermissionsResult(1, new String[2], granted);
		assertEquals(List.of(false, true), answers);
	}

	@Test
	public void downloadsBackAndQuota() {
		// A download opens ACTION_VIEW with the MIME type given by the download.
		shadowOf(webView).getDownloadListener().onDownloadStart("https://example.org/f.pdf", "agent", "", "application/pdf", 10);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());

		// While the WebView can go back, Back is consumed and goes back once in the WebView.
		shadowOf(webView).setCanGoBack(true);
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(webView).getGoBackInvocations());

		// After the renderer dies the view is gone, and Back leaves the screen.
		assertTrue(client.onRenderProcessGone(webView, null));
		// Both key down and key up are sent, as a full press; after that the activity is
		// finishing.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());

		// A one-element array lets the lambda hand the new quota out.
		long[] quota = new long[1];
		// With a current quota of 0 and an estimated size of 5000, the updater gets 10000.
		shadowOf(webView).getWebChromeClient().onExceededDatabaseQuota(PAGE, "db", 0, 5000, 0, q -> quota[0] = q);
		assertEquals(10000, quota[0]);
	}
}
