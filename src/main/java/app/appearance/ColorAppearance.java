/*
 * Converts between sRGB ints and CAM16 appearance values. fromColor linearizes the channels and
 * maps them to XYZ, then to cone responses adapted under ViewingEnvironment.DEFAULT. It derives
 * hue, lightness and chroma from those and passes them to fromJch, which adds the UCS coordinates.
 * toColor runs the same model backwards for a given environment and returns an opaque ARGB int
 * through ColorUtils. WHITE and the matrices are also read by ViewingEnvironment while it builds
 * DEFAULT.
 */
package app.appearance;

import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import app.color.ViewingEnvironment;
import app.support.NotificationSupport;

/**
 * A color in the CAM16 appearance model under ViewingEnvironment.DEFAULT: hue, chroma and
 * lightness (J), plus the CAM16-UCS coordinates jStar, aStar, bStar that distances are taken in.
 */
public final class ColorAppearance {
    /**
     * XYZ of the white with Y at 100; ViewingEnvironment derives n and rgbD from it.
     */
    public static final float[] WHITE = {95.047f, 100.0f, 108.883f};
    public static final float[][] XYZ_TO_CAM16RGB = {
            {0.401288f, 0.650173f, -0.051461f},
            {-0.250268f, 1.204414f, 0.045854f},
            {-0.002079f, 0.048952f, 0.953127f}};
    public static final float[][] CAM16RGB_TO_XYZ = {
            {1.8620678f, -1.0112547f, 0.14918678f},
            {0.38752654f, 0.62144744f, -0.00897398f},
            {-0.0158415f, -0.03412294f, 1.0499644f}};

    /**
     * lightness is J, from 0 for black to 100 for the white. fromColor always gives a hue in [0,
     * 360), while fromJch keeps whatever hue it is handed.
     */
    public final float hue, chroma, lightness, jStar, aStar, bStar;

    public ColorAppearance(float hue, float chroma, float lightness, float jStar, float aStar, float bStar) {
        this.hue = hue;
        this.chroma = chroma;
        this.lightness = lightness;
        this.jStar = jStar;
        this.aStar = aStar;
        this.bStar = bStar;
    }

    public static ColorAppearance fromColor(int color) {
        ViewingEnvironment env = ViewingEnvironment.DEFAULT;
        // Only the RGB bytes are read, so the alpha byte has no effect. NotificationSupport
        // supplies both the transfer curve and the RGB-to-XYZ rows.
        float[] linear = {NotificationSupport.linearize(Color.red(color)),
                NotificationSupport.linearize(Color.green(color)), NotificationSupport.linearize(Color.blue(color))};
        float[] xyz = new float[3];
        for (int i = 0; i < 3; i++) {
            float[] row = NotificationSupport.matrix[i];
            xyz[i] = linear[0] * row[0] + linear[1] * row[1] + linear[2] * row[2];
        }
        float[] rgbA = new float[3];
        for (int i = 0; i < 3; i++) {
            float[] row = XYZ_TO_CAM16RGB[i];
            // rgbD applies the per-channel adaptation. The compression below works on |d| and
            // restores the sign, so a negative cone response stays negative.
            float d = env.rgbD[i] * (xyz[0] * row[0] + xyz[1] * row[1] + xyz[2] * row[2]);
            float af = (float) Math.pow(env.fl * Math.abs(d) / 100.0, 0.42);
            rgbA[i] = Math.signum(d) * 400.0f * af / (af + 27.13f);
        }
        float a = (11.0f * rgbA[0] - 12.0f * rgbA[1] + rgbA[2]) / 11.0f;
        float b = (rgbA[0] + rgbA[1] - 2.0f * rgbA[2]) / 9.0f;
        float u = (20.0f * rgbA[0] + 20.0f * rgbA[1] + 21.0f * rgbA[2]) / 20.0f;
        float p2 = (40.0f * rgbA[0] + 20.0f * rgbA[1] + rgbA[2]) / 20.0f;
        float hue = (float) Math.toDegrees(Math.atan2(b, a));
        // atan2 returns -180 to 180, so negatives wrap: -30 becomes 330.
        hue = hue < 0.0f ? hue + 360.0f : hue >= 360.0f ? hue - 360.0f : hue;
        float j = 100.0f * (float) Math.pow(p2 * env.nbb / env.aw, env.c * env.z);
        float huePrime = hue < 20.14f ? hue + 360.0f : hue;
        float eHue = 0.25f * (float) (Math.cos(Math.toRadians(huePrime) + 2.0) + 3.8);
        // t grows with hypot(a, b). For a gray, R = G = B gives a = (11 - 12 + 1) R / 11 = 0 and b
        // = 0, so t, alpha and chroma come out 0.
        float t = 50000.0f / 13.0f * eHue * env.nc * env.ncb * (float) Math.hypot(a, b) / (u + 0.305f);
        float alpha = (float) (Math.pow(1.64 - Math.pow(0.29, env.n), 0.73) * Math.pow(t, 0.9));
        float chroma = alpha * (float) Math.sqrt(j / 100.0);
        return fromJch(j, chroma, hue);
    }

