/*
 * Tests and formats URIs. The scheme check picks out links to the app, the string prefix picks out
 * bundled asset pages, and the display helpers turn a URI into readable text.
 */
package com.mivorio.dev518376.app501040;

import android.net.Uri;

public final class UriHelper {
	private static final String LOCAL_PREFIX = "file:///android_asset/";

	/**
	 * Links into this app use the mivorio scheme.
	 */
	public static boolean isAppUri(Uri uri) {
		// Comparing from the constant also handles a null scheme, which is what a relative URI
		// gives.
		return "mivorio".equals(uri.getScheme());
	}

	/**
	 * Pages that ship with the app, under file:///android_asset.
	 */
	public static boolean isLocalUri(Uri uri) {
		return uri.toString().startsWith(LOCAL_PREFIX);
	}

	/**
	 * The number of a tel: URI, for example 5550100 for tel:5550100.
	 */
	public static String getPhoneNumber(Uri uri) {
		// The scheme-specific part comes back decoded, so an escaped plus sign comes back as "+".
		return uri.getSchemeSpecificPart();
	}

	/**
	 * The URI as a person reads it, with its escapes decoded.
	 */
	public static String getDisplayUrl(Uri uri) {
		// For example, "%20" is shown as a space.
		return Uri.decode(uri.toString());
	}

	/**
	 * The text of a link in a message: a page of the app is named by its path in the app.
	 */
	public static String formatForDisplay(String url) {
		return url.startsWith(LOCAL_PREFIX) ? url.substring(LOCAL_PREFIX.length()) : url;
	}
}
