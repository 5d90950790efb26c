/*
 * Builds an Android ColorStateList from a selector XML resource. inflate moves to the first start
 * tag and hands off to createFromXml. createFromXml walks each direct item child and reads its
 * color, following a referenced nested color state list to that list's default color. It then
 * applies the optional alpha multiplier and L* target and records the item's state spec. Colors
 * and specs are collected in parallel growable arrays, kept in document order and trimmed to size
 * at the end, and one TypedValue per thread is reused for resource lookups.
 */
package app.color;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.TypedValue;
import android.util.Xml;

import androidx.core.R;
import androidx.core.math.MathUtils;

import java.io.IOException;
import java.lang.reflect.Array;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.appearance.ColorAppearance;
import app.support.NotificationSupport;

public abstract class ColorStateListInflater {
    /**
     * One TypedValue per thread, created lazily in createFromXml and reused for each color
     * resource lookup on that thread; a nested inflate on the same thread overwrites it, but by
     * then the outer item has already read value.type and never reads it again.
     */
    public static final ThreadLocal TYPED_VALUE = new ThreadLocal<>();
	
	/**
     * Create a ColorStateList from an XML document, using a specific set of Resources.
     *
     * @param r The resources.
     * @param parser The XML parser.
     * @param theme The resource theme.
     * @return A color state list.
     *
     * @throws XmlPullParserException
     * @throws IOException
     */
    public static ColorStateList inflate(Resources r, XmlResourceParser parser, Resources.Theme theme)
            throws IOException, XmlPullParserException {
        // Skips comments, whitespace and other non-element events; reaching the end of the
        // document first means there is no root element.
        AttributeSet attrs = Xml.asAttributeSet(parser); int type;
        do {
            type = parser.next();
        } while (type != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT);
        if (type != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No start tag found");
        } return createFromXml(r, parser, attrs, theme);
    }

