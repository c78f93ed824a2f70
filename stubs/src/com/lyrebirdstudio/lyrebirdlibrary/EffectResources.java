// Stand-in for the Lyrebird effects library: the names of its 34 effects.
package com.lyrebirdstudio.lyrebirdlibrary;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Names of the effects; the index in the list is the effect number EffectFragment.applyEffect takes.
 */
public class EffectResources {

    public static final List<String> effectItems = Collections.unmodifiableList(Arrays.asList(
            "Gray", "Sepia", "Invert", "Bright", "Dark", "Contrast", "Soft", "Vivid", "Muted",
            "Hue 60", "Hue 120", "Hue 180", "Hue 240", "Hue 300", "Swap RB", "Swap RG", "Rotate RGB",
            "Red", "Green", "Blue", "Warm", "Cool", "Vintage", "Polaroid", "Fade", "Mono Red",
            "Posterize", "Threshold", "Vignette", "Solarize", "Night", "Pixelate", "Duotone", "Noir"));
}
