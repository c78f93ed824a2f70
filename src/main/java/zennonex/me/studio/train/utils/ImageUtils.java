package zennonex.me.studio.train.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import java.util.ArrayList;

import zennonex.me.studio.train.ShapeUtils.ShapeHandle;
import zennonex.me.studio.train.ShapeUtils.ShapeItem;

/**
 * Shared editor state (photo shapes, text patterns, fonts, the captured preview) and the bitmap
 * helpers the editor and the text screen use.
 */
public class ImageUtils {

    // The photo shapes placed in the editor.
    public static ArrayList<ShapeItem> shapeStyles = new ArrayList<>();
    // Drawable ids of the text patterns.
    public static ArrayList<ShapeHandle> patternItems = new ArrayList<>();
    // Font files under assets/style/.
    public static String[] FONT_FILES = {
            "DejaVuSans.ttf", "DejaVuSerif.ttf", "DejaVuSansMono.ttf", "DejaVuSans-Bold.ttf"
    };
    // The finished image handed from the editor to FinalActivity.
    public static Bitmap previewBitmap;

    // Decodes a drawable resource sampled down by a power of two to about reqWidth x reqHeight.
    public static Bitmap decodeSampledResource(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        int sampleSize = 1;
        if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
            int halfHeight = options.outHeight / 2;
            int halfWidth = options.outWidth / 2;
            while ((halfHeight / sampleSize) >= reqHeight && (halfWidth / sampleSize) >= reqWidth) {
                sampleSize *= 2;
            }
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    // Draws the photo layer and then the sticker layer on top into one bitmap of the photo
    // layer's size; null when the photo layer has not been laid out.
    public static Bitmap captureViewsBitmap(View editLayout, View stickerLayout) {
        int width = editLayout.getWidth();
        int height = editLayout.getHeight();
        if (width <= 0 || height <= 0)
            return null;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        editLayout.draw(canvas);
        // The two layers are siblings, so the difference of their positions places the stickers.
        canvas.save();
        canvas.translate(stickerLayout.getLeft() - editLayout.getLeft(),
                stickerLayout.getTop() - editLayout.getTop());
        stickerLayout.draw(canvas);
        canvas.restore();
        return bitmap;
    }
}
