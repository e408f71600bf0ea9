/*
 * Two parallel tables indexed by gas code: masses[i] belongs to names[i]. Both hold 19 entries,
 * and the last, Other liquid, has mass 0.0.
 */
package app.data;

/**
 * The gases by code, as the gas row lists them, and their molar masses in g/mol.
 */
public final class GasData {
    public static final String[] names = {"Air", "Oxygen", "Nitrogen", "Hydrogen", "Carbon monoxide",
            "Carbon dioxide", "Sulfur hexafluoride", "Argon", "Helium", "Nitrous oxide", "Methane", "Ethane",
            "Propane", "Butane", "Biogas", "Natural gas", "Steam", "Water", "Other liquid"};

    public static final double[] masses = {28.965, 31.998, 28.013, 2.016, 28.010, 44.009, 146.055, 39.948,
            4.003, 44.013, 16.043, 30.069, 44.096, 58.122, 27.23, 17.40, 18.015, 18.015, 0.0};
}
