/*
 * Parses a barcode command string into symbology, module width, columns, error-correction level,
 * mode and data, then checks each against limits for that symbology. The symbology must appear in
 * the comma-separated validCharacters list given at construction. After that, the module width is
 * converted with BarcodeConfig.scaleDimension using the shared config's base resolution. Every
 * failure, whether in layout, number parsing or a range check, raises the same PrinterException
 * code 106, and fields already assigned stay set when it does.
 */
package app.printer;

import errors.PrinterException;

import java.util.StringTokenizer;

public final class BarcodeSpec {
    public final BarcodeConfig config;
    public String data;
    public int moduleWidth;
    public int symbologyId;
    public final int resolution;
    public int columns;
    public int eccLevel;
    public int mode;
    public final String validCharacters;

    public BarcodeSpec(String validSymbologyCodes, int printResolution, BarcodeConfig printerProperties) {
        this.validCharacters = validSymbologyCodes;
        this.resolution = printResolution;
        this.config = printerProperties;
    }

    // Parses a spec of the form s<symbology>h<width>w<columns>a<ecc>t<mode>d<data>e
    public final void parse(String barcodeText) throws PrinterException {
        int indexSymbology = barcodeText.indexOf("s");
        int indexWidth = barcodeText.indexOf("h");
        int indexColumns = barcodeText.indexOf("w");
        int indexEcc = barcodeText.indexOf("a");
        int indexMode = barcodeText.indexOf("t");
        int indexData = barcodeText.indexOf("d");
        int indexEnd = barcodeText.lastIndexOf("e");
        // The first occurrence of each marker must follow the one before it, and the last 'e' must
        // end the string; a missing marker gives -1 and breaks the order. Data may contain any
        // marker letter, because the first occurrences of s to d all lie before it and only the
        // last 'e' is used.
        if (indexSymbology != 0 || indexSymbology >= indexWidth || indexWidth >= indexColumns || indexColumns >= indexEcc || indexEcc >= indexMode || indexMode >= indexData || indexData >= indexEnd || indexEnd != barcodeText.length() - 1) {
            throw new PrinterException(106, "Not all characters in data are supported by symbology.", 0);
        }
        int start = indexSymbology + 1;
        try {
            // For example, "s110h3w4a0t-11dABCe" gives symbology 110, width 3, columns 4, level 0,
            // mode -11 and data "ABC".
            this.symbologyId = Integer.parseInt(barcodeText.substring(start, indexWidth));
            this.moduleWidth = Integer.parseInt(barcodeText.substring(indexWidth + 1, indexColumns));
            this.columns = Integer.parseInt(barcodeText.substring(indexColumns + 1, indexEcc));
            this.eccLevel = Integer.parseInt(barcodeText.substring(indexEcc + 1, indexMode));
            this.mode = Integer.parseInt(barcodeText.substring(indexMode + 1, indexData));
            this.data = barcodeText.substring(indexData + 1, indexEnd);
        } catch (Exception e) {
            throw new PrinterException(106, "Not all characters in data are supported by symbology.", 0);
        }
        int symbology = this.symbologyId;
        StringTokenizer stringTokenizer = new StringTokenizer("");
        // Codes 502 to 505 pass this test but keep the empty tokenizer, so the loop finds no match
        // and reaches the final throw.
        if (symbology == 201 || symbology == 202 || symbology == 204 || symbology == 501 || (symbology > 100 && symbology <= 119) || (symbology > 120 && symbology <= 123) || (symbology > 130 && symbology <= 137)) {
            stringTokenizer = new StringTokenizer(this.validCharacters, ",");
        } else if (symbology <= 501 || symbology > 505) {
            throw new PrinterException(106, "Not all characters in data are supported by symbology.", 0);
        }
        // Each valid code is the symbology number written as a single character
        do {
            // Tokens are consumed until one matches, and that first match runs all remaining
            // checks and then returns.
            if (stringTokenizer.hasMoreElements() && stringTokenizer.nextElement().equals(new String(new char[]{(char) symbology}))) {
                if (this.moduleWidth <= 0) {
                    throw new PrinterException(106, "Not all characters in data are supported by symbology.", 0);
                }
                // Symbology 201 allows 2 to 8 columns, 204 allows 1 to 16, and every other code
                // allows 2 to 6.
                int maxColumns = 6;
                if (this.symbologyId != 204) {
                    int cols = this.columns;
                    if (this.symbologyId != 201) {
                        maxColumns = 6;
                    } else {
                        maxColumns = 8;
                    }
                    if (cols < 2 || maxColumns < cols) {
                        throw new PrinterException(106, "Not all characters in data are supported by symbology.", 0);
                    }
                } else if (this.columns <= 0 || 16 < this.columns) {
                    throw new PrinterException(106, "Not all characters in data are supported by symbology.", 0);
                }
                // The net effect is that only levels below -3 are rejected; zero and positive
                // levels pass.
                if (this.eccLevel < 0 && (this.eccLevel < -3 || this.eccLevel >= 0)) {
                    throw new PrinterException(106, "Not all characters in data are supported by symbology.", 0);
                }
                // For codes other than 201 and 204, the mode must be -11, -12 or -13, and it is
                // rewritten to 0, 1 or 2 respectively.
                if (this.symbologyId != 204 && this.symbologyId != 201) {
                    switch (this.mode) {
                        case -13:
                            this.mode = 2;
                            break;
                        case -12:
                            this.mode = 1;
                            break;
                        case -11:
                            this.mode = 0;
                            break;
                        default:
                            throw new PrinterException(106, "Not all characters in data are supported by symbology.", 0);
                    }
                }
                if (this.data == null || this.data.length() <= 0) {
                    throw new PrinterException(106, "Not all characters in data are supported by symbology.", 0);
                }
                int width = this.moduleWidth;
                int printResolution = this.resolution;
                // The spec's resolution is passed as the source unit number, so values 1 to 4
                // select a factor and values above 4 leave the width unchanged.
                this.moduleWidth = BarcodeConfig.scaleDimension(printResolution, 1, width, this.config.baseResolution);
                // Data for symbology 110 that lacks a leading {A, {B or {C gets {A put in front.
                // Both branches return here, skipping the final throw.
                if (this.symbologyId == 110 && !this.data.startsWith("{A") && !this.data.startsWith("{B") && !this.data.startsWith("{C")) {
                    this.data = "{A" + this.data;
                    return;
                }
                return;
            }
        } while (stringTokenizer.hasMoreElements());
        throw new PrinterException(106, "Not all characters in data are supported by symbology.", 0);
    }
}
