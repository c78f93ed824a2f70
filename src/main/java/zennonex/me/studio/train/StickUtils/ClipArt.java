package zennonex.me.studio.train.StickUtils;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * A sticker picture on the sticker layer; moves, scales, rotates, fades and deletes like a shape.
 */
public class ClipArt extends StickerView {

    public ClipArt(Activity activity, Drawable drawable, SeekBar opacitySeekBar, LinearLayout navigationMenu,
                   LinearLayout opacityLayout, LinearLayout shapeLayout, LinearLayout frameLayout,
                   LinearLayout effectLayout) {
        super(activity, opacitySeekBar, opacityLayout, navigationMenu, shapeLayout, frameLayout, effectLayout);
        // mutate(): drawables from resources share their state, so without it the opacity bar
        // would fade every copy of the same sticker.
        getImageView().setBackground(drawable.mutate());
    }
}
