package app.support;

import androidx.core.graphics.ColorUtils;

/**
 * sRGB helpers for the L* step of ColorStateListInflater.
 */
public final class NotificationSupport {
    /**
     * sRGB (linear, 0..100) to XYZ under D65; row 1 gives Y.
     */
    public static final float[][] matrix = {
            {0.41233894f, 0.35762063f, 0.18051042f},
            {0.2126f, 0.7152f, 0.0722f},
            {0.01932141f, 0.11916382f, 0.9503448f}};

    /**
     * An sRGB channel 0..255 made linear, on a 0..100 scale.
     */
    public static float linearize(int channel) {
        float c = channel / 255.0f;
        return (c <= 0.04045f ? c / 12.92f : (float) Math.pow((c + 0.055f) / 1.055f, 2.4f)) * 100.0f;
    }

    /**
     * The gray whose CIE L* is lStar.
     */
    public static int intFromLStar(float lStar) {
        return ColorUtils.LABToColor(lStar, 0.0, 0.0);
    }
}