    public static ColorAppearance fromJch(float j, float chroma, float hue) {
        // Colorfulness M is chroma times the fourth root of FL, and M* compresses it
        // logarithmically. With chroma 0, M* is 0, so aStar and bStar are 0 whatever the hue.
        float m = chroma * ViewingEnvironment.DEFAULT.flRoot;
        float mStar = (float) (Math.log1p(0.0228 * m) / 0.0228);
        double hueRadians = Math.toRadians(hue);
        // J* = 1.7 J / (1 + 0.007 J). J = 100 gives 170 / 1.7 = 100, and J = 0 gives 0.
        return new ColorAppearance(hue, chroma, j, 1.7f * j / (1.0f + 0.007f * j),
                mStar * (float) Math.cos(hueRadians), mStar * (float) Math.sin(hueRadians));
    }

    public int toColor(ViewingEnvironment env) {
        // Chroma 0 or lightness 0 makes alpha 0, which avoids dividing by sqrt(0) for black. t and
        // gamma are then 0, which leaves a gray of the given lightness.
        float alpha = this.chroma == 0.0f || this.lightness == 0.0f ? 0.0f
                : this.chroma / (float) Math.sqrt(this.lightness / 100.0);
        float t = (float) Math.pow(alpha / Math.pow(1.64 - Math.pow(0.29, env.n), 0.73), 1.0 / 0.9);
        double hueRadians = Math.toRadians(this.hue);
        float eHue = 0.25f * (float) (Math.cos(hueRadians + 2.0) + 3.8);
        float ac = env.aw * (float) Math.pow(this.lightness / 100.0, 1.0 / env.c / env.z);
        float p1 = eHue * (50000.0f / 13.0f) * env.nc * env.ncb;
        float p2 = ac / env.nbb;
        float hSin = (float) Math.sin(hueRadians);
        float hCos = (float) Math.cos(hueRadians);
        // gamma is the hypot(a, b) that fromColor measured, solved back from t. a and b then
        // follow the hue's direction.
        float gamma = 23.0f * (p2 + 0.305f) * t / (23.0f * p1 + 11.0f * t * hCos + 108.0f * t * hSin);
        float a = gamma * hCos;
        float b = gamma * hSin;
        float[] rgbA = {(460.0f * p2 + 451.0f * a + 288.0f * b) / 1403.0f,
                (460.0f * p2 - 891.0f * a - 261.0f * b) / 1403.0f,
                (460.0f * p2 - 220.0f * a - 6300.0f * b) / 1403.0f};
        float[] rgbF = new float[3];
        for (int i = 0; i < 3; i++) {
            // A response above 400 makes the quotient negative. max turns it into 0 instead of
            // letting pow return NaN.
            float base = Math.max(0.0f, 27.13f * Math.abs(rgbA[i]) / (400.0f - Math.abs(rgbA[i])));
            rgbF[i] = Math.signum(rgbA[i]) * (100.0f / env.fl) * (float) Math.pow(base, 1.0 / 0.42) / env.rgbD[i];
        }
        float[][] m = CAM16RGB_TO_XYZ;
        // ColorUtils.XYZToColor expects XYZ on WHITE's scale. It clamps each channel to 0 to 255
        // and returns an opaque color.
        return ColorUtils.XYZToColor(
                rgbF[0] * m[0][0] + rgbF[1] * m[0][1] + rgbF[2] * m[0][2],
                rgbF[0] * m[1][0] + rgbF[1] * m[1][1] + rgbF[2] * m[1][2],
                rgbF[0] * m[2][0] + rgbF[1] * m[2][1] + rgbF[2] * m[2][2]);
    }
}
