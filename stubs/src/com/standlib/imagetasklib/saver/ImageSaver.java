// Stand-in for the image task library's saver (com.standlib.imagetasklib.saver.ImageSaver):
// saves a bitmap as a PNG into a folder on external storage, or sets it as the wallpaper.
package com.standlib.imagetasklib.saver;

import android.app.Activity;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Log;

import com.standlib.imagetasklib.bitmaputils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * process(bitmap, "1") writes the bitmap as IMG_&lt;millis&gt;.png into
 * Environment.getExternalStorageDirectory()/folderName, tells the media scanner and toasts
 * "Image saved"; process(bitmap, "3") sets it as the wallpaper and toasts "Wallpaper set".
 * Failures toast an error instead. Any other mode does nothing. The work runs on the calling thread.
 */
public class ImageSaver {

    public static final String MODE_SAVE = "1";
    public static final String MODE_WALLPAPER = "3";
    private static final String TAG = "ImageSaver";

    private final Activity activity;
    private final String folderName;

    /** shareText is taken as the callers pass it; neither mode here uses it. */
    public ImageSaver(Activity activity, String folderName, String shareText) {
        this.activity = activity;
        this.folderName = folderName;
    }

    public void process(Bitmap bitmap, String mode) {
        if (MODE_SAVE.equals(mode)) {
            save(bitmap);
        } else if (MODE_WALLPAPER.equals(mode)) {
            setWallpaper(bitmap);
        } else {
            Log.w(TAG, "Unknown mode: " + mode);
        }
    }

    private void save(Bitmap bitmap) {
        if (bitmap == null) {
            ToastUtils.showToast(activity, "Could not save image");
            return;
        }
        File folder = new File(Environment.getExternalStorageDirectory(), folderName);
        File file = new File(folder, "IMG_" + System.currentTimeMillis() + ".png");
        FileOutputStream out = null;
        try {
            if (!folder.isDirectory() && !folder.mkdirs()) {
                throw new IOException("Cannot create " + folder);
            }
            out = new FileOutputStream(file);
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("PNG encoding failed");
            }
            out.close();
            out = null;
        } catch (IOException e) {
            Log.e(TAG, "Save failed", e);
            closeQuietly(out);
            file.delete();
            ToastUtils.showToast(activity, "Could not save image");
            return;
        }
        MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()},
                new String[]{"image/png"}, null);
        ToastUtils.showToast(activity, "Image saved");
    }

    private void setWallpaper(Bitmap bitmap) {
        if (bitmap == null) {
            ToastUtils.showToast(activity, "Could not set wallpaper");
            return;
        }
        try {
            WallpaperManager.getInstance(activity).setBitmap(bitmap);
            ToastUtils.showToast(activity, "Wallpaper set");
        } catch (IOException e) {
            Log.e(TAG, "Wallpaper failed", e);
            ToastUtils.showToast(activity, "Could not set wallpaper");
        }
    }

    private static void closeQuietly(FileOutputStream out) {
        if (out != null) {
            try {
                out.close();
            } catch (IOException ignored) {
            }
        }
    }
}
