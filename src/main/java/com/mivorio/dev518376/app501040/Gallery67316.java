/*
 * Shows a grid or list of photo thumbnails bundled as app assets, and lets the user open, share or
 * set each photo as wallpaper. onCreate sizes square cells from the display and hands them to
 * PhotoAdapter. Its view holders report taps back through onIndexSelected and build a long-press
 * menu in which the group id picks the action and the item id carries the adapter position. The
 * wallpaper route checks the storage write permission, copies the asset into a public Pictures
 * subfolder, registers it with MediaStore and offers an attach-data chooser; on older releases it
 * sets the wallpaper directly. The wallpaperPending flag ties that direct call to
 * WallpaperReceiver, which confirms success with a toast.
 */
package com.mivorio.dev518376.app501040;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class Gallery67316 extends MivorioActivity implements IntCallback {
    /**
     * Evaluated once when the class loads, so it applies to every instance. It also decides
     * whether view holders attach a context menu and whether that menu gets the wallpaper entry.
     */
    private static boolean wallpaperSupported = !DeviceSupport.isWallpaperDisabled();
    private static boolean shareSupported = true;
    private int savedIndex = -1;
    /**
     * Raised just before a direct wallpaper call and cleared on failure or once WallpaperReceiver
     * has shown its toast, so the success toast follows only a change requested here.
     */
    private boolean wallpaperPending = false;
    /**
     * Registered in onCreate and unregistered in onDestroy; being final keeps it the same instance
     * for both calls.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    int categoryId = -1;
    private static MivorioActivity.ThemeHelper navHelper = new MivorioActivity.ThemeHelper();

    /**
     * Both are recomputed from the display in onCreate; columnWidth then becomes the square
     * thumbnail size passed to the adapter.
     */
    private int columnWidth = 0;
    private int spanCount = 0;
    private int layoutMode = 1; // 0 for linear and 1 for Grid

    /**
     * Holds the request code that the rationale dialog passes to requestPermissions; it is set to
     * 2 so the result reaches the case 2 branch of onRequestPermissionsResult.
     */
    int permissionRequestCode;
    /**
     * Copies the photo at index out of the assets into a public Pictures subfolder and returns a
     * file URI for the copy. It returns null when the asset path is empty, no destination can be
     * built or the copy fails. The extension is taken from the last dot of the asset name; for a
     * wallpaper copy the base name becomes wallpaper, so beach.png gives wallpaper.png before
     * de-duplication.
     */
    private Uri copyAssetToPictures(int index, boolean saveForWallpaper) {
        Uri fileUri = null;
        String assetPath = getPhotoAssetPath(index);
        if (assetPath != "") {
            Uri assetUri = Uri.parse(assetPath);
            if (assetUri != null) {
                String fileName = assetUri.getLastPathSegment();
                String extension = fileName.substring(fileName.lastIndexOf("."));
                String preferredName;
                if (saveForWallpaper) {
                    if (fileName != null && !"".equals(fileName)) {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                        preferredName = "wallpaper";
                    } else {
                        preferredName = "wallpaper";
                        extension = ".jpg";
                    }
                } else {
                    if (fileName != null && !"".equals(fileName))
                        preferredName = fileName;
                    else {
                        preferredName = "image";
                        extension = ".jpg";
                    }
                }

                File pictureStorageDir;
                // Builds the destination as a fixed subfolder of the public Pictures directory;
                // releases before FROYO lack getExternalStoragePublicDirectory, so there the path
                // is assembled from the storage root by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    pictureStorageDir = new File(
                            Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_PICTURES), File.separator + "Dope Wallpapers");
                } else {
                    pictureStorageDir = new File(
                            Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Dope Wallpapers");
                }
                // mkdirs also creates missing parent folders. Its result is not checked, so a
                // folder that could not be made only shows up later as an IOException from the
                // copy.
                if (!pictureStorageDir.exists()) {
                    // Create folder
                    pictureStorageDir.mkdirs();
                }
                String destFileUri;
                String filePath = pictureStorageDir.getAbsolutePath();
                if (filePath != null) {
                    // Picks a name that no existing file uses yet, so earlier copies in the folder
                    // are not overwritten.
                    destFileUri = buildUniqueFileUri(filePath, preferredName, extension);
                } else {
                    destFileUri = null;
                }
                if (destFileUri != null) {
                    fileUri = Uri.parse(destFileUri);
                }
                File file = null;
                if (fileUri != null) {
                    // getPath drops the file scheme, leaving the absolute filesystem path to write
                    // to.
                    file = new File(fileUri.getPath());
                }
                if (file != null) {
                    try {
                        // AssetManager.openFd works only for assets stored uncompressed in the
                        // APK. Otherwise it throws an IOException, the copy and the media scan
                        // are skipped, and no URI is returned.
                        copyAssetToFile(getResources().getAssets().openFd(assetPath), file);
                        // Let the media scanner pick up the new file
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
                        sendBroadcast(intent);
                    } catch (IOException ioex) {
                        ioex.printStackTrace();
                        // A null result makes setPictureAs skip the MediaStore lookup and the
                        // chooser.
                        fileUri = null;
                    }
                }
            }
        }
        return fileUri;
    }

    private int pendingItemId;

    /**
     * Maps a file on external storage to its MediaStore content URI, which the attach-data intent
     * uses instead of a file URI. It first looks for a row whose DATA column equals the absolute
     * path and builds EXTERNAL_CONTENT_URI/<id> from it. With no match it inserts a new row for
     * the path, but only if the file exists; otherwise it returns null.
     */
    private static Uri findOrInsertMediaUri(Context context, File uriFile) {
        Uri mediaUri = null;
        String filePath = uriFile.getAbsolutePath();
        ContentResolver resolver = context.getContentResolver();
        Cursor cur = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID},
                MediaStore.Images.ImageColumns.DATA + "=? ", new String[]{filePath}, null);
        if (cur != null && cur.moveToFirst()) {
            int idx = cur.getColumnIndex(MediaStore.Images.ImageColumns._ID);
            int imageId = cur.getInt(idx);
            mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
        } else {
            if (uriFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.ImageColumns.DATA, filePath);
                mediaUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
        // The cursor is closed on both branches, whether or not a row matched.
        if (cur != null) {
            cur.close();
        }
        return mediaUri;
    }

    private static String buildUniqueFileUri(String targetDir, String preferredName, String extension) {
        int index = 0;
        String indexedName = preferredName + extension;
        File hopeful = new File(targetDir, indexedName);
        while (hopeful.exists()) {
            ++index;
            indexedName = preferredName + index + extension;
            hopeful = new File(targetDir, indexedName);
        }
        return "file://" + targetDir + File.separator + indexedName;
    }

    /**
     * Streams the asset into destFile in 8 KB chunks through buffered streams, writing only the
     * nRead bytes that each read returned. Errors are printed and rethrown so the caller can drop
     * the URI. The finally block closes both streams, which also flushes the buffered output to
     * the file.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFile, File destFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(assetFile.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destFile));
            byte[] buffer = new byte[8192];
            int nRead;
            while ((nRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, nRead);
            }
        } catch (IOException ioex) {
            ioex.printStackTrace();
            throw ioex;
        } finally {
            try {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            } catch (IOException ioex) {
                ioex.printStackTrace();
                throw ioex;
            }
        }
    }

    /**
     * Looks up the file name at index in the full-size photo name array and prefixes the asset
     * folder. The result is the path handed to openFd, the wallpaper helper and the share URI. The
     * index must lie within the array; an out-of-range index throws.
     */
    private String getPhotoAssetPath(int index) {
        String assetPath = "";
        final String photoPath = "Gallery67316/gallery_0/";
        String[] imageFiles = getResources().getStringArray(R.array.Gallery67316_photo_files);
        if (imageFiles[index] != "") {
            assetPath = photoPath + imageFiles[index];
        }
        return assetPath;
    }

    /**
     * Does nothing when wallpapers are unsupported. From GINGERBREAD on, or when the helper asks
     * for it, the user picks the target through setPictureAs. On older releases the asset is set
     * as wallpaper directly, and the pending flag is raised first so the WALLPAPER_CHANGED
     * broadcast can be matched to this request.
     */
    private void setAsWallpaper(int index) {
        if (wallpaperSupported) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
                    || CompatHelper.prefersSetAsChooser()) {

                setPictureAs(index);

            } else {
                // Try to set as wallpaper
                // An activity will have to wait for a WALLPAPER_CHANGED intent to be notified if success
                String fileAssetPath = getPhotoAssetPath(index);
                if (fileAssetPath != "") {
                    try {
                        wallpaperPending = true;
                        CompatHelper.setWallpaperFromAsset(this, fileAssetPath);
                        // The event is logged once with the asset path as its label and once
                        // without one.
                        Analytics.logEvent("Photo", "Set as wallpaper", fileAssetPath);
                        Analytics.logEvent("Photo", "Set as wallpaper");
                    } catch (IOException ioex) {
                        wallpaperPending = false;
                        Toast.makeText(Gallery67316.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Copies the photo to shared storage, resolves its MediaStore URI and offers a system chooser
     * for ACTION_ATTACH_DATA. The copy uses the wallpaper naming whenever wallpapers are
     * supported, because that flag is passed as saveForWallpaper. If either the copy or the lookup
     * gives null, nothing is shown.
     */
    private void setPictureAs(int index) {
        if (wallpaperSupported) {
            String fileAssetPath = getPhotoAssetPath(index);
            if (fileAssetPath != "") {
                Uri fileUri = copyAssetToPictures(index, wallpaperSupported);
                Uri mediaUri = fileUri != null ? findOrInsertMediaUri(this, new File(fileUri.getPath())) : null;
                if (mediaUri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(mediaUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // These grants give the receiving app temporary read and write access to the
                    // content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent setAsChooserIntent = Intent.createChooser(intent,
                            getString(R.string.set_as_chooser_title));
                    setAsChooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    Analytics.logEvent("Photo", "Set picture as", fileAssetPath);
                    Analytics.logEvent("Photo", "Set picture as");
                    try {
                        // When no activity can handle the chooser, the helper's fallback is tried
                        // first. Setting the wallpaper directly is the last resort, with the same
                        // pending-flag handling as setAsWallpaper.
                        startActivity(setAsChooserIntent);
                    } catch (ActivityNotFoundException anfex) {
                        // Fall back to setting the wallpaper directly if possible
                        if (CompatHelper.hasWallpaperFallback()) {
                            CompatHelper.launchWallpaperFallback(this);
                        } else {
                            try {
                                if (fileAssetPath != "") {
                                    try {
                                        wallpaperPending = true;
                                        CompatHelper.setWallpaperFromAsset(this, fileAssetPath);
                                        Analytics.logEvent("Photo", "Set as wallpaper", fileAssetPath);
                                        Analytics.logEvent("Photo", "Set as wallpaper");
                                    } catch (IOException ioex) {
                                        wallpaperPending = false;
                                        Toast.makeText(Gallery67316.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException nullex) {

                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Called by a view holder when a thumbnail is tapped, with its adapter position. The detail
     * activity class is resolved by name at run time and receives the position in the
     * index_position extra. CLEAR_TOP closes any activities above an existing instance of it in
     * the task. If the class cannot be found, the tap is ignored.
     */
    @Override
    public final void onIndexSelected(int index) {
        Class<?> detailClass = null;
        try {
            detailClass = Class.forName("com.mivorio.dev518376.app501040.Gallery67316_Content");
            Intent intent = new Intent(this, detailClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", index);
            ActivityStarter.start(this, intent);
        } catch (ClassNotFoundException cnfex) {
        }
    }

    /**
     * Receives every WALLPAPER_CHANGED broadcast while registered, but shows the success toast
     * only when wallpaperPending is set. It then clears the flag, so one request gives at most one
     * toast.
     */
    final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;

    PhotoAdapter photoAdapter;


    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Registers the wallpaper receiver and resolves the category id if it still holds its -1
     * default. It then sizes the grid, attaches the adapter and loads the content ad banner.
     */
    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter wallpaperIntentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, wallpaperIntentFilter);

        if (categoryId == -1) {
            categoryId = CategoryHelper.getCategoryId(this);
        }
        setToolbarTitle(R.string.Gallery67316_activity_title);


        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        // Calculate the number of columns required
        if (recyclerView != null) {
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // Aims for cells a third of the shorter screen side, rounds the column count up so no
            // gap remains, then spreads the width evenly. On a 1000x1600 display, min(333, 533)
            // gives 333. 1000/333 is 3, but 1000/333.0 is about 3.003, so spanCount becomes 4 and
            // columnWidth becomes 1000/4 = 250.
            columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            spanCount = display.getWidth() / columnWidth;
            if (spanCount < ((double) display.getWidth() / columnWidth)) {
                spanCount = spanCount + 1;
            }
            columnWidth = display.getWidth() / spanCount;

            // Tells RecyclerView that its own size does not change with the adapter contents,
            // letting it skip a full relayout when items change.
            recyclerView.setHasFixedSize(true);

            // layoutMode is only ever set to 1 in this class, so the grid branch is taken; any
            // value other than 1 gives a single-column list.
            switch (layoutMode) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);

                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);

            }
            recyclerView.setLayoutManager(layoutManager);

            // specify an adapter
            photoAdapter = new PhotoAdapter(this, columnWidth, this);

            // Spacing between cells is added only in grid mode.
            if (layoutMode == 1)
                recyclerView.addItemDecoration(new SpaceItemDecoration(this, 4.0f));

            recyclerView.setAdapter(photoAdapter);

        }




        // Load and populate Ads
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        // The ad layout is looked up outside the recyclerView check, so the banner loads even when
        // the layout has no recycler.
        AdLoader.loadBanner(this, contentAdLayout, AdConfig.Placement.CONTENT);


    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Loads the same content banner into the same layout again, after the base class's own
     * delayed-load step.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, contentAdLayout, AdConfig.Placement.CONTENT);
    }

    /**
     * Unregisters the receiver registered in onCreate; leaving it registered would leak the
     * activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    protected boolean isDetailActivity() {
        return false;
    }
    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Code 2 is the storage request made from the wallpaper menu entry. On a grant it resumes with
     * the position saved in pendingItemId; on a denial or an empty result it stops silently. Other
     * codes go to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pendingItemId);
                }
                return;
            }

        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The group id picks the action and the item id carries the photo's adapter position; both are
     * set in ThumbnailViewHolder.onCreateContextMenu. An id of -1 means the holder had no adapter
     * position, so the item goes to the base class instead.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int groupId = item.getGroupId();
        int itemId = item.getItemId();
        if (itemId == -1) {
            return super.onContextItemSelected(item);
        }

        switch (groupId) {
            case 1: { //itemId = index of photo to set as wallpaper
                if (wallpaperSupported) {
                    // The position is stored before any permission prompt because the result
                    // arrives later in onRequestPermissionsResult, which has no other way to know
                    // which photo was chosen.
                    permissionRequestCode = 2;
                    pendingItemId = itemId;
                    if (ContextCompat.checkSelfPermission(this,
                            WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        // A rationale dialog is shown first when the system reports that the user
                        // declined before; only its OK button goes on to request the permission.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                WRITE_EXTERNAL_STORAGE)) {
                            String rationaleMessage = getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, final int buttonId) {
                                    switch (buttonId) {
                                        case DialogInterface.BUTTON_POSITIVE: {
                                            ActivityCompat.requestPermissions(Gallery67316.this,
                                                    new String[]{WRITE_EXTERNAL_STORAGE},
                                                    permissionRequestCode);
                                            break;
                                        }

                                        default: // Cancel and everything else
                                    }
                                }
                            };
                            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this)
                                    .setMessage(rationaleMessage)
                                    .setPositiveButton(android.R.string.ok, dialogListener)
                                    .setNegativeButton(android.R.string.cancel, dialogListener);
                            builder.create().show();
                        } else {
                            // No explanation needed, we can request the permission.
                            ActivityCompat.requestPermissions(this,
                                    new String[]{WRITE_EXTERNAL_STORAGE},
                                    2);
                        }
                    } else {
                        // The permission is already held, so the wallpaper flow starts at once.
                        setAsWallpaper(itemId);
                    }
                }
                return true;
            }
            // onCreateContextMenu never adds group 2; it is consumed with no action.
            case 2: {
                return true;
            }
            case 3: { // share a photo
                if (shareSupported) {
                    Intent chooserIntent = null;
                    if (shareSupported) {
                        // Sharing sends a content URI built from the asset path under the provider
                        // authority in the URI. It copies nothing to storage and asks for no
                        // permission. If the asset path is empty, no chooser is started.
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("image/jpeg");
                        String fileAssetPath = getPhotoAssetPath(itemId);
                        if (fileAssetPath != "") {
                            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev518376.app501040.provider.FileAssetProvider/" + fileAssetPath));
                            chooserIntent = Intent.createChooser(sendIntent, getString(R.string.share_using));
                        }
                    }
                    if (chooserIntent != null) {
                        startActivity(chooserIntent);
                    }
                }
                return true;
            }
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery67316_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }
    

    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

	/**
	 * Delegates to the shared static helper, passing the material style name.
	 */
	@Override
	protected boolean isParentReachable() {
        return (navHelper.isParentReachable(this, "material"));
	}

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }


    /**
     * Binds one square thumbnail per entry of the thumbnail name array, loading each through the
     * shared bitmap cache. It is static, so it reaches the activity only through the IntCallback
     * it is given.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        // Container Activity must implement this interface
        private IntCallback clickListener;
        private final LayoutInflater inflater;
        /**
         * Names thumbnail images, kept apart from the full-size array read by getPhotoAssetPath.
         * The same position indexes both arrays, so they must list photos in the same order.
         */
        int photoArrayRes = R.array.Gallery67316_photo_index_files;
        private BitmapCache bitmapCache = null;
        String[] photoFiles;
        Resources resources;
        private int thumbSize;

        public static final class ThumbnailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            private IntCallback clickListener;
            ImageView thumbnail = null;

            public ThumbnailViewHolder(View v, int thumbSize, IntCallback clickListener) {
                super(v);
                this.clickListener = clickListener;
                v.setOnClickListener(this);
                // A context menu is attached only when at least one of its entries would be shown.
                if (wallpaperSupported || shareSupported) {
                    v.setOnCreateContextMenuListener(this);
                }
                thumbnail = (ImageView) v.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Forces a thumbSize square regardless of what the layout file declares.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize));
                }
            }

            @Override
            public final void onClick(View view) {
                if (clickListener != null) {
                    // getAdapterPosition can be -1 if the item went away before the tap was
                    // handled; the callback receives that value unchanged.
                    final int index = getAdapterPosition();
                    clickListener.onIndexSelected(index);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The adapter position becomes the item id of each entry, which
                // onContextItemSelected reads back as the photo index; group 1 means wallpaper and
                // group 3 means share.
                int index = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperSupported) {
                    menu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareSupported) {
                    menu.add(3, index, 0, R.string.photo_context_menu_share);
                }

            }
        }

        /**
         * Reads the thumbnail names once, so the item count stays fixed for the adapter's life.
         */
        public PhotoAdapter(Context context, int thumbSize, IntCallback listener) {
            inflater = LayoutInflater.from(context);
            bitmapCache = BitmapCache.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoArrayRes);
            this.thumbSize = thumbSize;
            clickListener = listener;
        }

        @Override
        public PhotoAdapter.ThumbnailViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.index_grid_entry, viewGroup, false);
            return new ThumbnailViewHolder(v, thumbSize, clickListener);
        }

        /**
         * Tags the view with the asset path before asking the cache. When a drawable is already
         * cached, it is set right away and the tag is cleared. Otherwise the tag stays, and the
         * load task handed to the cache is the remaining route to an image.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            PhotoAdapter.ThumbnailViewHolder holder = (PhotoAdapter.ThumbnailViewHolder) viewHolder;

            if (holder != null && holder.thumbnail != null) {

                String assetPath = "Gallery67316/gallery_0/" + photoFiles[position];
                ThumbnailLoadTask loadTask = new ThumbnailLoadTask(holder.thumbnail, assetPath);
                holder.thumbnail.setTag(assetPath);
                BitmapDrawable bitmapDrawable = bitmapCache.getBitmap(assetPath, loadTask);
                if (bitmapDrawable != null) {
                    holder.thumbnail.setImageDrawable(bitmapDrawable);
                    holder.thumbnail.setTag(null);
                }

            }
        }

        @Override
        public int getItemCount() {
            // One item per thumbnail name.
            return photoFiles.length;
        }
    }

}
