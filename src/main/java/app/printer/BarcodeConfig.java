/*
 * Holds printer-wide settings that barcode parsing shares: a table of unit conversion factors, a
 * set of timing values picked by a level, and a registry of print items keyed by integer id. The
 * constructor fills in defaults. applySpeedProfile then overwrites baseUnit, ratioUnit and the six
 * speed fields together, and unitValue multiplies a count by whichever of those fields a type code
 * selects. scaleDimension is static, and BarcodeSpec calls it with this object's baseResolution.
 */
package app.printer;

import java.util.Properties;

public final class BarcodeConfig {
    public final int baseResolution;
    public int endPosition = 0;
    public int maxRegister = 0;
    public int limit = 900;
    public int startPosition = 0;
    public int horizontalScale = 1;
    public int verticalScale = 1;
    public final Properties elements = new Properties();
    public final StringBuffer lowBuffer = new StringBuffer();
    public final StringBuffer highBuffer = new StringBuffer();
    public int ratioUnit = 0;
    public int speedA = 0;
    public int speedB = 0;
    public int speedC = 0;
    public int speedD = 0;
    public int speedE = 0;
    public int speedF = 0;
    public int baseUnit = 0;
    public PrinterDriver renderer = null;
    public final int maxDimension;

    /**
     * The constructor's baseUnit, ratioUnit and speed values match none of the sets in
     * applySpeedProfile, so they hold only until that method runs.
     */
    public BarcodeConfig(PrinterDriver printerDriver) {
        this.renderer = printerDriver;
        this.maxRegister = 0;
        this.limit = 900;
        this.baseUnit = 10;
        this.ratioUnit = 15;
        this.speedA = 500;
        this.speedB = 600;
        this.speedC = 100;
        this.speedD = 2;
        this.speedE = 300;
        this.speedF = 700;
        this.maxDimension = 2032;
        this.baseResolution = 2032;
    }

    // Converts a value from one unit to another, rounding to the nearest whole unit
    public static int scaleDimension(int fromUnit, int toUnit, int value, int baseResolution) {
        // Units are 1-based indexes into this table: unit 1 takes the caller's base resolution and
        // units 2 to 4 are fixed. If the units are equal, or either one is above 4, the value
        // comes back unchanged.
        int[] factors = new int[4];
        factors[0] = baseResolution;
        factors[1] = 14400;
        factors[2] = 10000;
        factors[3] = 25400;
        int fromIndex = fromUnit - 1;
        int toIndex = toUnit - 1;
        if (fromIndex != toIndex && fromIndex < 4 && toIndex < 4) {
            // Twice the result is computed so that the low bit carries the half, and adding that
            // bit rounds halves up. For unit 4 to unit 1 with base 2032 and value 7, scaled =
            // 7*4064/25400 = 1, giving 0 + 1 = 1. The product value*2*factor must fit in an int.
            int scaled = value * (factors[toIndex] << 1) / factors[fromIndex];
            value = (scaled >> 1) + (scaled & 1);
        }
        return value;
    }

    /**
     * The level bands are up to 100, up to 200, up to 250, up to 300, and above 300. Every level
     * above 200 shares baseUnit 1 and ratioUnit 15, and those bands differ only in speedA and
     * speedB.
     */
    public final void applySpeedProfile(int level) {
        if (level <= 100) {
            this.baseUnit = 5;
            this.ratioUnit = 60;
            this.speedA = 1200;
            this.speedB = 1350;
            this.speedC = 200;
            this.speedD = 6;
            this.speedE = 600;
            this.speedF = 1350;
            return;
        }
        if (level <= 200) {
            this.baseUnit = 2;
            this.ratioUnit = 25;
            this.speedA = 950;
            this.speedB = 1025;
            this.speedC = 150;
            this.speedD = 3;
            this.speedE = 400;
            this.speedF = 800;
            return;
        }
        this.baseUnit = 1;
        this.ratioUnit = 15;
        if (level <= 250) {
            this.speedA = 600;
            this.speedB = 850;
            this.speedC = 100;
            this.speedD = 2;
            this.speedE = 300;
            this.speedF = 700;
            return;
        }
        if (level <= 300) {
            this.speedA = 725;
            this.speedB = 775;
            this.speedC = 100;
            this.speedD = 2;
            this.speedE = 300;
            this.speedF = 700;
            return;
        }
        this.speedA = 550;
        this.speedB = 600;
        this.speedC = 100;
        this.speedD = 2;
        this.speedE = 300;
        this.speedF = 700;
    }

    /**
     * Storing under an existing id replaces the old item. maxRegister only ever grows, and only
     * for ids below 900, so items with higher ids are stored but never raise it.
     */
    public final void putElement(int id, PrintItem barcodeElement) {
        if (this.elements.containsKey(new Integer(id))) {
            this.elements.remove(new Integer(id));
        }
        this.elements.put(new Integer(id), barcodeElement);
        if (this.maxRegister < id && id < 900) {
            this.maxRegister = id;
        }
    }

    /**
     * Each product is computed in int and only then widened to long. Type 1 truncates count to
     * tens first, so count 25 with baseUnit 10 gives 2*10 = 20. Type 6 divides after multiplying,
     * so count 1000 with speedD 2 gives 2000/512 = 3. Any unlisted type returns 0.
     */
    public final long unitValue(int type, int count) {
        long value = 0;
        switch (type) {
            case 1:
                value = (count / 10) * this.baseUnit;
                break;
            case 2:
                value = count * this.ratioUnit;
                break;
            case 3:
                value = count * this.speedA;
                break;
            case 4:
                value = count * this.speedB;
                break;
            case 5:
                value = count * this.speedC;
                break;
            case 6:
                value = (count * this.speedD) / 512;
                break;
            case 7:
                value = count * this.speedE;
                break;
            case 8:
                value = count * 180;
                break;
            case 9:
                value = count << 1;
                break;
            case 10:
                value = count * this.speedF;
                break;
            case 11:
                value = count * 250;
                break;
        }
        return value;
    }
}
