/*
 * Stores and reads per-port printer and ticket settings in one private SharedPreferences file,
 * keyed by a PreferenceKeys constant name joined to a port name. PreferenceKeys pairs each setting
 * with a value type and a default; getPreference turns that default into a string (int entries are
 * Android string resource IDs resolved through the Context) and then lets any stored string
 * override it, while savePreference writes a string under the same key. The typed load and save
 * wrappers each route one constant through those two methods, and the port-address and
 * keep-connection pairs first dispatch on an interface-type string matched against the PORT_
 * constants. Every value is written as a string, numbers and booleans included, and with a null
 * Context saves do nothing while loads return defaults.
 */
package com.norvazo.app.pnumticket;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.charset.StandardCharsets;

//
// Settings Class
//
public class Settings 
{
    /**
     * The anonymous subclass's enclosing class is Settings, so this resolves to "Settings" without
     * hard-coding the name; getPreference uses it as its log tag.
     */
    public final static String simpleClassName = new Object(){}.getClass().getEnclosingClass().getSimpleName();

    //
    // InterfaceType Strings
    //

    public static final String PORT_BLUETOOTH          = "Bluetooth";
    /**
     * Building on PORT_BLUETOOTH gives "Bluetooth (Secure)"; a concatenation of constants is still
     * a compile-time constant, so it can serve as a switch case label below.
     */
    public static final String PORT_BLUETOOTH_SECURE   = PORT_BLUETOOTH + " (Secure)";
    /**
     * The load and save switches treat this and the other two Bluetooth strings the same, so all
     * three share one BluetoothAddress and KeepConnection entry per port.
     */
    public static final String PORT_BLUETOOTH_INSECURE = PORT_BLUETOOTH + " (Insecure)";
    public static final String PORT_USB                = "USB";
    public static final String PORT_WIFI               = "Wi-Fi";

    //
    // PaperType Strings
    //

    public static final String PRE_PAPER_TYPE_THERMAL = "Thermal Roll Paper";
    public static final String PRE_PAPER_TYPE_BLKLBL  = "Black Mark / Label Paper";
    /**
     * Order matters: element 0 is the PaperType default, so reordering the list changes what a
     * fresh install or a reset reports.
     */
    public static final String[] PRE_PAPER_TYPE_LIST = {
            PRE_PAPER_TYPE_THERMAL,
            PRE_PAPER_TYPE_BLKLBL,
    };


    //
    // CharacterSet Strings
    //

    public static final String[] CHARACTER_SET_LIST = {
            "Shift_JIS",
            StandardCharsets.ISO_8859_1.name(),
            "windows-1252",
            "Big5",
            "GB18030",
            "EUC-KR",
            "TIS-620",
            StandardCharsets.UTF_8.name(),
            "Other..."
    };


    //
    // PaperWidth / mm Strings
    //

    public static final String[] PAPER_WIDTH_MM_LIST = {
            "80",
            "58",
    };


    //
    // PaperWidth / dots Strings
    //

    public static final String[] PAPER_WIDTH_DOTS_LIST = {
            "576",
            "384",
    };


    public static final String     PRT01    = "01";
    public static final String     PRT02    = "02";
    public static final String     PRT03    = "03";


    //
    // Preference Keys
    //

    public enum PreferenceKeys
    {
        // Connection
        InterfaceType                (String.class, PORT_WIFI                  ),
        /**
         * An empty default means an address that was never saved reads back as "", not null.
         */
        WiFiAddress                  (String.class, ""                        ),
        BluetoothAddress             (String.class, ""                        ),
        UsbDeviceClass               (String.class, ""                        ),
        /**
         * Kept as the text "true" rather than a boolean; loadKeepConnection compares it
         * case-insensitively.
         */
        KeepConnection               (String.class, "true"                    ),

