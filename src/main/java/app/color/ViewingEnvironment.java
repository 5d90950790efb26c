/*
 * Computes the CAM16 viewing constants once, in the private constructor behind DEFAULT, from
 * ColorAppearance.WHITE and XYZ_TO_CAM16RGB. ColorAppearance reads these fields in both conversion
 * directions, so a change here shifts every appearance computed.
 */
package app.color;

import app.appearance.ColorAppearance;

/**
 * CAM16 viewing conditions. DEFAULT is the sRGB one: D65 white, an adapting luminance of
 * 200/pi of the Y of L* 50, a background of L* 50, average surround, no discounting.
 */
public final class ViewingEnvironment {
    public static final ViewingEnvironment DEFAULT = new ViewingEnvironment();

    public final float n, aw, nbb, ncb, c, nc, fl, flRoot, z;
    public final float[] rgbD = new float[3];

    private ViewingEnvironment() {
        // Y of the L* 50 background, on a white of Y 100.
        float backgroundY = 18.418652f;
        // La = 200 / pi * 0.18418652, about 11.7.
        float adaptingLuminance = (float) (200.0 / Math.PI * backgroundY / 100.0);
        // Average surround: F = 1.0, c = 0.69, Nc = F.
        float f = 1.0f;
        this.c = 0.69f;
        this.nc = f;
        // Degree of adaptation D: with F = 1 and La about 11.7, exp(-0.584) is about 0.558, so D
        // is about 0.845. The clamp keeps D in [0, 1] for any La.
        float d = f * (1.0f - (1.0f / 3.6f) * (float) Math.exp((-adaptingLuminance - 42.0f) / 92.0f));
        d = Math.max(0.0f, Math.min(1.0f, d));
        float k = 1.0f / (5.0f * adaptingLuminance + 1.0f);
        float k4 = k * k * k * k;
        this.fl = k4 * adaptingLuminance + 0.1f * (1.0f - k4) * (1.0f - k4) * (float) Math.cbrt(5.0 * adaptingLuminance);
        this.n = backgroundY / ColorAppearance.WHITE[1];
        this.z = 1.48f + (float) Math.sqrt(this.n);
        this.nbb = 0.725f / (float) Math.pow(this.n, 0.2);
        this.ncb = this.nbb;
        float[] rgbA = new float[3];
        for (int i = 0; i < 3; i++) {
            float[] row = ColorAppearance.XYZ_TO_CAM16RGB[i];
            float w = ColorAppearance.WHITE[0] * row[0] + ColorAppearance.WHITE[1] * row[1] + ColorAppearance.WHITE[2] * row[2];
            // Each channel is scaled so the white reaches 100 to the degree D. With D = 1 the
            // factor would be exactly 100 / w, and with D = 0 it would be 1.
            this.rgbD[i] = d * (100.0f / w) + 1.0f - d;
            float af = (float) Math.pow(this.fl * this.rgbD[i] * w / 100.0f, 0.42);
            rgbA[i] = 400.0f * af / (af + 27.13f);
        }
        // Aw is the white's achromatic response. ColorAppearance divides by it when computing J,
        // so the white gets J = 100.
        this.aw = (2.0f * rgbA[0] + rgbA[1] + 0.05f * rgbA[2]) * this.nbb;
        this.flRoot = (float) Math.pow(this.fl, 0.25);
    }
}
