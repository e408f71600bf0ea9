/*
 * Holds five constant int arrays of resource ids, each listed in ascending order. Any code that
 * reads by index into one of them depends on each entry keeping its position.
 */
package app.resources;

public final class StyleableIds {
    public static final int[] attrsMain = { 0x010101a5,
            0x0101031f, 0x7f03002e };

    public static final int[] attrsFlow = {0x7f030187,
            0x7f030188, 0x7f030189, 0x7f03018a, 0x7f03018b, 0x7f03018c,
            0x7f03018d };

    public static final int[] attrsList = {0x01010532,
            0x01010533, 0x0101053f, 0x0101056f, 0x01010570,
            0x7f030185, 0x7f03018e, 0x7f03018f, 0x7f030190, 0x7f0303c4 };

    public static final int[] attrsItem = {0x0101019d, 0x0101019e,
            0x010101a1, 0x010101a2, 0x010101a3, 0x010101a4, 0x01010201,
            0x0101020b, 0x01010510, 0x01010511, 0x01010512, 0x01010513 };

    public static final int[] attrsButton = { 0x010101a5,
            0x01010514 };
}