        // Port
        PaperType                    (String.class, PRE_PAPER_TYPE_LIST[0]    ),
        /**
         * CharacterSet defaults to element 0 of CHARACTER_SET_LIST, so the first entry there is
         * the default.
         */
        CharacterSet                 (String.class, CHARACTER_SET_LIST[0]     ),
        /**
         * The width defaults both take index 0, giving 80 mm here and 576 dots on the next line,
         * so the two defaults describe the same paper.
         */
        PaperWidth_mm                (String.class, PAPER_WIDTH_MM_LIST[0]    ),
        PaperWidth_dots              (String.class, PAPER_WIDTH_DOTS_LIST[0]  ),

        // Ticket Counter
        TicketCounter                (String.class, "1"                       ),

        // Ticket Display
        TicketDisplayHeaderText      (int.class, R.string.settings_ticket_display_header_text     ),
        TicketDisplayButtonText      (int.class, R.string.settings_ticket_display_button_text     ),
        /**
         * Stored as the text "0"; nothing here checks what the string holds.
         */
        TicketDisplayButtonColor     (String.class, "0"                       ),
        TicketDisplayFooterText      (int.class, R.string.settings_ticket_display_footer_text     ),

        // Ticket Print
        TicketPrintHeaderText        (int.class, R.string.settings_ticket_print_header_text       ),
        TicketPrintCaptionText       (int.class, R.string.settings_ticket_print_caption_text      ),
        TicketPrintFooterText        (int.class, R.string.settings_ticket_print_footer_text       ),
        /**
         * Stored as text; no check here limits it to digits, unlike TicketCounter on load.
         */
        TicketPrintDigitNumber       (String.class, "1"                       ),
        /**
         * Boolean.toString yields "false"; because the type is String.class, getPreference copies
         * it through its String branch rather than a boolean one.
         */
        TicketPrintUpsideDownBool    (String.class, Boolean.toString(false)   ),
        TicketPrintCopyNumber        (String.class, "1"                       ),
        /**
         * Defaults to "true" while the second buzzer below defaults to "false".
         */
        TicketPrintDrawerBuzzer1     (String.class, Boolean.toString(true)    ),
        TicketPrintDrawerBuzzer2     (String.class, Boolean.toString(false)   ),
        TicketPrintLogoImage1        (String.class, Boolean.toString(false)   ),
        ;

        /**
         * Decides which branch of getPreference builds the default string; it must agree with the
         * runtime type of defaultValue or the casts there fail.
         */
        public final Class<?> valueType;
        /**
         * Holds either a String or a boxed Integer resource ID, matching valueType.
         */
        public final Object defaultValue;

        PreferenceKeys(Class<?> valueType, Object defaultValue)
        {
            this.valueType = valueType;
            this.defaultValue = defaultValue;
        }
    }


