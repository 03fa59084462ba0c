/*
 * Holds the app's printer, ticket counter, ticket display and ticket print settings, mostly as
 * strings, in one shared instance returned by getInstance. The load methods read each group
 * through Settings, using a preferences name and a settingDefault flag, and store the results with
 * the setters. The save methods read the values back through the getters and hand them to the
 * matching Settings save calls. loadPreferencesAll and savePreferencesAll run the four groups in a
 * fixed order: printer, ticket counter, display, print. The printer object is kept beside the
 * settings but takes no part in loading or saving.
 */
package com.norvazo.app.assist;

import android.content.Context;

import com.norvazo.app.pnumticket.Settings;

import printer.ReceiptPrinter;

/**
 * Plain holder with public fields and matching accessors; no method synchronizes access to the
 * fields.
 */
public class UserSession {

    /**
     * Every string setting starts empty until a load method or a setter fills it, and values stay
     * strings here, even those whose names suggest counts.
     */
    public String characterSet = "";
    public String interfaceType = "";
    public String portAddress = "";
    /**
     * The only boolean setting; it is false until loaded or set.
     */
    public boolean keepConnection = false;
    public String paperWidth_mm = "";
    public String paperWidth_dots = "";
    public String paperType = "";

    /**
     * The counter is held as a string; this class neither parses nor increments it.
     */
    public String ticketCounter = "";

    public String displayHeaderText = "";
    public String displayButtonText = "";
    public String displayButtonColor = "";
    public String displayFooterText = "";

    public String printHeaderText = "";
    public String printCaptionText = "";
    public String printFooterText = "";
    public String printDigitNumber = "";
    /**
     * Stored as a string even though it is loaded through loadTicketPrintUpsideDownBool; this
     * class never converts it.
     */
    public String printUpsideDown = "";
    public String printCopyNumber = "";
    public String printDrawerBuzzer1 = "";
    public String printDrawerBuzzer2 = "";
    public String printLogoImage1 = "";

    /**
     * Starts null and is neither loaded nor saved with the preferences.
     */
    public ReceiptPrinter escposPrinter;

    /**
     * The constructor is public, so other instances can exist, but every load and save method
     * below reads and writes the object from getInstance, not this.
     */
    public UserSession() {}
    /**
     * Created once when the class initializes, so each getInstance call returns this same object.
     */
    public static final UserSession instance = new UserSession();

    /**
     * Returns null until setESCPOSPrinter or a direct field assignment provides a printer.
     */
    public ReceiptPrinter getESCPOSPrinter() {
        return escposPrinter;
    }

    public void setESCPOSPrinter(ReceiptPrinter escposPrinter) {
        this.escposPrinter = escposPrinter;
    }

    public static UserSession getInstance() {
        return instance;
    }

    /**
     * Loads the groups in the order printer, ticket counter, display, print; settingDefault is
     * passed unchanged to each Settings loader.
     */
    public void loadPreferencesAll(Context context, String sharedPreferences, boolean settingDefault) {
        this.loadPreferencesPrinterSettings(context, sharedPreferences, settingDefault);
        this.loadPreferencesTicketCounterSettings(context, sharedPreferences, settingDefault);
        this.loadPreferencesTicketDisplaySettings(context, sharedPreferences, settingDefault);
        this.loadPreferencesTicketPrintSettings(context, sharedPreferences, settingDefault);
    }

    public void loadPreferencesPrinterSettings(Context context, String sharedPreferences, boolean settingDefault) {
        // Interface type is loaded first because the port address and keep-connection loads below
        // take it as an argument.
        String interfaceTypes = Settings.loadInterfaceType(context, sharedPreferences, settingDefault);
        UserSession.getInstance().setInterfaceType(interfaceTypes);

        String portAddress = Settings.loadPortAddress(context, sharedPreferences, interfaceTypes, settingDefault);
        UserSession.getInstance().setPortAddress(portAddress);

        boolean keepConnection = Settings.loadKeepConnection(context, sharedPreferences, interfaceTypes, settingDefault);
        UserSession.getInstance().setKeepConnection(keepConnection);

        // Both paper width values are loaded independently and not checked against each other.
        String paperWidth_mm = Settings.loadPaperWidth_mm(context, sharedPreferences, settingDefault);
        UserSession.getInstance().setPaperWidth_mm(paperWidth_mm);
        String paperWidth_dots = Settings.loadPaperWidth_dots(context, sharedPreferences, settingDefault);
        UserSession.getInstance().setPaperWidth_dots(paperWidth_dots);

        String paperType = Settings.loadPaperType(context, sharedPreferences, settingDefault);
        UserSession.getInstance().setPaperType(paperType);

        String characterSet = Settings.loadCharacterSet(context, sharedPreferences, settingDefault);
        UserSession.getInstance().setCharacterSet(characterSet);
    }

