/*
 * Supplies the text screen's colour choices: twenty solid colours and fourteen gradient presets.
 * The solid colours are parsed from hex strings on the first getColors call. That same list object
 * is returned on every later call, so a caller that changes it changes what later callers see.
 * Each gradient method returns a new array of ARGB ints on every call, so callers can change it
 * without affecting others.
 */
package zennonex.me.studio.train.utils;

import android.graphics.Color;

import java.util.ArrayList;

/**
 * The plain text colours and the gradient presets of the text screen; each gradient has two or
 * more colours.
 */
public class ColorPalettes {

    /**
     * Null until getColors first runs; from then on it holds the one shared list.
     */
    private static ArrayList<Integer> colors;

    public static ArrayList<Integer> getColors() {
        // The null check makes the parsing happen once; later calls return the list already built.
        if (colors == null) {
            colors = new ArrayList<>();
            String[] hex = {
                    "#000000", "#FFFFFF", "#9E9E9E", "#F44336", "#E91E63", "#9C27B0", "#673AB7",
                    "#3F51B5", "#2196F3", "#03A9F4", "#00BCD4", "#009688", "#4CAF50", "#8BC34A",
                    "#CDDC39", "#FFEB3B", "#FFC107", "#FF9800", "#FF5722", "#795548"
            };
            for (String h : hex) {
                // parseColor turns "#RRGGBB" into an opaque ARGB int, so "#F44336" becomes
                // 0xFFF44336, the same value redBlueColors writes as a literal.
                colors.add(Color.parseColor(h));
            }
        }
        return colors;
    }

    /**
     * Seven stops; the literals written without a Color constant carry a 0xFF alpha byte, so they
     * are opaque like the constants beside them.
     */
    public static int[] rainbowColors() {
        return new int[]{Color.RED, 0xFFFF7F00, Color.YELLOW, Color.GREEN, Color.BLUE, 0xFF4B0082, 0xFF8B00FF};
    }

    public static int[] yellowOrangeColors() {
        return new int[]{0xFFFFEB3B, 0xFFFF9800};
    }

    public static int[] redBlueColors() {
        return new int[]{0xFFF44336, 0xFF2196F3};
    }

    public static int[] orangePinkColors() {
        return new int[]{0xFFFF9800, 0xFFE91E63};
    }

    public static int[] tealGreyColors() {
        return new int[]{0xFF009688, 0xFF9E9E9E};
    }

    public static int[] cyanBlueColors() {
        return new int[]{0xFF00BCD4, 0xFF2196F3};
    }

    public static int[] yellowGreenColors() {
        return new int[]{0xFFFFEB3B, 0xFF4CAF50};
    }

    public static int[] ltBlueGreenColors() {
        return new int[]{0xFF03A9F4, 0xFF8BC34A};
    }

    public static int[] dpOrangeBlueGreyColors() {
        return new int[]{0xFFFF5722, 0xFF607D8B};
    }

    public static int[] dpOrangePurpleColors() {
        return new int[]{0xFFFF5722, 0xFF9C27B0};
    }

    public static int[] tealPinkColors() {
        return new int[]{0xFF009688, 0xFFE91E63};
    }

    public static int[] purpleOrangeColors() {
        return new int[]{0xFF9C27B0, 0xFFFF9800};
    }

    public static int[] tealLightBlueColors() {
        return new int[]{0xFF009688, 0xFF03A9F4};
    }

    public static int[] cyanLightGreenColors() {
        return new int[]{0xFF00BCD4, 0xFF8BC34A};
    }
}
