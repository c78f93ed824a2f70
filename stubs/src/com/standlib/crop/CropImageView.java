// Stand-in for the crop library's view (com.standlib.crop.CropImageView): shows a bitmap with a
// crop rectangle the user drags (inside: move; near a corner: resize) and crops the bitmap to it.
package com.standlib.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * The bitmap is drawn fitted and centred. The crop rectangle is kept in bitmap coordinates; it
 * starts as the largest centred rectangle at the ratio X:Y. With a fixed aspect ratio a corner
 * drag keeps X:Y, otherwise it resizes freely. Outside the crop shape the image is dimmed.
 */
public class CropImageView extends View {

    /** Guidelines (rule of thirds) mode: never, only while the user drags, or always. */
    public enum Guidelines { OFF, ON_TOUCH, ON }

    private static final int NONE = -1;
    private static final int MOVE = 4;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final RectF crop = new RectF();
    private final float density;
    private Bitmap bitmap;
    private Guidelines guidelines = Guidelines.ON_TOUCH;
    private boolean oval;
    private boolean fixedAspectRatio;
    private float ratio = 1f;
    private int drag = NONE;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
    }

    /** Sets the image and the crop options (see CropImage.Builder), and resets the rectangle. */
    public void setImage(Bitmap b, Guidelines guidelines, boolean oval, boolean fixedAspectRatio, int aspectX, int aspectY) {
        this.bitmap = b;
        this.guidelines = guidelines;
        this.oval = oval;
        this.fixedAspectRatio = fixedAspectRatio;
        this.ratio = (float) aspectX / aspectY;
        float bw = b.getWidth();
        float bh = b.getHeight();
        float w = bw / bh > ratio ? bh * ratio : bw;
        float h = bw / bh > ratio ? bh : bw / ratio;
        crop.set((bw - w) / 2, (bh - h) / 2, (bw + w) / 2, (bh + h) / 2);
        invalidate();
    }

    /** The crop rectangle in bitmap pixels (it always lies inside the bitmap). */
    public Rect getCropRect() {
        return new Rect(Math.round(crop.left), Math.round(crop.top), Math.round(crop.right), Math.round(crop.bottom));
    }

    /** The bitmap cut to the crop rectangle; when oval, transparent outside the inscribed oval. */
    public Bitmap getCroppedImage() {
        Rect r = getCropRect();
        Bitmap out = Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
        if (!oval) {
            return out;
        }
        Bitmap masked = Bitmap.createBitmap(r.width(), r.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(masked);
        Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawOval(new RectF(0, 0, r.width(), r.height()), maskPaint);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(out, 0, 0, maskPaint);
        return masked;
    }

    /** Bitmap to view coordinates: fitted and centred (scale 0 while the view has no size). */
    private Matrix toView() {
        Matrix m = new Matrix();
        m.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        return m;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        Matrix m = toView();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF000000);
        canvas.drawBitmap(bitmap, m, paint);
        RectF r = new RectF(crop);
        m.mapRect(r);
        Path dim = new Path();
        dim.setFillType(Path.FillType.EVEN_ODD);
        dim.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (oval) {
            dim.addOval(r, Path.Direction.CW);
        } else {
            dim.addRect(r, Path.Direction.CW);
        }
        paint.setColor(0x99000000);
        canvas.drawPath(dim, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFFFFFFFF);
        paint.setStrokeWidth(2 * density);
        canvas.drawRect(r, paint);
        if (oval) {
            canvas.drawOval(r, paint);
        }
        if (guidelines == Guidelines.ON || (guidelines == Guidelines.ON_TOUCH && drag != NONE)) {
            paint.setStrokeWidth(density);
            for (int i = 1; i < 3; i++) {
                float x = r.left + r.width() * i / 3;
                float y = r.top + r.height() * i / 3;
                canvas.drawLine(x, r.top, x, r.bottom, paint);
                canvas.drawLine(r.left, y, r.right, y, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Matrix inverse = new Matrix();
        if (bitmap == null || !toView().invert(inverse)) {
            return false;
        }
        float[] p = {event.getX(), event.getY()};
        inverse.mapPoints(p);
        float slop = inverse.mapRadius(24 * density);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            drag = NONE;
            float[] corners = {crop.left, crop.top, crop.right, crop.top, crop.right, crop.bottom, crop.left, crop.bottom};
            for (int i = 0; i < 4 && drag == NONE; i++) {
                if (Math.abs(p[0] - corners[2 * i]) <= slop && Math.abs(p[1] - corners[2 * i + 1]) <= slop) {
                    drag = i;
                }
            }
            if (drag == NONE && crop.contains(p[0], p[1])) {
                drag = MOVE;
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && drag == MOVE) {
            float dx = Math.max(-crop.left, Math.min(p[0] - lastX, bitmap.getWidth() - crop.right));
            float dy = Math.max(-crop.top, Math.min(p[1] - lastY, bitmap.getHeight() - crop.bottom));
            crop.offset(dx, dy);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && drag != NONE) {
            resize(p[0], p[1], slop);
        } else {
            drag = NONE;
        }
        lastX = p[0];
        lastY = p[1];
        invalidate();
        return true;
    }

    /** Moves the dragged corner (0 TL, 1 TR, 2 BR, 3 BL) to x,y; the opposite corner stays. */
    private void resize(float x, float y, float minSize) {
        boolean left = drag == 0 || drag == 3;
        boolean top = drag == 0 || drag == 1;
        float ax = left ? crop.right : crop.left;
        float ay = top ? crop.bottom : crop.top;
        float w = left ? ax - Math.max(0, x) : Math.min(x, bitmap.getWidth()) - ax;
        float h = top ? ay - Math.max(0, y) : Math.min(y, bitmap.getHeight()) - ay;
        if (fixedAspectRatio) {
            w = Math.min(w, h * ratio);
            h = w / ratio;
        }
        if (w >= minSize && h >= minSize) {
            crop.set(left ? ax - w : ax, top ? ay - h : ay, left ? ax : ax + w, top ? ay : ay + h);
        }
    }
}
