/*
 * Exposes files bundled in the app's assets through a content provider, using the URI path minus
 * its first character as the asset path. Both open methods return an AssetManager descriptor for
 * that path and turn any IOException into a FileNotFoundException with a localized message. query
 * builds a single-row cursor describing the asset, and getType reports every URI as JPEG. Insert,
 * update and delete change nothing, and onCreate must run first because every read uses the
 * AssetManager it stores.
 */
package com.mivorio.dev518376.app501040;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Serves files from the application's assets, reported as JPEG images.
 * Non-existent files are handled by returning a row without a size.
 */
public class FileAssetProvider extends ContentProvider {

    /**
     * Formats the application's unable_to_open_file string with the URI as its argument, so the
     * message names the URI that failed.
     */
    private static String buildErrorMessage(Uri uri) {
        return MivorioApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    private AssetManager assetManager;

    @Override
    public boolean onCreate() {
        assetManager = getContext().getAssets();
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        String assetPath;
        assetPath = uri.getPath().substring(1);     // assumes the path starts with "/"

        if (assetPath == null) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }

        try {
            // The descriptor is handed to the caller without being closed here.
            return assetManager.openFd(assetPath);
        } catch (IOException e) {
            // It could throw for any of several reasons - just report no access
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        String assetPath;
        // Derives the path the same way as openAssetFile; the MIME filter and options are not
        // consulted.
        assetPath = uri.getPath().substring(1);     // assumes the path starts with "/"

        if (assetPath == null) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }

        try {
            return assetManager.openFd(assetPath);
        } catch (IOException e) {
            // It could throw for any of several reasons - just report no access
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Fixed regardless of the URI, so assets of any kind are reported as JPEG.
        return "image/jpeg";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String assetPath = uri.getPath().substring(1);
        // Stays 0 when openFd fails, so a missing asset and an empty one both yield a row without
        // a size.
        long assetLength = 0;

        if (assetPath != null) {
            try {
                AssetFileDescriptor aFD = assetManager.openFd(assetPath);
                if (aFD != null) {
                    assetLength = aFD.getLength();
                    try {
                        // The descriptor is opened only to read its length, so it is closed at
                        // once.
                        aFD.close();
                    } catch (IOException e) {
                        // Ignored.
                    }
                }
            } catch (IOException e) {
                // Invalid file.
            }
        }

        // Column order must match rowValues below; the SIZE column is present only for a nonzero
        // length.
        final String columns[] = (assetLength == 0) ? new String[]{OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA} :
                new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA};

        final MatrixCursor assetCursor = new MatrixCursor(columns);

        // For images/a.jpg of 2048 bytes the row is {"a.jpg", 2048, "image/jpeg", "a.jpg"}, so
        // DATA holds the last path segment rather than a file system path.
        final Object rowValues[] = (assetLength == 0) ? new Object[]{uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()} :
                new Object[]{uri.getLastPathSegment(), assetLength, "image/jpeg", uri.getLastPathSegment()};

        assetCursor.addRow(rowValues);
        return assetCursor;
    }
}
