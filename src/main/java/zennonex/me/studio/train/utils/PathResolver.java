package zennonex.me.studio.train.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Turns the path part of a picked uri into a file path: a file path is kept, a media path such as
 * /external/images/media/42 is looked up in MediaStore.
 */
public class PathResolver {

    // Returns the file path, or null when nothing is found.
    public static String resolvePath(Context context, String path) {
        if (path == null)
            return null;
        File file = new File(path);
        if (file.isFile() && file.canRead())
            return path;
        Cursor cursor = null;
        try {
            Uri uri = Uri.parse("content://media" + path);
            String[] projection = {MediaStore.MediaColumns.DATA};
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }
}
