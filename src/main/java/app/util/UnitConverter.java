/*
 * Maps the meter's two-byte unit codes to unit text and back, and scales pressures to hPa.
 * unitText and unitCode both walk GROUPS, and parseUnit yields the index that convert expects.
 */
package app.util;

import java.util.Arrays;

/**
 * Unit codes as the meter sends them: the unit group in the high byte, the unit's index in its
 * group in the low byte. Index 0 of every group is not a unit.
 */
public final class UnitConverter {
    public static final String[] temperatures = {"", "°C", "°F"};
    public static final String[] pressures = {"", "Pa", "hPa", "kPa", "MPa", "mbar", "bar", "PSI"};
    public static final String[] flows = {"", "Nm³/h", "Nm³/min", "Nm³/s", "Nl/min", "Nl/s", "Ncfm", "kg/h", "kg/min", "kg/s"};
    public static final String[] velocities = {"", "Nm/s", "Nft/s", "Sm/s", "Sft/s"};
    public static final String[] consumptions = {"", "Nm³", "Nft³", "kg", "Sm³", "Sft³"};

    // groups 0x01 to 0x08; 3 to 5 are the density, frequency and humidity channels
    private static final String[][] GROUPS = {null, temperatures, pressures, {"", "kg/m³"}, {"", "Hz"},
            {"", "%RH"}, flows, velocities, consumptions};

    // hPa per unit of pressures
    private static final double[] HPA = {1, 0.01, 1, 10, 10000, 1, 1000, 68.9476};

    public static String unitText(int code) {
        int group = (code >> 8) & 0xFF;
        int index = code & 0xFF;
        // The null group 0 is rejected before indexing. Code 0x0203 passes and gives kPa, while
        // 0x0900 fails because only groups 1 to 8 exist.
        if (group == 0 || group >= GROUPS.length || index == 0 || index >= GROUPS[group].length) {
            return "";
        }
        return GROUPS[group][index];
    }

    /**
     * The code of a unit text, 0 for a text that is no unit.
     */
    public static int unitCode(String text) {
        for (int group = 1; group < GROUPS.length; group++) {
            // index > 0 excludes index 0, and the first group holding the text wins: kPa gives 2
            // << 8 | 3 = 515.
            int index = Arrays.asList(GROUPS[group]).indexOf(text);
            if (index > 0) {
                return group << 8 | index;
            }
        }
        return 0;
    }

    /**
     * The index of a pressure unit text in pressures, -1 for any other text.
     */
    public static int parseUnit(String text) {
        int index = Arrays.asList(pressures).indexOf(text);
        return index > 0 ? index : -1;
    }

    /**
     * A pressure in the given pressures unit, in hPa; a value in no pressure unit is returned as
     * it is.
     */
    public static double convert(double value, int unit) {
        // A value of 2.5 in bar (unit 6) gives 2500 hPa; -1 from parseUnit, or any index past HPA,
        // leaves the value unchanged.
        return unit > 0 && unit < HPA.length ? value * HPA[unit] : value;
    }
}