    /**
     * Replaces the in-memory counter with the stored value, discarding any change not yet saved.
     */
    public void loadPreferencesTicketCounterSettings(Context context, String sharedPreferences, boolean settingDefault) {
        String ticketCounter = Settings.loadTicketCounter(context, sharedPreferences, settingDefault);
        UserSession.getInstance().setTicketCounter(ticketCounter);
    }

    /**
     * Each loaded value overwrites the matching field of the shared instance, in the order header
     * text, button text, footer text, button color.
     */
    public void loadPreferencesTicketDisplaySettings(Context context, String sharedPreferences, boolean settingDefault) {
        String displayHeaderText = Settings.loadTicketDisplayHeaderText(context, sharedPreferences, settingDefault);
        UserSession.getInstance().setDisplayHeaderText(displayHeaderText);

        String displayButtonText = Settings.loadTicketDisplayButtonText(context, sharedPreferences, settingDefault);
        UserSession.getInstance().setDisplayButtonText(displayButtonText);

        String displayFooterText = Settings.loadTicketDisplayFooterText(context, sharedPreferences, settingDefault);
        UserSession.getInstance().setDisplayFooterText(displayFooterText);

        String displayButtonColor = Settings.loadTicketDisplayButtonColor(context, sharedPreferences, settingDefault);
        UserSession.getInstance().setDisplayButtonColor(displayButtonColor);
    }

    /**
     * Loads the nine print settings in the same order that savePreferencesTicketPrintSettings
     * writes them.
     */
    public void loadPreferencesTicketPrintSettings(Context context, String sharedPreferences, boolean settingDefault) {
        String printHeaderText = Settings.loadTicketPrintHeaderText(context, sharedPreferences, settingDefault);
        UserSession.getInstance().setPrintHeaderText(printHeaderText);

        String printCaptionText = Settings.loadTicketPrintCaptionText(context, sharedPreferences, settingDefault);
        UserSession.getInstance().setPrintCaptionText(printCaptionText);

        String printFooterText = Settings.loadTicketPrintFooterText(context, sharedPreferences, settingDefault);
        UserSession.getInstance().setPrintFooterText(printFooterText);

        String printDigitNumber = Settings.loadTicketPrintDigitNumber(context, sharedPreferences, settingDefault);
        UserSession.getInstance().setPrintDigitNumber(printDigitNumber);

        String printUpsideDown = Settings.loadTicketPrintUpsideDownBool(context, sharedPreferences, settingDefault);
        UserSession.getInstance().setPrintUpsideDown(printUpsideDown);

        String printCopyNumber = Settings.loadTicketPrintCopyNumber(context, sharedPreferences, settingDefault);
        UserSession.getInstance().setPrintCopyNumber(printCopyNumber);

        String printDB1 = Settings.loadTicketPrintDrawerBuzzer1(context, sharedPreferences, settingDefault);
        UserSession.getInstance().setPrintDrawerBuzzer1(printDB1);

        String printDB2 = Settings.loadTicketPrintDrawerBuzzer2(context, sharedPreferences, settingDefault);
        UserSession.getInstance().setPrintDrawerBuzzer2(printDB2);

        // The logo setting is kept as a string like the rest; this class does not load or check
        // any image.
        String pri1 = Settings.loadTicketPrintLogoImage1(context, sharedPreferences, settingDefault);
        UserSession.getInstance().setPrintLogoImage1(pri1);
    }

    /**
     * Saves the four groups in the same order that loadPreferencesAll loads them; no value is
     * validated before writing.
     */
    public void savePreferencesAll(Context context, String sharedPreferences) {
        this.savePreferencesPrinterSettings(context, sharedPreferences);
        this.savePreferencesTicketCounterSettings(context, sharedPreferences);
        this.savePreferencesTicketDisplaySettings(context, sharedPreferences);
        this.savePreferencesTicketPrintSettings(context, sharedPreferences);
    }