    /**
     * Builds the default string first, then, unless changeToDefaultValue is set, reads the stored
     * value over it. Example: CharacterSet for port name "P1" reads key "CharacterSetP1"; if
     * nothing is saved it returns "Shift_JIS", and with changeToDefaultValue true it returns
     * "Shift_JIS" even when something is saved.
     */
    public static String getPreference(@Nullable Context context, @NotNull String portName, @NotNull PreferenceKeys preferenceKey, boolean changeToDefaultValue)
    {
        // Stays "" if valueType matches none of the branches or an exception interrupts them.
        String result = "";

        try
        {
            Class<?> preferenceValueType = preferenceKey.valueType;
            Object preferenceDefaultValue = preferenceKey.defaultValue;
            // String defaults are used as-is.
            if (preferenceValueType.equals(String.class))
            {
                String preferenceDefaultString = (String) preferenceDefaultValue;
                result = preferenceDefaultString;
            }
            else if (preferenceValueType.equals(int.class))
            {
                // Unboxes the Integer stored in defaultValue.
                int resourceID = (int) preferenceDefaultValue;
                if (context != null)
                {
                    String resourceString = context.getString(resourceID);
                    // An empty resource string falls back to the resource ID written as decimal
                    // digits, so the result is never empty here.
                    if (!TextUtils.isEmpty(resourceString))
                    {
                        result = resourceString;
                    }
                    else
                    {
                        result = Integer.toString(resourceID);
                    }
                }
                else
                {
                    // Without a Context no resource can be read, so the ID digits stand in as
                    // text.
                    result = Integer.toString(resourceID);
                }
            }
            else if (preferenceValueType.equals(boolean.class))
            {
                boolean preferenceDefaultBool = (boolean) preferenceDefaultValue;
                result = Boolean.toString(preferenceDefaultBool);
            }
        }
        catch (NullPointerException e)
        {
            // The exception is logged and swallowed, so the method still returns whatever result
            // held before the failure, "" if it failed before any assignment.
            String errorMessage = e.getMessage() + " - " + e.getCause();
            Log.e(simpleClassName, errorMessage);
        }

        // Skips storage so the caller gets the built default even when a value is saved for this
        // key.
        if (changeToDefaultValue)
        {
            return result;
        }

        if (context != null)
        {
            // The same private file name as savePreference and the deprecated methods; all must
            // match or saves and loads would address different stores.
            SharedPreferences sharedPref = context.getSharedPreferences("CITIZEN_PNumTicket", Context.MODE_PRIVATE);
            // Key is the enum name followed by portName with no separator; a stored value wins,
            // otherwise the default built above is returned.
            result = sharedPref.getString(preferenceKey.name() + portName, result);
        }
        else
        {
            // Replaces the built default with the raw defaultValue text; for int entries that is
            // the resource ID digits, for String entries it is the same text.
            result = String.valueOf(preferenceKey.defaultValue);
        }

        return result;
    }


