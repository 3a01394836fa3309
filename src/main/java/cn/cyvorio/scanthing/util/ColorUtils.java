/*
 * Blends two ARGB colors by linear interpolation on each channel. A ratio of 0 gives color1 and a
 * ratio of 1 gives color2.
 */
package cn.cyvorio.scanthing.util;

import android.graphics.Color;

public class ColorUtils {
    public static int blendColors(int color1, int color2, float ratio) {
        // Clamp the ratio to [0, 1]
        float fraction = ratio < 0f ? 0f : ratio;
        if (fraction > 1f) {
            fraction = 1f;
        }
        int alphaDelta = Color.alpha(color2) - Color.alpha(color1);
        int redDelta = Color.red(color2) - Color.red(color1);
        int greenDelta = Color.green(color2) - Color.green(color1);
        int blueDelta = Color.blue(color2) - Color.blue(color1);
        // Example: opaque black to opaque white at 0.5 gives red = round(255 × 0.5 + 0) =
        // round(127.5) = 128. Green and blue work the same way, and alpha stays 255.
        int alpha = Math.round(alphaDelta * fraction + Color.alpha(color1));
        int red = Math.round(redDelta * fraction + Color.red(color1));
        int green = Math.round(greenDelta * fraction + Color.green(color1));
        int blue = Math.round(fraction * blueDelta + Color.blue(color1));

        return Color.argb(alpha, red, green, blue);
    }
}
