/*
 * A clip-art overlay that the user can drag, resize and rotate inside a RelativeLayout parent: it
 * inflates a layout with handle buttons and an image whose background drawable holds the bitmap.
 * Dragging the body moves the view through its margins, the scale handle grows it about its
 * centre, and the rotate handle turns it about its centre. All three share layoutParams and the
 * touch offset fields and snapshot what they need on ACTION_DOWN. The opacity button hands the
 * shared seek bar to this view, and delete removes the view from its parent and its entry from
 * ImageUtils.shapeStyles. setFreeze(true) turns the touch, click, opacity and colour entry points
 * into no-ops.
 */
package zennonex.me.studio.train.ShapeUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import java.util.ArrayList;

import zennonex.me.studio.train.R;
import zennonex.me.studio.train.utils.ImageUtils;

public class ShapeView extends RelativeLayout {

    public LayoutInflater inflater;
    /**
     * Mirrors the last seek bar progress applied by this view's opacity listener.
     */
    int shapeProgressValue;
    /**
     * Size and margins snapshotted on the scale handle's ACTION_DOWN; each move is computed from
     * these rather than from the previous move, so rounding does not build up.
     */
    int startWidth, startHeight;
    int startLeftMargin, startTopMargin;
    /**
     * Rotation at the start of a rotate gesture; each move adds the swept angle to it.
     */
    float startRotation;
    /**
     * Meaning depends on the handler: finger position minus margins for a body drag, the raw start
     * point for scaling, and the start vector from the pivot, with y pointing up, for rotating.
     */
    int touchOffsetX, touchOffsetY; // offsets recorded on touch down
    int pivotX, pivotY; // centre point used for rotation
    RelativeLayout shapeLayout;
    ImageView clipArtView;
    Bitmap clipArtBitmap, placeholderBitmap;
    boolean frozen = false; // when true, touch and click handling does nothing
    /**
     * Added to this layout's id by setImageId and increased after each call.
     */
    int imageIdCounter;
    Context context;
    ImageButton deleteButton, rotateButton, scaleButton, opacityButton;
    ImageView imageView;
    RelativeLayout.LayoutParams layoutParams;
    LinearLayout navigationMenu, shapePanel, opacityPanel, framePanel, effectPanel;
    RelativeLayout parentLayout, pageLayout;
    SeekBar opacitySeekBar;
    /**
     * Last progress applied as the clip-art background alpha.
     */
    int alpha = 0;

    /**
     * Inflates R.layout.shape into this view and starts it at 500 by 500 pixels with zero margins.
     * The bitmap becomes the clip-art view's background, which is why opacity and colour act on
     * the background drawable.
     */
    public ShapeView(Context context, Bitmap clipArtBitmap,
                     SeekBar opacitySeekBar, LinearLayout opacityPanel,
                     LinearLayout navigationMenu, LinearLayout shapePanel, LinearLayout framePanel, LinearLayout effectPanel) {
        super(context);
        this.context = context;
        // shapeLayout is this view itself, kept in a field so the anonymous listeners can refer to
        // it.
        this.shapeLayout = this;
        this.clipArtBitmap = clipArtBitmap;
        this.opacitySeekBar = opacitySeekBar;
        this.opacityPanel = opacityPanel;
        this.navigationMenu = navigationMenu;
        this.shapePanel = shapePanel;
        this.framePanel = framePanel;
        this.effectPanel = effectPanel;
        touchOffsetX = touchOffsetY = pivotX = pivotY = 0;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.shape, this, true);
        deleteButton = (ImageButton) findViewById(R.id.del);
        rotateButton = (ImageButton) findViewById(R.id.rotate);
        scaleButton = (ImageButton) findViewById(R.id.sacle);
        opacityButton = (ImageButton) findViewById(R.id.opacity);
        imageView = (ImageView) findViewById(R.id.image);
        layoutParams = new RelativeLayout.LayoutParams(500, 500);
        shapeLayout.setLayoutParams(layoutParams);
        clipArtView = (ImageView) findViewById(R.id.clipart);
        BitmapDrawable drawable = new BitmapDrawable(getResources(), this.clipArtBitmap);
        clipArtView.setBackground(drawable);

        final class TapListener extends GestureDetector.SimpleOnGestureListener {
            @Override
            public boolean onDoubleTap(MotionEvent event) {
                return false;
            }
        }

        final GestureDetector gestureDetector;
        // Fed only the ACTION_DOWN events of the body drag; its double-tap callback returns false.
        gestureDetector = new GestureDetector(this.context, new TapListener());

