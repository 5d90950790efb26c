package app.color;

import static org.junit.Assert.assertEquals;

import android.content.res.ColorStateList;
import android.content.res.Resources;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.ColorUtils;

import nornefen.cloudpos.android_client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ColorStateListInflaterTest {
    @Test
    public void inflatesSelectorWithAlphaAndLStar() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        ColorStateList list = ColorStateListInflater.inflate(res, res.getXml(R.color.color_state_list_inflater), null);

        // android:alpha 0.5 scales the base alpha 255 to 128
        assertEquals(0x80FF0000, list.getColorForState(new int[] {android.R.attr.state_pressed}, 0));
        assertEquals(0xFF0000FF, list.getDefaultColor());
        // app:alpha 0.25 gives 64; app:lStar 50 moves the colour to L* 50 and keeps its hue
        int disabled = list.getColorForState(new int[] {-android.R.attr.state_enabled}, 0);
        assertEquals(64, disabled >>> 24);
        double[] lab = new double[3];
        ColorUtils.colorToLAB(disabled | 0xFF000000, lab);
        assertEquals(50.0, lab[0], 0.5);
        float[] hsl = new float[3];
        ColorUtils.colorToHSL(disabled, hsl);
        assertEquals(210.0f, hsl[0], 3.0f);

        // androidx.core's own inflater gives the same list
        ColorStateList library = ResourcesCompat.getColorStateList(res, R.color.color_state_list_inflater, null);
        for (int[] state : new int[][] {{android.R.attr.state_pressed}, {-android.R.attr.state_enabled}, {}}) {
            assertEquals(library.getColorForState(state, 1), list.getColorForState(state, 0));
        }
    }
}