    public void savePreferencesPrinterSettings(Context context, String sharedPreferences) {
        // Interface type is written first and then passed to the port address and keep-connection
        // saves, matching how the load side reads those two with the same interface type.
        String interfaceTypes = UserSession.getInstance().getInterfaceType();
        Settings.saveInterfaceType(context, sharedPreferences, interfaceTypes);
        Settings.savePortAddress(context, sharedPreferences, interfaceTypes, UserSession.getInstance().getPortAddress());
        Settings.saveKeepConnection(context, sharedPreferences, interfaceTypes, UserSession.getInstance().isKeepConnection());

        String paperWidth_mm = UserSession.getInstance().getPaperWidth_mm();
        Settings.savePaperWidth_mm(context, sharedPreferences, paperWidth_mm);
        String paperWidth_dots = UserSession.getInstance().getPaperWidth_dots();
        Settings.savePaperWidth_dots(context, sharedPreferences, paperWidth_dots);

        String paperType = UserSession.getInstance().getPaperType();
        Settings.savePaperType(context, sharedPreferences, paperType);
        String characterSet = UserSession.getInstance().getCharacterSet();
        Settings.saveCharacterSet(context, sharedPreferences, characterSet);
    }

    /**
     * Writes the counter exactly as held, so a session that was never loaded writes the initial
     * empty string.
     */
    public void savePreferencesTicketCounterSettings(Context context, String sharedPreferences) {
        Settings.saveTicketCounter(context, sharedPreferences, UserSession.getInstance().getTicketCounter());
    }

    /**
     * Values are taken from the shared instance in the order header text, button text, footer
     * text, button color.
     */
    public void savePreferencesTicketDisplaySettings(Context context, String sharedPreferences) {
        String url = UserSession.getInstance().getDisplayHeaderText();
        Settings.saveTicketDisplayHeaderText(context, sharedPreferences, url);

        String n = UserSession.getInstance().getDisplayButtonText();
        Settings.saveTicketDisplayButtonText(context, sharedPreferences, n);

        String fsbr = UserSession.getInstance().getDisplayFooterText();
        Settings.saveTicketDisplayFooterText(context, sharedPreferences, fsbr);

        String dtn = UserSession.getInstance().getDisplayButtonColor();
        Settings.saveTicketDisplayButtonColor(context, sharedPreferences, dtn);
    }

    /**
     * Every print setting is written, including unchanged ones, so saving before any load or
     * setter call stores empty strings.
     */
    public void savePreferencesTicketPrintSettings(Context context, String sharedPreferences) {
        String n = UserSession.getInstance().getPrintHeaderText();
        Settings.saveTicketPrintHeaderText(context, sharedPreferences, n);

        String cn = UserSession.getInstance().getPrintCaptionText();
        Settings.saveTicketPrintCaptionText(context, sharedPreferences, cn);

        String fn = UserSession.getInstance().getPrintFooterText();
        Settings.saveTicketPrintFooterText(context, sharedPreferences, fn);

        String dn = UserSession.getInstance().getPrintDigitNumber();
        Settings.saveTicketPrintDigitNumber(context, sharedPreferences, dn);

        String sbr = UserSession.getInstance().getPrintUpsideDown();
        Settings.saveTicketPrintUpsideDownBool(context, sharedPreferences, sbr);

        String cp = UserSession.getInstance().getPrintCopyNumber();
        Settings.saveTicketPrintCopyNumber(context, sharedPreferences, cp);

        String db1 = UserSession.getInstance().getPrintDrawerBuzzer1();
        Settings.saveTicketPrintDrawerBuzzer1(context, sharedPreferences, db1);

        String db2 = UserSession.getInstance().getPrintDrawerBuzzer2();
        Settings.saveTicketPrintDrawerBuzzer2(context, sharedPreferences, db2);

        String logo1 = UserSession.getInstance().getPrintLogoImage1();
        Settings.saveTicketPrintLogoImage1(context, sharedPreferences, logo1);
    }

    /**
     * Getters return the current field values with no defaults applied; before any load they
     * return empty strings.
     */
    public String getCharacterSet() {
        return characterSet;
    }

    public String getDisplayButtonColor() {
        return displayButtonColor;
    }

    public String getDisplayButtonText() {
        return displayButtonText;
    }

    public String getDisplayFooterText() {
        return displayFooterText;
    }

    public String getDisplayHeaderText() {
        return displayHeaderText;
    }

