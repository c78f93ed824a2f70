// Stand-in for the Lyrebird effects library: 34 pixel effects built in code.
package com.lyrebirdstudio.lyrebirdlibrary;

import android.graphics.Bitmap;

/**
 * Holds the effect definitions and writes an effect into a mutable bitmap. Each definition is a
 * 3x4 colour matrix (rows r, g, b; columns r, g, b, offset; alpha is kept) and/or a pixel step.
 */
public class EffectFragment {

    static final int NONE = 0, POSTERIZE = 1, THRESHOLD = 2, VIGNETTE = 3, SOLARIZE = 4, PIXELATE = 5;

    /** One effect: an optional colour matrix followed by an optional step with its parameter. */
    public static final class Effect {
        final float[] matrix;
        final int step;
        final float param;

        Effect(float[] matrix, int step, float param) {
            this.matrix = matrix;
            this.step = step;
            this.param = param;
        }
    }

    /** The 34 effects, indexed like EffectResources.effectItems; null until initEffectCache. */
    public static Effect[] effectCache;

    public static void initEffectCache() {
        effectCache = new Effect[] {
                m(saturation(0f)),
                m(new float[] {.393f, .769f, .189f, 0, .349f, .686f, .168f, 0, .272f, .534f, .131f, 0}),
                m(new float[] {-1, 0, 0, 255, 0, -1, 0, 255, 0, 0, -1, 255}),
                m(scale(1f, 1f, 1f, 50f)),
                m(scale(.55f, .55f, .55f, 0f)),
                m(scale(1.6f, 1.6f, 1.6f, -77f)),
                m(scale(.6f, .6f, .6f, 51f)),
                m(saturation(2f)),
                m(saturation(.35f)),
                m(hue(60)), m(hue(120)), m(hue(180)), m(hue(240)), m(hue(300)),
                m(new float[] {0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 0}),
                m(new float[] {0, 1, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0}),
                m(new float[] {0, 1, 0, 0, 0, 0, 1, 0, 1, 0, 0, 0}),
                m(scale(1f, .5f, .5f, 0f)),
                m(scale(.5f, 1f, .5f, 0f)),
                m(scale(.5f, .5f, 1f, 0f)),
                m(new float[] {1.1f, 0, 0, 20, 0, 1, 0, 8, 0, 0, .8f, 0}),
                m(new float[] {.85f, 0, 0, 0, 0, 1, 0, 8, 0, 0, 1.1f, 25}),
                m(new float[] {.5f, .4f, .15f, 30, .3f, .5f, .1f, 25, .2f, .3f, .1f, 20}),
                m(new float[] {1.438f, -.062f, -.062f, -10, -.122f, 1.378f, -.122f, 13, -.016f, -.016f, 1.483f, -20}),
                m(scale(.7f, .7f, .7f, 60f)),
                m(new float[] {1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0}),
                new Effect(null, POSTERIZE, 4),
                new Effect(null, THRESHOLD, 128),
                new Effect(null, VIGNETTE, .85f),
                new Effect(null, SOLARIZE, 128),
                m(new float[] {.1f, .2f, .05f, 0, .3f, .9f, .2f, 20, .05f, .1f, .05f, 0}),
                new Effect(null, PIXELATE, 24),
                m(new float[] {.08f, .27f, .03f, 30, .14f, .47f, .05f, 10, .2f, .67f, .07f, 90}),
                new Effect(new float[] {.34f, 1.14f, .12f, -64, .34f, 1.14f, .12f, -64, .34f, 1.14f, .12f, -64},
                        VIGNETTE, .7f)
        };
    }

    /** Writes effect number effect (0..33) into the pixels of a mutable bitmap. */
    public static void applyEffect(int effect, Bitmap bitmap) {
        if (effectCache == null)
            initEffectCache();
        Effect e = effectCache[effect];
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        if (e.step == PIXELATE)
            pixelate(px, w, h, Math.max(2, Math.min(w, h) / (int) e.param));
        float cx = w / 2f, cy = h / 2f, maxD2 = cx * cx + cy * cy;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * w + x, p = px[i];
                float r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
                float[] k = e.matrix;
                if (k != null) {
                    float nr = k[0] * r + k[1] * g + k[2] * b + k[3];
                    float ng = k[4] * r + k[5] * g + k[6] * b + k[7];
                    b = k[8] * r + k[9] * g + k[10] * b + k[11];
                    r = nr;
                    g = ng;
                }
                if (e.step == POSTERIZE) {
                    float q = 255f / (e.param - 1);
                    r = Math.round(r / q) * q;
                    g = Math.round(g / q) * q;
                    b = Math.round(b / q) * q;
                } else if (e.step == THRESHOLD) {
                    r = g = b = (.299f * r + .587f * g + .114f * b) >= e.param ? 255 : 0;
                } else if (e.step == VIGNETTE) {
                    float f = 1f - e.param * ((x - cx) * (x - cx) + (y - cy) * (y - cy)) / maxD2;
                    r *= f;
                    g *= f;
                    b *= f;
                } else if (e.step == SOLARIZE) {
                    r = r > e.param ? 255 - r : r;
                    g = g > e.param ? 255 - g : g;
                    b = b > e.param ? 255 - b : b;
                }
                px[i] = (p & 0xff000000) | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
            }
        }
        bitmap.setPixels(px, 0, w, 0, 0, w, h);
    }

    // Fills each block x block square with the colour of its top-left pixel
    private static void pixelate(int[] px, int w, int h, int block) {
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                px[y * w + x] = px[(y / block * block) * w + x / block * block];
    }

    private static int clamp(float v) {
        return v < 0 ? 0 : v > 255 ? 255 : (int) v;
    }

    private static Effect m(float[] matrix) {
        return new Effect(matrix, NONE, 0);
    }

    private static float[] scale(float r, float g, float b, float offset) {
        return new float[] {r, 0, 0, offset, 0, g, 0, offset, 0, 0, b, offset};
    }

    private static float[] saturation(float s) {
        return new float[] {
                .213f + .787f * s, .715f - .715f * s, .072f - .072f * s, 0,
                .213f - .213f * s, .715f + .285f * s, .072f - .072f * s, 0,
                .213f - .213f * s, .715f - .715f * s, .072f + .928f * s, 0};
    }

    private static float[] hue(double degrees) {
        float c = (float) Math.cos(Math.toRadians(degrees)), s = (float) Math.sin(Math.toRadians(degrees));
        return new float[] {
                .213f + c * .787f - s * .213f, .715f - c * .715f - s * .715f, .072f - c * .072f + s * .928f, 0,
                .213f - c * .213f + s * .143f, .715f + c * .285f + s * .140f, .072f - c * .072f - s * .283f, 0,
                .213f - c * .213f - s * .787f, .715f - c * .715f + s * .715f, .072f + c * .928f + s * .072f, 0};
    }
}
