package zennonex.me.studio.train.StickUtils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import zennonex.me.studio.train.utils.ColorPalettes;
import zennonex.me.studio.train.utils.ImageUtils;

/**
 * A text sticker: one line of text in the colour, font, pattern or gradient chosen on the text
 * screen, drawn as the background of getImageView() so the opacity bar fades it like a shape.
 */
public class StickerTextView extends StickerView {

    TextDrawable textDrawable = new TextDrawable();

    public StickerTextView(Context context, SeekBar opacitySeekBar, LinearLayout opacityLayout,
                           LinearLayout navigationMenu, LinearLayout shapeLayout, LinearLayout frameLayout,
                           LinearLayout effectLayout) {
        super(context, opacitySeekBar, opacityLayout, navigationMenu, shapeLayout, frameLayout, effectLayout);
        getImageView().setBackground(textDrawable);
    }

    public void settext(String text) {
        textDrawable.text = text == null ? "" : text;
        textDrawable.invalidateSelf();
    }

    public void settextcolor(int color) {
        textDrawable.color = color;
        textDrawable.invalidateSelf();
    }

    public void settypeface(Typeface typeface) {
        textDrawable.paint.setTypeface(typeface);
        textDrawable.invalidateSelf();
    }

    /**
     * When enabled, paints the text with the pattern ImageUtils.patternItems holds at that position,
     * tiled, as the text screen's preview does. Disabled removes a pattern this call set.
     */
    public void setshader(int patternPosition, boolean enabled) {
        if (enabled && patternPosition >= 0 && patternPosition < ImageUtils.patternItems.size()) {
            BitmapShader shader = new BitmapShader(
                    BitmapFactory.decodeResource(getResources(), ImageUtils.patternItems.get(patternPosition).getValue()),
                    Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            textDrawable.setShader(shader, false);
        } else if (!enabled && textDrawable.shader != null && !textDrawable.shaderIsGradient) {
            textDrawable.setShader(null, false);
        }
    }

    /**
     * When enabled, paints the text with gradient preset gradientPosition (0..13), built as
     * AddtextActivity.applyGradient builds it. Disabled removes a gradient this call set.
     */
    public void setColorCombinationShaderAddText(int gradientPosition, boolean enabled) {
        int[] colors = enabled ? gradientColors(gradientPosition) : null;
        if (colors != null) {
            Shader shader = new LinearGradient(0, 0, 0, 150, colors, null, Shader.TileMode.MIRROR);
            Matrix matrix = new Matrix();
            matrix.setRotate(180);
            shader.setLocalMatrix(matrix);
            textDrawable.setShader(shader, true);
        } else if (!enabled && textDrawable.shader != null && textDrawable.shaderIsGradient) {
            textDrawable.setShader(null, true);
        }
    }

    // The palettes in the order of the text screen's gradient buttons; null outside 0..13.
    private static int[] gradientColors(int position) {
        switch (position) {
            case 0: return ColorPalettes.rainbowColors();
            case 1: return ColorPalettes.yellowOrangeColors();
            case 2: return ColorPalettes.redBlueColors();
            case 3: return ColorPalettes.orangePinkColors();
            case 4: return ColorPalettes.tealGreyColors();
            case 5: return ColorPalettes.cyanBlueColors();
            case 6: return ColorPalettes.yellowGreenColors();
            case 7: return ColorPalettes.ltBlueGreenColors();
            case 8: return ColorPalettes.dpOrangeBlueGreyColors();
            case 9: return ColorPalettes.dpOrangePurpleColors();
            case 10: return ColorPalettes.tealPinkColors();
            case 11: return ColorPalettes.purpleOrangeColors();
            case 12: return ColorPalettes.tealLightBlueColors();
            case 13: return ColorPalettes.cyanLightGreenColors();
            default: return null;
        }
    }

    /**
     * Draws the text centred and as large as fits its bounds. The shader's origin is the top left
     * of the text line, as in the preview TextView. setAlpha (the opacity bar) fades it.
     */
    static class TextDrawable extends Drawable {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        String text = "";
        int color = Color.BLACK;
        Shader shader;
        boolean shaderIsGradient;
        int alpha = 255;

        void setShader(Shader shader, boolean gradient) {
            this.shader = shader;
            this.shaderIsGradient = gradient;
            invalidateSelf();
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            if (text.length() == 0 || bounds.isEmpty())
                return;
            paint.setShader(shader);
            // A shader replaces the colour, but the colour's alpha still applies, so it is opaque.
            int base = shader != null ? Color.BLACK : color;
            paint.setColor(base);
            paint.setAlpha(Color.alpha(base) * alpha / 255);

            paint.setTextSize(100);
            float width = paint.measureText(text);
            Paint.FontMetrics metrics = paint.getFontMetrics();
            float height = metrics.descent - metrics.ascent;
            float size = bounds.height();
            if (width > 0 && height > 0)
                size = 100 * Math.min(bounds.width() / width, bounds.height() / height);
            paint.setTextSize(size);
            metrics = paint.getFontMetrics();
            float left = bounds.left + (bounds.width() - paint.measureText(text)) / 2;
            float top = bounds.top + (bounds.height() - (metrics.descent - metrics.ascent)) / 2;

            canvas.save();
            canvas.translate(left, top);
            canvas.drawText(text, 0, -metrics.ascent, paint);
            canvas.restore();
        }

        @Override
        public void setAlpha(int alpha) {
            this.alpha = alpha;
            invalidateSelf();
        }

        @Override
        public int getAlpha() {
            return alpha;
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
            invalidateSelf();
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