    public String getInterfaceType() {
        return interfaceType;
    }

    public String getPaperType() {
        return paperType;
    }

    public String getPaperWidth_dots() {
        return paperWidth_dots;
    }

    public String getPaperWidth_mm() {
        return paperWidth_mm;
    }

    public String getPortAddress() {
        return portAddress;
    }

    public String getPrintCaptionText() {
        return printCaptionText;
    }

    public String getPrintCopyNumber() {
        return printCopyNumber;
    }

    public String getPrintDigitNumber() {
        return printDigitNumber;
    }

    public String getPrintDrawerBuzzer1() {
        return printDrawerBuzzer1;
    }

    public String getPrintDrawerBuzzer2() {
        return printDrawerBuzzer2;
    }

    public String getPrintFooterText() {
        return printFooterText;
    }

    public String getPrintHeaderText() {
        return printHeaderText;
    }

    public String getPrintLogoImage1() {
        return printLogoImage1;
    }

    /**
     * Returns the stored string, not a boolean; callers interpret it.
     */
    public String getPrintUpsideDown() {
        return printUpsideDown;
    }

    public String getTicketCounter() {
        return ticketCounter;
    }

    /**
     * False until loadPreferencesPrinterSettings or setKeepConnection sets it.
     */
    public boolean isKeepConnection() {
        return keepConnection;
    }

    /**
     * Setters assign directly with no validation, so null or empty values are accepted and later
     * passed as they are to the save methods.
     */
    public void setCharacterSet(String characterSet) {
        this.characterSet = characterSet;
    }

    public void setDisplayButtonColor(String displayButtonColor) {
        this.displayButtonColor = displayButtonColor;
    }

    public void setDisplayButtonText(String displayButtonText) {
        this.displayButtonText = displayButtonText;
    }

    public void setDisplayFooterText(String displayFooterText) {
        this.displayFooterText = displayFooterText;
    }

    public void setDisplayHeaderText(String displayHeaderText) {
        this.displayHeaderText = displayHeaderText;
    }

    /**
     * Changing the interface type alone does not reload the port address or keep-connection
     * values; the next printer save passes the new type together with the current port address and
     * flag.
     */
    public void setInterfaceType(String interfaceType) {
        this.interfaceType = interfaceType;
    }

    public void setKeepConnection(boolean keepConnection) {
        this.keepConnection = keepConnection;
    }

    public void setPaperType(String paperType) {
        this.paperType = paperType;
    }

    public void setPaperWidth_dots(String paperWidth_dots) {
        this.paperWidth_dots = paperWidth_dots;
    }

    public void setPaperWidth_mm(String paperWidth_mm) {
        this.paperWidth_mm = paperWidth_mm;
    }

    /**
     * The port address is saved together with the current interface type, so the two are written
     * as a pair by savePreferencesPrinterSettings.
     */
    public void setPortAddress(String portAddress) {
        this.portAddress = portAddress;
    }

    public void setPrintCaptionText(String printCaptionText) {
        this.printCaptionText = printCaptionText;
    }

    public void setPrintCopyNumber(String printCopyNumber) {
        this.printCopyNumber = printCopyNumber;
    }

    public void setPrintDigitNumber(String printDigitNumber) {
        this.printDigitNumber = printDigitNumber;
    }

    public void setPrintDrawerBuzzer1(String printDrawerBuzzer1) {
        this.printDrawerBuzzer1 = printDrawerBuzzer1;
    }

    public void setPrintDrawerBuzzer2(String printDrawerBuzzer2) {
        this.printDrawerBuzzer2 = printDrawerBuzzer2;
    }

    public void setPrintFooterText(String printFooterText) {
        this.printFooterText = printFooterText;
    }

    public void setPrintHeaderText(String printHeaderText) {
        this.printHeaderText = printHeaderText;
    }

    public void setPrintLogoImage1(String printLogoImage1) {
        this.printLogoImage1 = printLogoImage1;
    }

    /**
     * Takes the upside-down setting as a string, matching the getter and the Settings save call.
     */
    public void setPrintUpsideDown(String printUpsideDown) {
        this.printUpsideDown = printUpsideDown;
    }

    /**
     * The new counter value reaches storage when savePreferencesTicketCounterSettings or
     * savePreferencesAll runs.
     */
    public void setTicketCounter(String ticketCounter) {
        this.ticketCounter = ticketCounter;
    }
}
