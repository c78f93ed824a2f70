// Stand-in for the crop library's view (com.standlib.crop.CropImageView): shows a bitmap with a
// crop rectangle the user drags (inside: move; near a corner: resize) and crops the bitmap to it.
package com.standlib.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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
 * starts as the largest centred rectangle at the aspect ratio X:Y. With a fixed aspect ratio a
 * corner drag keeps X:Y, otherwise it resizes freely. Outside the crop shape the image is dimmed.
 */
public class CropImageView extends View {

    /** Guidelines (rule of thirds) mode: never, only while the user drags, or always. */
    public enum c { OFF, ON_TOUCH, ON }

    private static final int NONE = -1;
    private static final int MOVE = 4;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidePaint = new Paint();
    private final Matrix matrix = new Matrix();
    private final RectF crop = new RectF();
    private final float density;
    private Bitmap bitmap;
    private c guidelines = c.ON_TOUCH;
    private boolean oval;
    private boolean fixedAspectRatio;
    private int aspectX = 1;
    private int aspectY = 1;
    private int drag = NONE;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        dimPaint.setColor(0x99000000);
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        guidePaint.setColor(0xAAFFFFFF);
        guidePaint.setStrokeWidth(density);
    }

    public void setImageBitmap(Bitmap b) {
        bitmap = b;
        updateMatrix();
        resetCropRect();
    }

    public void setGuidelines(c mode) {
        guidelines = mode;
        invalidate();
    }

    public void setOval(boolean ovalShape) {
        oval = ovalShape;
        invalidate();
    }

    public void setFixedAspectRatio(boolean fixed) {
        fixedAspectRatio = fixed;
    }

    public void setAspectRatio(int x, int y) {
        aspectX = x;
        aspectY = y;
        resetCropRect();
    }

    /** The crop rectangle in bitmap pixels (empty when there is no bitmap). */
    public Rect getCropRect() {
        Rect r = new Rect(Math.round(crop.left), Math.round(crop.top), Math.round(crop.right), Math.round(crop.bottom));
        if (bitmap == null || !r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
            r.setEmpty();
        }
        return r;
    }

    /** The bitmap cut to the crop rectangle; when oval, transparent outside the inscribed oval. */
    public Bitmap getCroppedImage() {
        Rect r = getCropRect();
        if (r.isEmpty()) {
            throw new IllegalStateException("No image or empty crop rectangle");
        }
        Bitmap out = Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
        if (!oval) {
            return out;
        }
        Bitmap masked = Bitmap.createBitmap(r.width(), r.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(masked);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawOval(new RectF(0, 0, r.width(), r.height()), paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(out, 0, 0, paint);
        return masked;
    }

    private void resetCropRect() {
        if (bitmap == null) {
            crop.setEmpty();
            return;
        }
        float bw = bitmap.getWidth();
        float bh = bitmap.getHeight();
        float ratio = (float) aspectX / aspectY;
        float w = bw / bh > ratio ? bh * ratio : bw;
        float h = bw / bh > ratio ? bh : bw / ratio;
        crop.set((bw - w) / 2, (bh - h) / 2, (bw + w) / 2, (bh + h) / 2);
        invalidate();
    }

    private void updateMatrix() {
        matrix.reset();
        if (bitmap != null && getWidth() > 0 && getHeight() > 0) {
            matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF r = new RectF(crop);
        matrix.mapRect(image);
        matrix.mapRect(r);
        Path dim = new Path();
        dim.setFillType(Path.FillType.EVEN_ODD);
        dim.addRect(image, Path.Direction.CW);
        if (oval) {
            dim.addOval(r, Path.Direction.CW);
            canvas.drawOval(r, linePaint);
        } else {
            dim.addRect(r, Path.Direction.CW);
        }
        canvas.drawPath(dim, dimPaint);
        canvas.drawRect(r, linePaint);
        if (guidelines == c.ON || (guidelines == c.ON_TOUCH && drag != NONE)) {
            for (int i = 1; i < 3; i++) {
                float x = r.left + r.width() * i / 3;
                float y = r.top + r.height() * i / 3;
                canvas.drawLine(x, r.top, x, r.bottom, guidePaint);
                canvas.drawLine(r.left, y, r.right, y, guidePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Matrix inverse = new Matrix();
        if (bitmap == null || !matrix.invert(inverse)) {
            return false;
        }
        float[] p = {event.getX(), event.getY()};
        inverse.mapPoints(p);
        float slop = 24 * density / matrix.mapRadius(1f);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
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
                break;
            case MotionEvent.ACTION_MOVE:
                if (drag == MOVE) {
                    float dx = Math.max(-crop.left, Math.min(p[0] - lastX, bitmap.getWidth() - crop.right));
                    float dy = Math.max(-crop.top, Math.min(p[1] - lastY, bitmap.getHeight() - crop.bottom));
                    crop.offset(dx, dy);
                } else if (drag != NONE) {
                    resize(p[0], p[1], slop);
                }
                break;
            default:
                drag = NONE;
                break;
        }
        lastX = p[0];
        lastY = p[1];
        invalidate();
        return drag != NONE || event.getActionMasked() != MotionEvent.ACTION_DOWN;
    }

    /** Moves the dragged corner (0 TL, 1 TR, 2 BR, 3 BL) to x,y; the opposite corner stays. */
    private void resize(float x, float y, float minSize) {
        boolean left = drag == 0 || drag == 3;
        boolean top = drag == 0 || drag == 1;
        float ax = left ? crop.right : crop.left;
        float ay = top ? crop.bottom : crop.top;
        x = Math.max(0, Math.min(x, bitmap.getWidth()));
        y = Math.max(0, Math.min(y, bitmap.getHeight()));
        float w = left ? ax - x : x - ax;
        float h = top ? ay - y : y - ay;
        if (fixedAspectRatio) {
            float ratio = (float) aspectX / aspectY;
            if (w / ratio > h) {
                w = h * ratio;
            } else {
                h = w / ratio;
            }
        }
        if (w < minSize || h < minSize) {
            return;
        }
        crop.set(left ? ax - w : ax, top ? ay - h : ay, left ? ax : ax + w, top ? ay : ay + h);
    }
}