    /**
     * Writes under the same name+portName key getPreference reads. With a null Context nothing is
     * written and no error is raised.
     */
    public static void savePreference(@Nullable Context context, @NotNull String portName, @NotNull PreferenceKeys preferenceKey, @NotNull String preferenceValue)
    {
        String key = preferenceKey.name() + portName;

        if (context != null)
        {
            SharedPreferences sharedPref = context.getSharedPreferences("CITIZEN_PNumTicket", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(key, preferenceValue);
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so a getPreference right after sees the new value.
            editor.apply();
        }
    }


    /**
     * Takes the setting name as a raw string; since the key is built the same way, passing
     * "CharacterSet" addresses the same entry as PreferenceKeys.CharacterSet. Returns defaultValue
     * unchanged when context is null or the key is absent.
     */
    @Deprecated
    public static String loadPreferences(@Nullable Context context, @NotNull String portName, @NotNull String preferenceName, @NotNull String defaultValue)
    {
        String key = preferenceName + portName;

        String result = defaultValue;

        if (context != null)
        {
            SharedPreferences sharedPref = context.getSharedPreferences("CITIZEN_PNumTicket", Context.MODE_PRIVATE);
            result = sharedPref.getString(key, defaultValue);
        }

        return result;
    }


    /**
     * Raw-name counterpart of savePreference with the same key scheme and the same silent no-op on
     * a null Context.
     */
    @Deprecated
    public static void savePreferences(@Nullable Context context, @NotNull String portName, @NotNull String preferenceName, @NotNull String preferenceValue)
    {
        String key = preferenceName + portName;

        if (context != null)
        {
            SharedPreferences sharedPref = context.getSharedPreferences("CITIZEN_PNumTicket", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(key, preferenceValue);
            editor.apply();
        }
    }


    //
    // Specific "Load" Methods
    //

    @NotNull
    public static String loadBluetoothPort(@Nullable Context context, @NotNull String portName, boolean changeToDefaultValue)
    {
        // Each typed loader passes its one constant to getPreference; default and reset behaviour
        // come entirely from that method.
        return getPreference(context, portName, PreferenceKeys.BluetoothAddress, changeToDefaultValue);
    }


    @NotNull
    public static String loadCharacterSet(@Nullable Context context, @NotNull String portName, boolean changeToDefaultValue)
    {
        return getPreference(context, portName, PreferenceKeys.CharacterSet, changeToDefaultValue);
    }


    @NotNull
    public static String loadInterfaceType(@Nullable Context context, @NotNull String portName, boolean changeToDefaultValue)
    {
        return getPreference(context, portName, PreferenceKeys.InterfaceType, changeToDefaultValue);
    }


    /**
     * Only the three Bluetooth interface strings read the stored flag; any other interface type
     * returns false whatever is saved. A null interfaceType throws NullPointerException, as a
     * switch on a null String does.
     */
    public static boolean loadKeepConnection(@Nullable Context context, @NotNull String portName, @NotNull String interfaceType, boolean changeToDefaultValue)
    {
        boolean result = false;

        switch (interfaceType)
        {
            case PORT_BLUETOOTH:
            case PORT_BLUETOOTH_SECURE:
            case PORT_BLUETOOTH_INSECURE:
            {
                String value = getPreference(context, portName, PreferenceKeys.KeepConnection, changeToDefaultValue);
                // Any text other than "true" in any letter case, including "" or "yes", counts as
                // false.
                result = value.equalsIgnoreCase("TRUE");
                break;
            }
        }

        return result;
    }


    @NotNull
    public static String loadPaperType(@Nullable Context context, @NotNull String portName, boolean changeToDefaultValue)
    {
        return getPreference(context, portName, PreferenceKeys.PaperType, changeToDefaultValue);
    }


    @NotNull
    public static String loadPaperWidth_dots(@Nullable Context context, @NotNull String portName, boolean changeToDefaultValue)
    {
        return getPreference(context, portName, PreferenceKeys.PaperWidth_dots, changeToDefaultValue);
    }


    @NotNull
    public static String loadPaperWidth_mm(@Nullable Context context, @NotNull String portName, boolean changeToDefaultValue)
    {
        return getPreference(context, portName, PreferenceKeys.PaperWidth_mm, changeToDefaultValue);
    }


    /**
     * Returns the address kept for the given interface; each kind has its own key, so saving a
     * Wi-Fi address leaves the Bluetooth and USB ones intact. An interface string matching no case
     * returns "".
     */
    @NotNull
    public static String loadPortAddress(@Nullable Context context, @NotNull String portName, @NotNull String interfaceType, boolean changeToDefaultValue)
    {
        String result = "";

        switch (interfaceType)
        {
            case PORT_BLUETOOTH:
            case PORT_BLUETOOTH_SECURE:
            case PORT_BLUETOOTH_INSECURE:
            {
                // All three Bluetooth variants share the BluetoothAddress entry.
                result = loadBluetoothPort(context, portName, changeToDefaultValue);
                break;
            }

            case PORT_USB:
            {
                result = loadUsbPort(context, portName, changeToDefaultValue);
                break;
            }

            case PORT_WIFI:
            {
                result = loadWiFiPort(context, portName, changeToDefaultValue);
                break;
            }
        }

        return result;
    }


    @NotNull
    public static String loadTicketCounter(@Nullable Context context, @NotNull String portName, boolean changeToDefaultValue)
    {
        // The stored text is checked but returned unchanged when valid, so "007" comes back as
        // "007", not "7".
        String result = getPreference(context, portName, PreferenceKeys.TicketCounter, changeToDefaultValue);

        // Check result for "Number" Type
        try
        {
            // Parses only to validate; values outside the int range such as "99999999999", blanks,
            // and text with spaces all throw and fall back.
            Integer.parseInt(result);
        }
        catch (NumberFormatException e)
        {
            // Falls back to "1" from the enum, not to the resource or stored value.
            result = String.valueOf(PreferenceKeys.TicketCounter.defaultValue);
        }

        return result;
    }


    @NotNull
    public static String loadTicketDisplayButtonColor(@Nullable Context context, @NotNull String portName, boolean changeToDefaultValue)
    {
        return getPreference(context, portName, PreferenceKeys.TicketDisplayButtonColor, changeToDefaultValue);
    }


    @NotNull
    public static String loadTicketDisplayButtonText(@Nullable Context context, @NotNull String portName, boolean changeToDefaultValue)
    {
        return getPreference(context, portName, PreferenceKeys.TicketDisplayButtonText, changeToDefaultValue);
    }


    @NotNull
    public static String loadTicketDisplayFooterText(@Nullable Context context, @NotNull String portName, boolean changeToDefaultValue)
    {
        return getPreference(context, portName, PreferenceKeys.TicketDisplayFooterText, changeToDefaultValue);
    }


    @NotNull
    public static String loadTicketDisplayHeaderText(@Nullable Context context, @NotNull String portName, boolean changeToDefaultValue)
    {
        // Text entries like this one fall back to their string resource, so an unsaved header
        // shows the resource text for the current resources.
        return getPreference(context, portName, PreferenceKeys.TicketDisplayHeaderText, changeToDefaultValue);
    }


    @NotNull
    public static String loadTicketPrintCaptionText(@Nullable Context context, @NotNull String portName, boolean changeToDefaultValue)
    {
        return getPreference(context, portName, PreferenceKeys.TicketPrintCaptionText, changeToDefaultValue);
    }


    @NotNull
    public static String loadTicketPrintCopyNumber(@Nullable Context context, @NotNull String portName, boolean changeToDefaultValue)
    {
        return getPreference(context, portName, PreferenceKeys.TicketPrintCopyNumber, changeToDefaultValue);
    }


    @NotNull
    public static String loadTicketPrintDigitNumber(@Nullable Context context, @NotNull String portName, boolean changeToDefaultValue)
    {
        return getPreference(context, portName, PreferenceKeys.TicketPrintDigitNumber, changeToDefaultValue);
    }


    @NotNull
    public static String loadTicketPrintDrawerBuzzer1(@Nullable Context context, @NotNull String portName, boolean changeToDefaultValue)
    {
        // Returns "true" or "false" as text; callers must parse it themselves.
        return getPreference(context, portName, PreferenceKeys.TicketPrintDrawerBuzzer1, changeToDefaultValue);
    }


    @NotNull
    public static String loadTicketPrintDrawerBuzzer2(@Nullable Context context, @NotNull String portName, boolean changeToDefaultValue)
    {
        return getPreference(context, portName, PreferenceKeys.TicketPrintDrawerBuzzer2, changeToDefaultValue);
    }


    @NotNull
    public static String loadTicketPrintFooterText(@Nullable Context context, @NotNull String portName, boolean changeToDefaultValue)
    {
        return getPreference(context, portName, PreferenceKeys.TicketPrintFooterText, changeToDefaultValue);
    }


    @NotNull
    public static String loadTicketPrintHeaderText(@Nullable Context context, @NotNull String portName, boolean changeToDefaultValue)
    {
        return getPreference(context, portName, PreferenceKeys.TicketPrintHeaderText, changeToDefaultValue);
    }


    @NotNull
    public static String loadTicketPrintLogoImage1(@Nullable Context context, @NotNull String portName, boolean changeToDefaultValue)
    {
        return getPreference(context, portName, PreferenceKeys.TicketPrintLogoImage1, changeToDefaultValue);
    }


    @NotNull
    public static String loadTicketPrintUpsideDownBool(@Nullable Context context, @NotNull String portName, boolean changeToDefaultValue)
    {
        return getPreference(context, portName, PreferenceKeys.TicketPrintUpsideDownBool, changeToDefaultValue);
    }


    @NotNull
    public static String loadUsbPort(@Nullable Context context, @NotNull String portName, boolean changeToDefaultValue)
    {
        // USB uses the UsbDeviceClass key, which is what loadPortAddress reads for "USB".
        return getPreference(context, portName, PreferenceKeys.UsbDeviceClass, changeToDefaultValue);
    }


    @NotNull
    public static String loadWiFiPort(@Nullable Context context, @NotNull String portName, boolean changeToDefaultValue)
    {
        // Wi-Fi addresses live under WiFiAddress, the same key saveWiFiPort writes.
        return getPreference(context, portName, PreferenceKeys.WiFiAddress, changeToDefaultValue);
    }


    //
    // Specific "Save" Methods
    //

    public static void saveBluetoothPort(@Nullable Context context, @NotNull String portName, @NotNull String port)
    {
        savePreference(context, portName, PreferenceKeys.BluetoothAddress, port);
    }


    public static void saveCharacterSet(@Nullable Context context, @NotNull String portName, @NotNull String characterSet)
    {
        savePreference(context, portName, PreferenceKeys.CharacterSet, characterSet);
    }


    public static void saveInterfaceType(@Nullable Context context, @NotNull String portName, @NotNull String interfaceType)
    {
        savePreference(context, portName, PreferenceKeys.InterfaceType, interfaceType);
    }


    /**
     * For non-Bluetooth interfaces nothing is written, matching loadKeepConnection, which ignores
     * the flag for them.
     */
    public static void saveKeepConnection(@Nullable Context context, @NotNull String portName, @NotNull String interfaceType, boolean keepConnection)
    {
        switch (interfaceType)
        {
            case PORT_BLUETOOTH:
            case PORT_BLUETOOTH_SECURE:
            case PORT_BLUETOOTH_INSECURE:
            {
                // Stored as "true" or "false", which loadKeepConnection compares
                // case-insensitively.
                String stringBool = Boolean.toString(keepConnection);
                savePreference(context, portName, PreferenceKeys.KeepConnection, stringBool);
                break;
            }
        }
    }


    public static void savePaperType(@Nullable Context context, @NotNull String portName, @NotNull String paperType)
    {
        savePreference(context, portName, PreferenceKeys.PaperType, paperType);
    }


    public static void savePaperWidth_dots(@Nullable Context context, @NotNull String portName, @NotNull String paperWidth_dots)
    {
        savePreference(context, portName, PreferenceKeys.PaperWidth_dots, paperWidth_dots);
    }


    public static void savePaperWidth_mm(@Nullable Context context, @NotNull String portName, @NotNull String paperWidth_mm)
    {
        savePreference(context, portName, PreferenceKeys.PaperWidth_mm, paperWidth_mm);
    }


    /**
     * The interface string selects which address key is written; a string matching none of the
     * PORT_ constants writes nothing.
     */
    public static void savePortAddress(@Nullable Context context, @NotNull String portName, @NotNull String interfaceType, @NotNull String address)
    {
        switch (interfaceType)
        {
            case PORT_BLUETOOTH:
            case PORT_BLUETOOTH_SECURE:
            case PORT_BLUETOOTH_INSECURE:
            {
                saveBluetoothPort(context, portName, address);
                break;
            }

            case PORT_USB:
            {
                saveUsbPort(context, portName, address);
                break;
            }

            case PORT_WIFI:
            {
                saveWiFiPort(context, portName, address);
                break;
            }
        }
    }


    /**
     * No number check happens here; loadTicketCounter replaces unparseable text with "1" when it
     * is read back.
     */
    public static void saveTicketCounter(@Nullable Context context, @NotNull String portName, @NotNull String prt01)
    {
        savePreference(context, portName, PreferenceKeys.TicketCounter, prt01);
    }


    public static void saveTicketDisplayButtonColor(@Nullable Context context, @NotNull String portName, @NotNull String ticketDisplayButtonColor)
    {
        savePreference(context, portName, PreferenceKeys.TicketDisplayButtonColor, ticketDisplayButtonColor);
    }


    public static void saveTicketDisplayButtonText(@Nullable Context context, @NotNull String portName, @NotNull String ticketDisplayButtonText)
    {
        savePreference(context, portName, PreferenceKeys.TicketDisplayButtonText, ticketDisplayButtonText);
    }


    public static void saveTicketDisplayFooterText(@Nullable Context context, @NotNull String portName, @NotNull String ticketDisplayFooterText)
    {
        savePreference(context, portName, PreferenceKeys.TicketDisplayFooterText, ticketDisplayFooterText);
    }


    public static void saveTicketDisplayHeaderText(@Nullable Context context, @NotNull String portName, @NotNull String ticketDisplayHeaderText)
    {
        savePreference(context, portName, PreferenceKeys.TicketDisplayHeaderText, ticketDisplayHeaderText);
    }


    public static void saveTicketPrintCaptionText(@Nullable Context context, @NotNull String portName, @NotNull String ticketPrintCaptionText)
    {
        savePreference(context, portName, PreferenceKeys.TicketPrintCaptionText, ticketPrintCaptionText);
    }


    public static void saveTicketPrintCopyNumber(@Nullable Context context, @NotNull String portName, @NotNull String ticketPrintCopyNumber)
    {
        savePreference(context, portName, PreferenceKeys.TicketPrintCopyNumber, ticketPrintCopyNumber);
    }


    public static void saveTicketPrintDigitNumber(@Nullable Context context, @NotNull String portName, @NotNull String ticketPrintDigitNumber)
    {
        savePreference(context, portName, PreferenceKeys.TicketPrintDigitNumber, ticketPrintDigitNumber);
    }


    public static void saveTicketPrintDrawerBuzzer1(@Nullable Context context, @NotNull String portName, @NotNull String ticketPrintDrawerBuzzer1)
    {
        savePreference(context, portName, PreferenceKeys.TicketPrintDrawerBuzzer1, ticketPrintDrawerBuzzer1);
    }


    public static void saveTicketPrintDrawerBuzzer2(@Nullable Context context, @NotNull String portName, @NotNull String ticketPrintDrawerBuzzer2)
    {
        savePreference(context, portName, PreferenceKeys.TicketPrintDrawerBuzzer2, ticketPrintDrawerBuzzer2);
    }


    public static void saveTicketPrintFooterText(@Nullable Context context, @NotNull String portName, @NotNull String ticketPrintFooterText)
    {
        savePreference(context, portName, PreferenceKeys.TicketPrintFooterText, ticketPrintFooterText);
    }


    public static void saveTicketPrintHeaderText(@Nullable Context context, @NotNull String portName, @NotNull String ticketPrintHeaderText)
    {
        savePreference(context, portName, PreferenceKeys.TicketPrintHeaderText, ticketPrintHeaderText);
    }


    public static void saveTicketPrintLogoImage1(@Nullable Context context, @NotNull String portName, @NotNull String ticketPrintLogoImage1)
    {
        savePreference(context, portName, PreferenceKeys.TicketPrintLogoImage1, ticketPrintLogoImage1);
    }


    public static void saveTicketPrintUpsideDownBool(@Nullable Context context, @NotNull String portName, @NotNull String ticketPrintUpsideDownBool)
    {
        // Saved verbatim; nothing limits the text to "true" or "false".
        savePreference(context, portName, PreferenceKeys.TicketPrintUpsideDownBool, ticketPrintUpsideDownBool);
    }


    public static void saveUsbPort(@Nullable Context context, @NotNull String portName, @NotNull String port)
    {
        // Writes the UsbDeviceClass key that loadUsbPort reads.
        savePreference(context, portName, PreferenceKeys.UsbDeviceClass, port);
    }


    public static void saveWiFiPort(@Nullable Context context, @NotNull String portName, @NotNull String port)
    {
        // Writes the WiFiAddress key that loadWiFiPort and loadPortAddress read for "Wi-Fi".
        savePreference(context, portName, PreferenceKeys.WiFiAddress, port);
    }


}
