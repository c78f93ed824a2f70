package zennonex.me.studio.train.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

/**
 * Loads a picked photo from its file path, sampled down so it fits the editor.
 */
public class BitmapUtils {

    private static final int MAX_SIDE = 1024;

    // Decodes the file at uri.getPath() with a power-of-two sample size so the larger side is at
    // most MAX_SIDE pixels; null when the file cannot be decoded.
    public static Bitmap loadBitmapFromUriPath(Uri uri) {
        String path = uri.getPath();
        if (path == null)
            return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0)
            return null;
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