    /**
     * Inflates the selector element the parser is positioned on.
     */
    public static ColorStateList createFromXml(Resources r, XmlResourceParser parser,
            AttributeSet attrs, Resources.Theme theme) throws XmlPullParserException, IOException {
        // The parser must already sit on the root start tag, and only a selector root is accepted.
        final String rootName = parser.getName();
        if (!rootName.equals("selector")) {
            throw new XmlPullParserException(parser.getPositionDescription()
                    + ": invalid color state list tag " + rootName);
        }

        int type;
        // Items sit exactly one level below the selector; this depth separates them from anything
        // nested inside an item.
        final int innerDepth = parser.getDepth() + 1;
        int depth;
        // Parallel arrays: index k of colorList and stateSpecList describes the k-th item; both
        // start with 20 slots and grow as needed.
        int listAllocated = 20;
        int listSize = 0;
        int[][] stateSpecList = new int[listAllocated][];
        int[] colorList = new int[listAllocated];

        // Stops at the document end or at the end tag back at the selector's own depth, which is
        // the selector's closing tag.
        while ((type=parser.next()) != XmlPullParser.END_DOCUMENT
                && ((depth=parser.getDepth()) >= innerDepth
                        || type != XmlPullParser.END_TAG)) {
            if (type != XmlPullParser.START_TAG) {
                continue;
            }

            // Only direct item children count; deeper elements and other tag names are skipped
            // without error.
            if (depth > innerDepth || !parser.getName().equals("item")) {
                continue;
            }

            TypedArray a;
            // Without a theme, theme attribute references in the item cannot be resolved, so the
            // plain resource attributes are read.
            if (theme == null) {
                a = r.obtainAttributes(attrs, R.styleable.ColorStateListItem);
            } else {
                a = theme.obtainStyledAttributes(attrs, R.styleable.ColorStateListItem, 0, 0);
            }

            final int colorIndex = R.styleable.ColorStateListItem_android_color;
            // -1 means the color was not given as a resource reference, for example a literal
            // #RRGGBB, so getColor reads it directly below.
            final int colorResId = a.getResourceId(colorIndex, -1);
            int baseColor;
            if (colorResId != -1) {
                TypedValue value = (TypedValue) TYPED_VALUE.get();
                if (value == null) {
                    value = new TypedValue();
                    TYPED_VALUE.set(value);
                }
                // Passing true resolves reference chains, so value.type reflects the final
                // resource rather than an intermediate reference.
                r.getValue(colorResId, value, true);
                // anything but a plain color is inflated as a nested color state list
                if (!(value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT)) {
                    // A nested color state list contributes its default color; if it cannot be
                    // inflated, the attribute is read as a plain color, with magenta as the value
                    // when none is set.
                    try (XmlResourceParser nested = r.getXml(colorResId)) {
                        baseColor = inflate(r, nested, theme).getDefaultColor();
                    } catch (Exception e) {
                        baseColor = a.getColor(colorIndex, Color.MAGENTA);
                    }
                } else {
                    baseColor = a.getColor(colorIndex, Color.MAGENTA);
                }
            } else {
                baseColor = a.getColor(colorIndex, Color.MAGENTA);
            }

            // android:alpha takes precedence over the app alpha attribute; with neither, the
            // multiplier stays 1 and the alpha is left as is.
            float alphaMod = 1.0F;
            if (a.hasValue(R.styleable.ColorStateListItem_android_alpha)) {
                alphaMod = a.getFloat(R.styleable.ColorStateListItem_android_alpha, 1.0f);
            } else if (a.hasValue(R.styleable.ColorStateListItem_alpha)) {
                alphaMod = a.getFloat(R.styleable.ColorStateListItem_alpha, 1.0f);
            }

            // -1 is the no-target value; any result outside 0..100 is treated the same way below.
            float lStarMod;
            if (Build.VERSION.SDK_INT >= 31) {
                // From API 31 the framework android:lStar attribute is preferred, with the app
                // lStar attribute as fallback.
                lStarMod = a.hasValue(R.styleable.ColorStateListItem_android_lStar) ? a.getFloat(R.styleable.ColorStateListItem_android_lStar, -1.0F) : a.getFloat(R.styleable.ColorStateListItem_lStar, -1.0F);
            } else {
                lStarMod = a.getFloat(R.styleable.ColorStateListItem_lStar, -1.0F);
            }
            // Recycled here because every value needed from the typed array has already been read.
            a.recycle();

            // Parse out the state specs for this item.
            int numAttrs = attrs.getAttributeCount();
            // Sized for every attribute as an upper bound; the color, alpha and lStar attributes
            // leave unused slots that are trimmed off below.
            int[] stateSpec = new int[numAttrs];
            int i = 0;
            for (int j = 0; j < numAttrs; ++j) {
                // For example state_pressed="true" stores the positive attribute id and
                // state_enabled="false" stores its negated id, which ColorStateList reads as a
                // state that must not be set.
                final int stateResId = attrs.getAttributeNameResource(j);
                if (stateResId != android.R.attr.color
                        && stateResId != android.R.attr.alpha
                        && stateResId != R.attr.alpha
                        && stateResId != R.attr.lStar
                        && stateResId != android.R.attr.lStar) {
                    // Unfortunately there doesn't seem to be a better way to
                    // identify an attribute as a state marker other than by
                    // noting that it is not one of the others.
                    stateSpec[i++] = attrs.getAttributeBooleanValue(j, false)
                            ? stateResId : -stateResId;
                }
            }
            // Trim the state specs down only to the number we've used
            stateSpec = StateSet.trimStateSet(stateSpec, i);

            // Apply alpha and L* modulation to the color. The L* change keeps the
            // hue and as much of the chroma as can still reach the requested L*.
            int color = baseColor;
            // L* modulation applies only for a target in 0..100 inclusive, so the -1 default turns
            // it off.
            boolean hasLStarMod = lStarMod >= 0.0f && lStarMod <= 100.0f;
            if (alphaMod != 1.0f || hasLStarMod) {
            	// Scales the base color's own alpha and rounds to nearest: base alpha 255 with
            	// alphaMod 0.5 gives (int)(127.5 + 0.5) = 128, and results are clamped to 0..255.
            	int alpha = MathUtils.clamp(
                        (int) (Color.alpha(baseColor) * alphaMod + 0.5f), 0, 255);
                
                // Labelled block so the search can leave early with break modulate; the alpha is
                // still applied after the block.
                modulate:
                if (hasLStarMod) {
                    ColorAppearance baseCam = ColorAppearance.fromColor(baseColor);
                    ViewingEnvironment environment = ViewingEnvironment.DEFAULT;
                    float highChroma = baseCam.chroma;
                    // Near-gray colors (chroma below 1) and targets that round to 0 or 100 skip
                    // the search and take their color from intFromLStar, which receives only the
                    // L* value.
                    if (!(highChroma < 1.0) && !(Math.round(lStarMod) <= 0.0) && !(Math.round(lStarMod) >= 100.0)) {
                        float baseHue = baseCam.hue;
                        float hue;
                        // Hue is clamped into 0..360 before searching.
                        if (baseHue < 0.0F) {
                            hue = 0.0F;
                        } else {
                            hue = Math.min(360.0F, baseHue);
                        }
                        // The first pass tries the base chroma itself; lowChroma and highChroma
                        // then bound a bisection on chroma.
                        float midChroma = highChroma;
                        ColorAppearance answer = null;
                        boolean isFirstLoop = true;
                        float lowChroma = 0.0F;
                        // binary search for the highest chroma that still reaches the requested L*
                        while (Math.abs(lowChroma - highChroma) >= 0.4F) {
                            // Each chroma step restarts the J search over the full 0..100 range
                            // and resets the best-match trackers to a large starting value.
                            float lowestDeltaL = 1000.0F;
                            float lowestDeltaE = 1000.0F;
                            float lowJ = 0.0F;
                            float highJ = 100.0F;
                            ColorAppearance bestCam = null;
                            // binary search on J for a color of this chroma and hue with the requested L*
                            while (Math.abs(lowJ - highJ) > 0.01F) {
                                // Bisects J toward the target: a candidate below lStarMod raises
                                // lowJ, otherwise highJ drops; narrowing from width 100 to at most
                                // 0.01 takes 14 steps unless the exact-match break fires.
                                float midJ = (highJ - lowJ) / 2.0F + lowJ;
                                int candidate = ColorAppearance.fromJch(midJ, midChroma, hue).toColor(ViewingEnvironment.DEFAULT);
                                // L* is measured on the rendered sRGB candidate: channels are
                                // linearized, weighted by the second row of
                                // NotificationSupport.matrix, and divided by 100 to give y.
                                float fR = NotificationSupport.linearize(Color.red(candidate));
                                float fG = NotificationSupport.linearize(Color.green(candidate));
                                float fB = NotificationSupport.linearize(Color.blue(candidate));
                                float[] yRow = NotificationSupport.matrix[1];
                                float partial = fR * yRow[0];
                                partial = fG * yRow[1] + partial;
                                float y = (fB * yRow[2] + partial) / 100.0F;
                                float candidateLStar;
                                // CIE L* from relative luminance, linear below the 0.008856
                                // threshold and cube-root above; for y = 0.18, cbrt gives about
                                // 0.5646, so L* is about 116 * 0.5646 - 16 = 49.5.
                                if (y <= 0.008856452F) {
                                    candidateLStar = y * 903.2963F;
                                } else {
                                    candidateLStar = (float) Math.cbrt(y) * 116.0F - 16.0F;
                                }
                                float deltaL = Math.abs(lStarMod - candidateLStar);
                                // A candidate within 0.2 of the target is kept only if it still
                                // matches the requested hue: it is compared with a color of the
                                // same lightness and chroma at that hue, and the distance must be
                                // at most 1.
                                if (deltaL < 0.2F) {
                                    ColorAppearance candidateCam = ColorAppearance.fromColor(candidate);
                                    ColorAppearance target = ColorAppearance.fromJch(candidateCam.lightness, candidateCam.chroma, hue);
                                    float dJ = candidateCam.jStar - target.jStar;
                                    float dA = candidateCam.aStar - target.aStar;
                                    float dB = candidateCam.bStar - target.bStar;
                                    float deltaE = (float) (Math.pow(Math.sqrt(dB * dB + (dA * dA + dJ * dJ)),
                                            0.63) * 1.41);
                                    // A later accepted candidate replaces an earlier one, so
                                    // bestCam holds the last match found in this J search.
                                    if (deltaE <= 1.0F) {
                                        lowestDeltaE = deltaE;
                                        bestCam = candidateCam;
                                        lowestDeltaL = deltaL;
                                    }
                                }
                                // Since the trackers change only for accepted candidates, this
                                // early exit needs deltaL and deltaE both exactly 0.
                                if (lowestDeltaL == 0.0F && lowestDeltaE == 0.0F) {
                                    break;
                                }
                                if (candidateLStar < lStarMod) {
                                    lowJ = midJ;
                                } else {
                                    highJ = midJ;
                                }
                            }
                            // If the base chroma already reaches the target, that color is used
                            // directly; otherwise the bisection starts at half the base chroma.
                            if (isFirstLoop) {
                                if (bestCam != null) {
                                    color = bestCam.toColor(environment);
                                    break modulate;
                                }
                                midChroma = (highChroma - lowChroma) / 2.0F + lowChroma;
                                isFirstLoop = false;
                            } else {
                                // A chroma with no match is too high and becomes the upper bound;
                                // a match is kept as the answer and raises the lower bound.
                                // Example: base chroma 40 failing first tries 20, then 30 or 10,
                                // until the bounds are under 0.4 apart.
                                if (bestCam == null) {
                                    highChroma = midChroma;
                                } else {
                                    answer = bestCam;
                                    lowChroma = midChroma;
                                }
                                midChroma = (highChroma - lowChroma) / 2.0F + lowChroma;
                            }
                        }
                        // When no chroma in the bisection produced a match, the color falls back
                        // to intFromLStar.
                        if (answer == null) {
                            color = NotificationSupport.intFromLStar(lStarMod);
                        } else {
                            color = answer.toColor(environment);
                        }
                    } else {
                        color = NotificationSupport.intFromLStar(lStarMod);
                    }
                }
                // Keeps the RGB of the possibly L*-adjusted color and replaces its alpha:
                // 0xFF336699 with alpha 128 becomes 0x80336699.
                color = 0xffffff & color | alpha << 24;
            }

            // Grows to 8 slots when at most 4 are in use and doubles otherwise; with the initial
            // 20 slots, the 21st item grows colorList to 40.
            int newSize = listSize + 1;
            if (newSize > colorList.length) {
                int[] grown = new int[listSize <= 4 ? 8 : listSize * 2];
                System.arraycopy(colorList, 0, grown, 0, listSize);
                colorList = grown;
            }
            colorList[listSize] = color;
            if (newSize > stateSpecList.length) {
                // Array.newInstance with component type int[] gives an int[][] of the new length,
                // and the filled entries are copied across.
                int[][] grown = (int[][]) Array.newInstance(stateSpecList.getClass().getComponentType(),
                        listSize <= 4 ? 8 : listSize * 2);
                System.arraycopy(stateSpecList, 0, grown, 0, listSize);
                stateSpecList = grown;
            }
            stateSpecList[listSize] = stateSpec;
            listSize = newSize;
        }

        // Copies into exact-length arrays; ColorStateList takes the first spec that matches, in
        // this document order, so an item with an empty spec matches every state and hides the
        // items after it.
        int[] colors = new int[listSize];
        int[][] stateSpecs = new int[listSize][];
        System.arraycopy(colorList, 0, colors, 0, listSize);
        System.arraycopy(stateSpecList, 0, stateSpecs, 0, listSize);
        return new ColorStateList(stateSpecs, colors);
    }
}
