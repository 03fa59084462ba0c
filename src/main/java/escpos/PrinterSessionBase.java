/*
 * Abstract base that declares the operations every printer session implements on top of
 * PrintDriver. Its constructor gives every inherited field a default, then reads an optional
 * config file under external storage to decide whether dump output is on and which directory it
 * uses, and keeps the result in debugLog. It then overrides several of those defaults and clears
 * the shared command table. Subclass constructors run after this and replace many of these values.
 */
package escpos;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

import app.printer.PrintDriver;
import errors.PrinterException;
import settings.ConfigFile;

public abstract class PrinterSessionBase extends PrintDriver {

    public abstract void resetTimeout() ;
    public abstract void close();
    public abstract void initialize()  throws PrinterException ;
    public abstract int checkStatus(int drawer) throws PrinterException ;
    public abstract int writeData2( byte[] data )  throws PrinterException ;
    public abstract int printAndFeed() throws PrinterException ;
    public abstract int printText(int style , int size , String text  ) throws PrinterException ;
    public abstract int queryStatus();
    public abstract void setCharset(String charset);
    public abstract int getStatusFlags();
    public abstract int printLine() throws PrinterException ;


    /**
     * Several fields are assigned twice and the later value stands: autoCut, bitmapCapable and
     * canRotate end up true, mode and unit 1, lineCount 1.
     */
    public PrinterSessionBase() {
        this.connection = null;
        this.tag = "";
        this.printMode = 1;
        this.dataMode = 1;
        this.fontIndex = 0;
        this.printerName = null;
        this.printerDriver = null;
        this.buffer = new Vector<>();
        this.buffering = false;
        this.hasPendingText = false;
        this.lineCount = 0;
        this.pageCount = 12;
        this.widthTableName = null;
        this.widthList = null;
        this.heightTable = null;
        this.ratioTable = null;
        this.rotated = true;
        this.useHighDensity = true;
        this.supportsBitmap = false;
        this.ready = false;
        this.endSequence = null;
        this.retryCount = 0;
        this.dataSize = 936;
        this.autoCut = false;
        this.bitmapCapable = false;
        this.capabilities = 0;
        this.canRotate = false;
        this.codePage = 0;
        this.unit = 0;
        this.mode = 0;
        this.fontName = null;
        this.lineHeight = 0;
        this.lineSpacing = 0;
        this.paperWidth = 0;
        this.positionTable = new int[2];
        this.marginTable = new int[4];
        this.count = 0;
        this.debugLog = null;
        this.pendingPages = new ArrayList<>();
        this.needsReset = false;
        this.state = 3;
        this.printedPages = new Vector<>();
        this.enabled = true;
        this.encodingName = "";
        this.timeBase = 8000L;
        this.elapsedTime = 0L;
        this.timeout = 0L;
        this.rasterMode = false;
        // Dump output is switched on by a config file on external storage
        ConfigFile dumpConfig = new ConfigFile();
        String fileName = "".concat(".cfg");
        // The config file is looked up in temp/printer under the external storage root.
        String dirPath = String.valueOf(Environment.getExternalStorageDirectory().getPath()).concat("/temp/printer/");
        dumpConfig.directory = dirPath;
        dumpConfig.enabled = false;
        // Dump output is turned on only when the file exists and its DumpMode value reads exactly
        // "1"; otherwise it stays off and the directory stays dirPath.
        if (new File(new StringBuilder(String.valueOf(dirPath)).append(fileName).toString()).exists() && 
                "1".equals(ConfigFile.readValue("DumpMode", new StringBuilder(String.valueOf(dirPath)).append(fileName).toString()))) {
            // DumpPath is taken relative to the external storage root.
            String path = ConfigFile.readValue("DumpPath", new StringBuilder(String.valueOf(dirPath)).append(fileName).toString());
            dumpConfig.enabled = true;
            if (path != null && path.length() != 0) {
                try {
                    int length;
                    // Strips trailing slashes but keeps at least the first character: "/logs//"
                    // stops at index 4 and becomes "/logs", and "/" stays "/".
                    for (length = path.length() - 1; length > 0 && path.charAt(length) == '/'; length--) {}
                    String str2 = path.substring(0, length + 1);
                    String dirName = new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().getPath())).append(str2).toString();
                    File dir = new File(dirName);
                    // A missing directory is created; if mkdirs fails, dump output is switched
                    // off.
                    if (!dir.exists() && !dir.mkdirs()) {
                        dumpConfig.enabled = false;
                    }
                    if (dumpConfig.enabled) {
                        // The stored directory gets a trailing slash so that file names can be
                        // appended directly.
                        dumpConfig.directory = new StringBuilder(String.valueOf(dirName)).append("/").toString();
                    }
                } catch (Exception unused) {
                    // Any exception while preparing the directory switches dump output off.
                    dumpConfig.enabled = false;
                }
            }
        }
        this.debugLog = dumpConfig;
        this.autoCut = true;
        this.bitmapCapable = true;
        this.capabilities = 0;
        this.canRotate = true;
        this.mode = 1;
        this.codePage = 0;
        this.unit = 1;
        this.positionTable[0] = 0;
        this.positionTable[1] = 0;
        this.marginTable[0] = 0;
        this.marginTable[1] = 0;
        this.marginTable[2] = 0;
        this.marginTable[3] = 0;
        this.count = 0;
        this.lineCount = 1;
        this.widthTableName = "";
        this.widthList = "";
        this.heightTable = "";
        this.ratioTable = "0,1,2";
        // commandTable is static, so each new session zeroes this 3 by 14 table for every
        // instance.
        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 14; ++col) {
                PrintDriver.commandTable[row][col] = 0;
            }
        }
        this.timeout = 0;
        this.rasterMode = false;
    }
}
