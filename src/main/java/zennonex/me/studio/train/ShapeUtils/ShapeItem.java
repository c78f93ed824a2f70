/*
 * Plain data holder with no logic: each getter returns exactly what its setter last stored, and
 * nothing is validated or derived. The original, modified and filtered bitmaps are separate
 * fields, so setting one never changes another. It also holds the view that shows them and a mask
 * index. Fields never set stay null or 0.
 */
package zennonex.me.studio.train.ShapeUtils;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Holds one shape's bitmaps, its view id and its mask index; ShapeView matches on viewId when it
 * deletes a shape.
 */
public class ShapeItem {
    Bitmap filteredBitmap;
    Bitmap originalBitmap;
    Bitmap modifiedBitmap;
    int viewId;
    ImageView imageView;
    int maskIndex;

    public Bitmap getFilteredBitmap() {
        return filteredBitmap;
    }

    public void setFilteredBitmap(Bitmap filteredBitmap) {
        this.filteredBitmap = filteredBitmap;
    }

    public int getMaskIndex() {
        return maskIndex;
    }

    public void setMaskIndex(int maskIndex) {
        this.maskIndex = maskIndex;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public int getViewId() {
        return viewId;
    }

    public void setViewId(int viewId) {
        this.viewId = viewId;
    }


    public Bitmap getModifiedBitmap() {
        return modifiedBitmap;
    }

    public void setModifiedBitmap(Bitmap modifiedBitmap) {
        this.modifiedBitmap = modifiedBitmap;
    }

    public Bitmap getOriginalBitmap() {
        return originalBitmap;
    }

    /**
     * Keeps the reference passed in, so later changes to that bitmap are seen through this item.
     */
    public void setOriginalBitmap(Bitmap bitmap) {
        this.originalBitmap = bitmap;
    }
}
