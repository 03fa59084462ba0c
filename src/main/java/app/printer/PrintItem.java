/*
 * Holds only public mutable fields with no logic or checks; whoever fills it keeps bitmapData,
 * imageData and useImageData consistent with one another.
 */
package app.printer;

import imaging.ImageData;

/**
 * A converted bitmap ready to print: bitmapData for raster and bit image commands, imageData when
 * useImageData (graphics commands). alignOffset is the left position in dots, or -1 left, -2
 * centre, -3 right.
 */
public final class PrintItem {
    public int rows;
    public int bytesPerRow;
    public int widthDots;
    public int leftOffset;
    public int alignOffset;
    public BitmapData bitmapData;
    public ImageData imageData;
    public boolean useImageData;
}
