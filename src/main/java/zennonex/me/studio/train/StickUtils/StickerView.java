package zennonex.me.studio.train.StickUtils;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import zennonex.me.studio.train.R;
import zennonex.me.studio.train.ShapeUtils.ShapeView;

/**
 * A movable item of the sticker layer: ShapeView's drag, scale, rotate and opacity handles, with
 * a delete handle that only takes the sticker off its layer (photo shapes in ImageUtils.shapeStyles
 * are left alone). Subclasses put their picture as the background of getImageView().
 */
public class StickerView extends ShapeView {

    // The params object ShapeView made; its drag handler keeps writing to this one object.
    RelativeLayout.LayoutParams ownBox;

    protected StickerView(Context context, SeekBar opacitySeekBar, final LinearLayout opacityPanel,
                          final LinearLayout navigationMenu, LinearLayout shapePanel, LinearLayout framePanel,
                          LinearLayout effectPanel) {
        // No bitmap: ShapeView gets an empty picture, the subclass sets the real one.
        super(context, null, opacitySeekBar, opacityPanel, navigationMenu, shapePanel, framePanel, effectPanel);
        this.ownBox = (RelativeLayout.LayoutParams) getLayoutParams();

        // Replaces ShapeView's delete, which edits shapeStyles by view id (sticker ids collide
        // with shape ids).
        findViewById(R.id.del).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewGroup parent = (ViewGroup) getParent();
                if (parent == null)
                    return;
                parent.removeView(StickerView.this);
                // The opacity panel may be bound to this sticker; close it and bring the menu back.
                if (opacityPanel.getVisibility() == View.VISIBLE) {
                    opacityPanel.setVisibility(View.GONE);
                    navigationMenu.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public void setControlItemsHidden() {
        hideControls();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
            keepOwnBox();
        return super.dispatchTouchEvent(event);
    }

    /**
     * A caller may add the sticker with its own params (EditActivity centres text with a rule).
     * ShapeView's handlers move the box through margins of the params object it created, so before
     * the first gesture the sticker's laid-out place and size are copied into that object.
     */
    private void keepOwnBox() {
        if (getLayoutParams() == ownBox || !(getParent() instanceof ViewGroup))
            return;
        ViewGroup parent = (ViewGroup) getParent();
        ownBox.width = getWidth();
        ownBox.height = getHeight();
        ownBox.leftMargin = getLeft() - parent.getPaddingLeft();
        ownBox.topMargin = getTop() - parent.getPaddingTop();
        setLayoutParams(ownBox);
    }
}