        this.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!frozen) {
                    // Controls are shown on every touch unless the view is frozen.
                    showControls();
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:

                            shapeLayout.invalidate();
                            gestureDetector.onTouchEvent(event);
                            shapeLayout.bringToFront();
                            shapeLayout.performClick();
                            // Finger offset from the current margins; moves subtract it again so
                            // the view does not jump under the finger.
                            touchOffsetX = (int) (event.getRawX() - layoutParams.leftMargin);
                            touchOffsetY = (int) (event.getRawY() - layoutParams.topMargin);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            int rawX = (int) event.getRawX();
                            int rawY = (int) event.getRawY();
                            // Assumes the parent is a RelativeLayout; the cast throws otherwise.
                            parentLayout = (RelativeLayout) getParent();

                            // A new left margin is accepted only above minus two thirds of the
                            // width and below the parent width minus a third of the width, so at
                            // least a third of the view stays inside. Example: width 300 in a
                            // parent 900 wide accepts -199 to 799; outside that the previous
                            // margin stays.
                            if (rawX
                                    - touchOffsetX > -(shapeLayout
                                    .getWidth() * 2 / 3)
                                    && rawX
                                    - touchOffsetX < (parentLayout
                                    .getWidth() - shapeLayout.getWidth() / 3)) {
                                layoutParams.leftMargin = rawX
                                        - touchOffsetX;
                            }
                            if (rawY
                                    - touchOffsetY > - (shapeLayout
                                    .getHeight() * 2 / 3)
                                    && rawY
                                    - touchOffsetY < (parentLayout
                                    .getHeight() - shapeLayout.getHeight() / 3)) {
                                layoutParams.topMargin = rawY
                                        - touchOffsetY;
                            }
                            // Fixed right and bottom margins from resources are applied on every
                            // move.
                            layoutParams.rightMargin = ShapeView.this.context.getResources()
                                    .getInteger(R.integer.layout_group_margin);
                            layoutParams.bottomMargin = ShapeView.this.context.getResources()
                                    .getInteger(R.integer.layout_group_margin);
                            shapeLayout.setLayoutParams(layoutParams);
                            break;
                    }
                    // Returning true consumes the event even when frozen.
                    return true;
                } else
                    return true;
            }
        });

        // resize by scale
        this.scaleButton.setOnTouchListener(new OnTouchListener() {

            // Resizes from a drag on the scale handle, measured in raw screen coordinates so the
            // start point stays valid while the view itself moves and changes size.
            @SuppressLint("NewApi")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!frozen) {
                    int currentX = (int) event.getRawX();
                    int currentY = (int) event.getRawY();
                    // Reread on each event because the rotate handler also reassigns this shared
                    // field.
                    layoutParams = (RelativeLayout.LayoutParams) shapeLayout.getLayoutParams();
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            shapeLayout.invalidate();
                            touchOffsetX = currentX;
                            touchOffsetY = currentY;
                            startWidth = shapeLayout.getWidth();
                            startHeight = shapeLayout.getHeight();
                            startLeftMargin = layoutParams.leftMargin;
                            startTopMargin = layoutParams.topMargin;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Direction of the drag vector in degrees, shifted into 0 to 360.
                            float deltaRotation = (float) Math
                                    .toDegrees(Math.atan2((currentY
                                            - touchOffsetY), (currentX
                                            - touchOffsetX)));
                            if (deltaRotation < 0)
                                deltaRotation += 360;
                            int currentXOffset = currentX - touchOffsetX;
                            int currentYOffset = currentY - touchOffsetY;
                            // The drag length is then projected onto the view's own axes by
                            // subtracting the view's rotation, so a drag along a rotated edge
                            // grows that edge.
                            double dragLength = Math.sqrt(((currentXOffset
                                    * currentXOffset) + currentYOffset * currentYOffset));
                            currentXOffset = (int) (dragLength
                                    * Math.cos(Math
                                            .toRadians(deltaRotation
                                                    - shapeLayout
                                                    .getRotation())));
                            // The same drag length projected onto the rotated y axis.
                            currentYOffset = (int) (dragLength
                                    * Math.sin(Math
                                    .toRadians(deltaRotation
                                            - shapeLayout
                                            .getRotation())));

                            // Each size grows by twice the projection while its margin moves back
                            // by one projection, keeping the centre fixed. Example: width 500,
                            // rotation 0 and a drag 50 pixels right give offsets 50 and 0, so the
                            // width becomes 600 and the left margin becomes start minus 50, while
                            // the height stays 500.
                            int newWidth = startWidth + 2
                                    * currentXOffset;
                            int newHeight = startHeight + 2
                                    * currentYOffset;
                            // A computed size of 250 or less is ignored for that axis, leaving the
                            // last accepted size and margin.
                            if (newWidth > 250) {
                                layoutParams.width = newWidth;
                                layoutParams.leftMargin = startLeftMargin
                                        - currentXOffset;
                            }
                            if (newHeight > 250) {
                                layoutParams.height = newHeight;
                                layoutParams.topMargin = startTopMargin
                                        - currentYOffset;
                            }
                            shapeLayout.setLayoutParams(layoutParams);
                            // Fires any long-click listener after each resize step.
                            shapeLayout.performLongClick();
                            break;
                    }
                    return true;
                } else
                    return true;
            }
        });

        // rotate by dragging the rotate handle
        this.rotateButton.setOnTouchListener(new OnTouchListener() {
            // Works in the parent's coordinates. The pivot is the view's centre, taken from its
            // margins and half its size, and y is flipped so angles run counter-clockwise as atan2
            // expects.
            @SuppressLint("NewApi")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!frozen) {
                    layoutParams = (RelativeLayout.LayoutParams) shapeLayout.getLayoutParams();
                    parentLayout = (RelativeLayout) getParent();
                    int[] editImageLocation = new int[2];
                    parentLayout
                            .getLocationOnScreen(editImageLocation);
                    int currentX = (int) event.getRawX()
                            - editImageLocation[0];
                    int currentY = (int) event.getRawY()
                            - editImageLocation[1];
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            shapeLayout.invalidate();
                            startRotation = shapeLayout
                                    .getRotation();
                            pivotX = (layoutParams.leftMargin + getWidth() / 2);
                            pivotY = (layoutParams.topMargin + getHeight() / 2);
                            touchOffsetX = currentX - pivotX;
                            // Start vector from the pivot to the finger, with y pointing up.
                            touchOffsetY = pivotY - currentY;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            currentX = currentX - pivotX;
                            currentY = pivotY - currentY;
                            // Start angle minus current angle, so a clockwise sweep gives a
                            // positive value, matching setRotation. Example: a touch starting
                            // right of the pivot (0°) and moving directly below it (-90°) gives
                            // 90, turning the view 90° clockwise from startRotation.
                            double angle = Math.toDegrees(Math
                                    .atan2(touchOffsetY, touchOffsetX))
                                    - Math.toDegrees(Math.atan2(currentY,
                                    currentX));
                            // Truncated to whole degrees and shifted into 0 to 359 before adding;
                            // the sum is then wrapped, so a start of 300 plus 90 gives 30.
                            int angleInDegrees = (int) angle;
                            if (angleInDegrees < 0)
                                angleInDegrees += 360;
                            float newRotation = startRotation
                                    + angleInDegrees;
                            newRotation %= 360;
                            shapeLayout.setRotation(newRotation);
                            break;
                    }
                    return true;
                } else
                    return true;
            }
        });

        // delete function on deleteButton
        this.deleteButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Runs the parent's click handler, removes this view from the parent, then drops
                // ShapeItems whose viewId equals this view's id.
                if (!frozen) {
                    parentLayout = (RelativeLayout) getParent();
                    parentLayout.performClick();
                    parentLayout.removeView(shapeLayout);
                    ArrayList<ShapeItem> shapeStyles = ImageUtils.shapeStyles;
                    // A list that still held one entry before removal means the last shape is
                    // going, so the navigation menu returns and the shape and effect panels close.
                    if (ImageUtils.shapeStyles.size() == 1) {
                        navigationMenu.setVisibility(View.VISIBLE);
                        shapePanel.setVisibility(View.GONE);
                        effectPanel.setVisibility(View.GONE);
                    }
                    if (shapeStyles.size() != 0) {
                        for (int i = 0; i < shapeStyles.size(); i++) {
                            if (shapeStyles.get(i).getViewId() == shapeLayout.getId()) {
                                shapeStyles.remove(i);
                            }
                        }
                    } else {
                        shapeStyles.clear();
                        Log.e(" ShapeView Else Size", "0");
                    }
                }
            }
        });

        // opacity bar
        opacityButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shows only the opacity panel and rebinds the shared seek bar to this view. That
                // replaces whichever listener was set before, so later moves of the bar change
                // only this clip art.
                if (!frozen) {
                    navigationMenu.setVisibility(View.GONE);
                    shapePanel.setVisibility(View.GONE);
                    framePanel.setVisibility(View.GONE);
                    effectPanel.setVisibility(View.GONE);
                    opacityPanel.setVisibility(View.VISIBLE);
                    opacitySeekBar
                            .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                public void onStopTrackingTouch(SeekBar seekBar) {
                                }

                                public void onStartTrackingTouch(SeekBar seekBar) {
                                }

                                public void onProgressChanged(SeekBar seekBar, int progress,
                                                              boolean fromUser) {
                                    alpha = progress;
                                    // Drawable alpha, where 0 is fully transparent and 255 opaque.
                                    clipArtView.getBackground().setAlpha(alpha);
                                    setShapeProgressValue(alpha);
                                }
                            });
                }
            }
        });
    }

    public int getShapeProgressValue() {
        return shapeProgressValue;
    }

    public void setShapeProgressValue(int shapeProgressValue) {
        this.shapeProgressValue = shapeProgressValue;
    }

    /**
     * INVISIBLE keeps the handles' layout space, so hiding them does not shift the clip art;
     * showControls reverses it.
     */
    public void hideControls() {
        deleteButton.setVisibility(View.INVISIBLE);
        rotateButton.setVisibility(View.INVISIBLE);
        scaleButton.setVisibility(View.INVISIBLE);
        imageView.setVisibility(View.INVISIBLE);
        opacityButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns the clip-art view holding the bitmap, not the imageView field.
     */
    public ImageView getImageView() {
        return clipArtView;
    }

    /**
     * Drawable alpha in the range 0 to 255, returned as a float.
     */
    public float getOpacity() {
        // The opacity seek bar sets the alpha of the background drawable, where the bitmap is held.
        return clipArtView.getBackground().getAlpha();
    }

    public void setOpacity(int opacity) {
        if (!frozen) {
            Log.e("freeze", "" + frozen);
            // The bitmap is set as the background, so its alpha is set there, as the seek bar does.
            clipArtView.getBackground().setAlpha(opacity);
        }
    }

    /**
     * Replaces each channel with about a third of the sum of the source red, green and blue, adds
     * the matching channel of color, and keeps alpha. Example: pixel (90, 120, 150) with color
     * (100, 0, 0) gives about (219, 119, 119), and results clamp at 255. The colour is also stored
     * as the view's tag.
     */
    public void setColor(int color) {
        if (!frozen) {
            ColorMatrix colorMatrix = new ColorMatrix(new float[]{
                    0.33f, 0.33f, 0.33f, 0, Color.red(color),
                    0.33f, 0.33f, 0.33f, 0, Color.green(color),
                    0.33f, 0.33f, 0.33f, 0, Color.blue(color),
                    0, 0, 0, 1, 0});
            ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(
                    colorMatrix);
            this.clipArtView.getBackground().setColorFilter(colorFilter);
            clipArtView.setTag(color);
            // Fires any long-click listener, as each resize step does.
            this.shapeLayout.performLongClick();
        }
    }

    /**
     * Sets the flag that the touch and click handlers and the opacity and colour setters check
     * first.
     */
    public void setFreeze(boolean frozen) {
        this.frozen = frozen;

    }

    /**
     * Gives the clip-art view an id offset from this layout's id by the call count; for example,
     * layout id 7 gives 7, then 8 on the next call.
     */
    public void setImageId() {
        clipArtView.setId(shapeLayout.getId() + imageIdCounter);
        imageIdCounter++;

    }

    /**
     * Places the view at random margins between 0 and the parent's height and width minus 400. The
     * parent must already be laid out, and a parent smaller than 400 gives a negative margin.
     */
    public void setLocation() {
        parentLayout = (RelativeLayout) getParent();
        RelativeLayout.LayoutParams locationParams = (LayoutParams) shapeLayout.getLayoutParams();
        locationParams.topMargin = (int) (Math.random() * (parentLayout.getHeight() - 400));
        locationParams.leftMargin = (int) (Math.random() * (parentLayout.getWidth() - 400));
        shapeLayout.setLayoutParams(locationParams);
    }

    /**
     * Reverses hideControls; the body touch handler calls it on every unfrozen touch.
     */
    public void showControls() {
        deleteButton.setVisibility(View.VISIBLE);
        rotateButton.setVisibility(View.VISIBLE);
        scaleButton.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.VISIBLE);
        opacityButton.setVisibility(View.VISIBLE);
    }

    public interface ShapeViewListener {
        public void onAction();
    }

}
