/*
 * Builds outgoing URIs. fromPhoneNumber wraps the number in a tel: URI, for example 5550100
 * becomes tel:5550100, and the other two methods return the URI they are given.
 */
package com.mivorio.dev518376.app501040;

import android.net.Uri;

/**
 * Makes the URI that each outgoing intent gets. The int arguments are values that the callers hand
 * over unread.
 */
public final class UriConverter {
	public static Uri fromPhoneNumber(String number, int flags) {
		return Uri.fromParts("tel", number, null);
	}

	public static Uri convert(Uri uri, int flags) {
		return uri;
	}

	public static Uri toExternalUri(Uri uri) {
		return uri;
	}
}
