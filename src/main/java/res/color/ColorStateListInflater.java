/*
 * Builds a ColorStateList from a selector XML resource. createFromXml moves the parser to the
 * first start tag and hands it to parseColorStateList. That method reads each direct item child
 * and resolves its color and alpha through the theme when one is given. It turns the item's
 * remaining attributes into a state spec and collects color and spec pairs in parallel growable
 * arrays, which are trimmed to size at the end.
 */
package res.color;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.Xml;

import com.fix.FixService.R;

import java.io.IOException;
import java.lang.reflect.Array;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class ColorStateListInflater {

    public static ColorStateList parseColorStateList(Resources res, XmlPullParser parser, AttributeSet attrs, Resources.Theme theme) throws IOException, XmlPullParserException {
        TypedArray array;
        String name = parser.getName();
        if (!name.equals("selector")) {
            throw new XmlPullParserException(parser.getPositionDescription() + ": invalid color state list tag " + name);
        } else {
            // Items count only at this depth, one below the selector. Deeper tags are skipped, and
            // an end tag above this depth ends the list.
            int innerDepth = parser.getDepth() + 1;
            // Both arrays start with room for 20 entries and grow in step below.
            int[][] stateSpecs = new int[20][];
            int[] colors = new int[20];
            int listSize = 0;

            while (true) {
                int type = parser.next();
                if (type == XmlPullParser.END_DOCUMENT) {
                    break;
                }

                int depth = parser.getDepth();
                if (depth < innerDepth && type == XmlPullParser.END_TAG) {
                    break;
                }

                if (type == XmlPullParser.START_TAG && depth <= innerDepth && parser.getName().equals("item")) {
                    int[] attrIds = R.styleable.ColorStateListItem;
                    if (theme == null) {
                        array = res.obtainAttributes(attrs, attrIds);
                    } else {
                        array = theme.obtainStyledAttributes(attrs, attrIds, 0, 0);
                    }

                    // An item without a color falls back to magenta.
                    int color = array.getColor(R.styleable.ColorStateListItem_android_color, Color.MAGENTA);
                    float alphaMod = 1.0F;
                    // The platform alpha attribute wins over the app's own alpha. With neither,
                    // the color's own alpha is kept unchanged.
                    if (array.hasValue(R.styleable.ColorStateListItem_android_alpha)) {
                        alphaMod = array.getFloat(R.styleable.ColorStateListItem_android_alpha, 1.0F);
                    } else if (array.hasValue(R.styleable.ColorStateListItem_alpha)) {
                        alphaMod = array.getFloat(R.styleable.ColorStateListItem_alpha, 1.0F);
                    }

                    array.recycle();
                    // attrs follows the parser, so its attributes are those of the current item
                    // tag.
                    int attributeCount = attrs.getAttributeCount();
                    int[] stateSpec = new int[attributeCount];
                    int specCount = 0;

                    // every attribute except color and alpha is a state; false values are stored negated
                    for (int index = 0; index < attributeCount; ++index) {
                        int stateResId = attrs.getAttributeNameResource(index);
                        if (stateResId != android.R.attr.color && stateResId != android.R.attr.alpha && stateResId != R.attr.alpha) {
                            int nextCount = specCount + 1;
                            if (!attrs.getAttributeBooleanValue(index, false)) {
                                stateResId = -stateResId;
                            }

                            stateSpec[specCount] = stateResId;
                            specCount = nextCount;
                        }
                    }

                    // Trims the array to the specCount states actually found, dropping the slots
                    // that were left unused for color and alpha.
                    stateSpec = StateSet.trimStateSet(stateSpec, specCount);
                    // The item alpha scales the color's own alpha. For example, opaque 255 with
                    // alpha 0.5 gives 127.5, which rounds to 128; that value replaces the top byte
                    // while the low 24 RGB bits are kept.
                    int alpha = Math.round(Color.alpha(color) * alphaMod);
                    color = color & 16777215 | alpha << 24;
                    int newSize = listSize + 1;

                    int capacity = colors.length;
                    int minCapacity = 8;
                    int[] grownColors;

                    // Growth gives 8 slots while the list has at most 4 entries, and double the
                    // entry count beyond that. With the starting 20 slots, the first growth
                    // happens at the 21st item and yields 40.
                    if (newSize > capacity) {
                        int grownLength;
                        if (listSize <= 4) {
                            grownLength = minCapacity;
                        } else {
                            grownLength = listSize * 2;
                        }

                        grownColors = new int[grownLength];
                        System.arraycopy(colors, 0, grownColors, 0, listSize);
                        colors = grownColors;
                    }

                    colors[listSize] = color;
                    int[][] grownSpecs = stateSpecs;

                    int grownSpecLength;

                    if (newSize > stateSpecs.length) {
                        // The spec array grows by the same rule. Array.newInstance with the int[]
                        // component type yields a fresh int[][].
                        Class componentType = stateSpecs.getClass().getComponentType();
                        if (listSize > 4) {
                            grownSpecLength = listSize * 2;
                        } else {
                            grownSpecLength = minCapacity;
                        }

                        grownSpecs = (int[][]) Array.newInstance(componentType, grownSpecLength);
                        System.arraycopy(stateSpecs, 0, grownSpecs, 0, listSize);
                    }

                    grownSpecs[listSize] = stateSpec;
                    stateSpecs = grownSpecs;
                    listSize = newSize;
                }
            }

            // Copies out exactly listSize entries, so the ColorStateList gets no unused slots. An
            // empty selector yields empty arrays.
            int[] finalColors = new int[listSize];
            int[][] finalStateSpecs = new int[listSize][];
            System.arraycopy(colors, 0, finalColors, 0, listSize);
            System.arraycopy(stateSpecs, 0, finalStateSpecs, 0, listSize);
            return new ColorStateList(finalStateSpecs, finalColors);
        }
    }

    public static ColorStateList createFromXml(Resources res, XmlPullParser parser, Resources.Theme theme) throws IOException, XmlPullParserException {
        AttributeSet attrs = Xml.asAttributeSet(parser);

        int type;
        while (true) {
            type = parser.next();
            // Text, comments and other events before the root are skipped. Reaching the end of the
            // document first throws.
            if (type == XmlPullParser.START_TAG || type == XmlPullParser.END_DOCUMENT) {
                if (type != XmlPullParser.START_TAG) {
                    throw new XmlPullParserException("No start tag found");
                }

                return parseColorStateList(res, parser, attrs, theme);
            }
        }
    }
}
