package com.mivorio.dev518376.app501040;

import android.support.v4.content.FileProvider;

/**
 * FileProvider used to share files as content with other packages.
 */
public class FileProviderWrapper extends FileProvider {
    // We don't need to implement anything
}
