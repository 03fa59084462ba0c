package com.norvazo.app.assist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Insets;
import android.graphics.Rect;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import input.InputField;

/**
 * Static helpers for views, windows, dates, numbers, files, network addresses, resources and
 * receivers. The only mutable state is lastCheckTime, which every caller of withinMaskedTime
 * shares.
 */
public class Utils {
    /**
     * Takes the name from the enclosing class of an anonymous instance, giving "Utils" without a
     * string literal.
     */
    public static final String TAG = Objects.requireNonNull(new Object() { }.getClass().getEnclosingClass()).getSimpleName();

    /**
     * Show SoftKeyboard
     * @param view view
     */
    public static void showKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 is a plain request. The result of showSoftInput is dropped, so callers cannot
        // tell whether the keyboard appeared.
        inputMethodManager.showSoftInput(view, 0);
    }

    /**
     * Hide SoftKeyboard
     * @param view view
     * @return bool, true : Success
     */
    public static boolean hideKeyboard(View view) {
        Context context = view.getContext();
        if (context == null) {
            return false;
        }

        boolean ret = false;
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // False when the view has no window token, as before attach or after detach, or when there
        // was nothing to hide.
        ret = inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        return ret;
    }

    /**
     * Get SoftKeyboard visibility
     * @param view View
     * @return bool , true : Show
     */
    public static boolean isKeyboardShowing(View view) {
        boolean ret = false;
        Context context = view.getContext();
        if (context == null) {
            return ret;
        }

        final View activityRootView = view.getRootView();
        if (activityRootView == null) {
            return ret;
        }

        Rect r = new Rect();
        activityRootView.getWindowVisibleDisplayFrame(r);

        // Pixels below the visible frame, taken as the keyboard plus any bottom bar.
        float heightDiff = context.getResources().getDisplayMetrics().heightPixels - r.bottom;

        // The threshold is 100 dp, so it scales with density: at density 2.625 the gap must exceed
        // 262.5 px. Smaller gaps, such as a navigation bar alone, count as not showing.
        if (Math.abs(heightDiff) > (100 * context.getResources().getDisplayMetrics().density)) {
            ret = true;
        }
        return ret;
    }

    /**
     * windows height [px]
     * @param window Window
     * @param ratio  ratio 0 - 100
     */
    public static void setWindowHeight(Window window, int ratio) {
        if (window == null) {
            return;
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = window.getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);

        int height = displayMetrics.heightPixels;

        WindowManager.LayoutParams params;
        params = window.getAttributes();
        // Multiplying before dividing keeps integer precision. 1920 px at 45 gives 864, where 45 /
        // 100 first would give 0. A ratio above 100 makes the window taller than the display.
        params.height = height * ratio / 100;

        window.setAttributes(params);
    }

    /**
     * windows width [px]
     * @param window Window
     * @param ratio  ratio 0 - 100
     */
    public static void setWindowWidth(Window window, int ratio) {
        if (window == null) {
            return;
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = window.getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);

        int width = displayMetrics.widthPixels;

        WindowManager.LayoutParams params;
        params = window.getAttributes();
        // Same integer rule as the height: 1080 px at 80 gives 864.
        params.width = width * ratio / 100;

        window.setAttributes(params);
    }

   /**
     * Hide the status bar and the navigation bar.
     * @param window The Root window
     */
    public static void hideSystemUI(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // This is null until the decor view is attached, and then nothing is hidden.
            WindowInsetsController insetsController = window.getDecorView().getWindowInsetsController();
            if (insetsController == null) return;

            insetsController.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
            insetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_DEFAULT);
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            // IMMERSIVE_STICKY lets a swipe show the bars briefly without clearing these flags.
            // The LAYOUT flags keep content laid out as if the bars were hidden, so it does not
            // shift when they appear.
            int flag = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;

            window.getDecorView().setSystemUiVisibility(flag);
        }
    }

    /**
     * @param window The Root window
     * @param barHide true: Also make the window not focusable.
     */
    public static void hideSystemUI(Window window, boolean barHide) {
        if (barHide) {
            // A window that is not focusable also takes no key input and cannot raise the keyboard
            // for its views. Nothing here ever clears the flag.
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        hideSystemUI(window);
    }

    /**
     * Hide navigation bar
     * @param activity Activity
     */
    @SuppressWarnings("deprecation")
    public static void hideNavigationBar(Activity activity) {
        // On Q and above this method does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            int flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            activity.getWindow().getDecorView().setSystemUiVisibility(flags);
        }
    }

    /**
     * Show navigation bar
     * @param activity Activity
     */
    @SuppressWarnings("deprecation")
    public static void showSystemUI(Activity activity) {
        // Runs only below Q. LAYOUT_STABLE without the HIDE flags lets both bars show while
        // content stays laid out full screen.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            activity.getWindow().getDecorView().setSystemUiVisibility(flags);
        }
    }

    /**
     * whether the device is in night mode or not
     * @param activity Activity
     * @return True : Dark mode
     */
    public static boolean isNightMode(Activity activity) {
        // uiMode also carries the device type in other bits, so the night bits are masked before
        // comparing.
        return (activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Get the current date and time formatted for the locale
     * @param locale Locale(ex:Locale.US) null : default
     * @return Format string (ex:07/01/2019 12:00 Mon)
     */
    public static String getLocalizedDateTime(Locale locale) {

        if (null == locale) {
            locale = Locale.getDefault();
        }

        Calendar cal = Calendar.getInstance();
        // This is a skeleton, not a pattern. getBestDateTimePattern picks the field order and
        // separators for the locale while keeping the same set of fields.
        String android_best_pattern = "yyyyMMMddEEE HH:mm";

        String pattern = DateFormat.getBestDateTimePattern(locale, android_best_pattern);
        return new SimpleDateFormat(pattern, locale).format(cal.getTime());
    }

    /**
     * Convert a Date into a String based on the specified format
     * e.g.[yyyy/MM/dd EEEEE a HH:mm:ss]
     * @param date Date
     * @param format The date format to use
     * @return A string representing the date, or null if an error occurred.
     */
    public static String dateToString(Date date, String format) {
        String result = null;
        try {
            // Fixed to Locale.US so month names, day names and digits do not follow the device
            // language. A bad pattern or a null date throws here and yields null.
            SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.US);
            result = formatter.format(date);
        } catch (Exception e) {
            String message = e.getMessage() + " - " + e.getCause();
            Log.e(TAG, message);
        }
        return result;
    }

    /**
     * Convert a Calendar into a String based on the specified format
     * e.g.[yyyy/MM/dd EEEEE a HH:mm:ss]
     * @param calendar Calendar
     * @param format The date format to use
     * @return A string representing the date, or null if an error occurred.
     */
    public static String calendarToString(Calendar calendar, String format) {
        return Utils.dateToString(calendar.getTime(), format);
    }

    /**
     * Convert a String into a Date based on the specified format
     * e.g.[yyyy/MM/dd EEEEE a HH:mm:ss]
     * @param string   A string representing the date
     * @param format   The date format to use
     * @return Date, or null if an error occurred.
     */
    public static Date stringToDate(String string, String format) {
        Date result = null;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.US);
            // Parsing starts at the first character and ignores any trailing text. The formatter
            // is lenient, so out-of-range fields roll over: month 13 of 2019 becomes January 2020.
            // Text that does not match the pattern is logged and gives null.
            result = formatter.parse(string);
        } catch (Exception e) {
            String message = e.getMessage() + " - " + e.getCause();
            Log.e(TAG, message);
        }
        return result;
    }

    /**
     * Convert a String into a Calendar based on the specified format
     * e.g.[yyyy/MM/dd EEEEE a HH:mm:ss]
     * @param string   A string representing the date
     * @param format   The date format to use
     * @return Calendar, or null if an error occurred.
     */
    public static Calendar stringToCalendar(String string, String format) {
        Calendar result = null;
        Date date = Utils.stringToDate(string, format);

        if (date != null) {
            // The returned calendar has the default time zone and locale. Only its time comes from
            // the parsed date.
            result = Calendar.getInstance();
            result.setTime(date);
        }
        return result;
    }

    /**
     * Convert milliseconds to String in the specified format
     * e.g.[yyyy/MM/dd]
     * @param millisecond millisecond value.
     * @param format      The date format to use
     * @return A string representing the date, or null if an error occurred.
     */
    public static String millisecondToString(long millisecond, String format) {
        Calendar calendar = Calendar.getInstance();
        // The value is an offset from the epoch, rendered in the device's default time zone.
        calendar.setTimeInMillis(millisecond);

        return Utils.calendarToString(calendar, format);
    }

    /**
     * Parse a String into a double
     * @param string   A string representing the currency value
     * @param locale   Locale.US, Locale.JAPAN etc.
     * @return Currency
     * @throws ParseException Invalid string (e.g) Alphabet character etc.
     */
    public static double getCurrencyValue(String string, Locale locale) throws ParseException {
        // The currency instance expects the locale's currency symbol. With Locale.US, "$1,234.50"
        // gives 1234.5, while "1234" without "$" throws ParseException.
        NumberFormat format = NumberFormat.getCurrencyInstance(locale);
        Number number = format.parse(string);

        if(number == null) {
            throw new NumberFormatException();
        }

        return number.doubleValue();
    }

    /**
     * Format the number as a monetary value
     * @param value num
     * @param locale Locale.US, Locale.JAPAN Japan,US etc.
     * @return Currency
     */
    public static String getCurrencyFormat(double value, Locale locale) {
        NumberFormat numberFormat = NumberFormat.getCurrencyInstance(locale);
        // Rounds to the currency's fraction digits: 1234.567 in Locale.US gives "$1,234.57".
        return numberFormat.format(value);
    }

    /**
     * Format the number with the default locale
     * @param value num
     * @return The formatted number
     */
    public static String getNumberFormat(double value) {
        NumberFormat numberFormat = NumberFormat.getNumberInstance();
        // Uses the default locale and at most three fraction digits: 1234.5678 gives "1,234.568"
        // in an English locale.
        return numberFormat.format(value);
    }

    /**
     * Convert String to Double and thin it out as a number
     * @param value String, null or empty is treated as 0
     * @return The value converted to a String
     */
    public static String getNumberFormat(String value) {
        // Null and "" become 0, giving "0". Any other non-numeric text, including a string of
        // spaces, throws NumberFormatException.
        return getNumberFormat((value == null ||  value.equals("")) ? 0 : Double.parseDouble(value));
    }

    /**
     * Remove the extension from the file name of the specified path.
     * @param path Full path
     * @return file name without extension
     */
    public static String getFileNameWithoutExtension(String path) {
        String filename = new File(path).getName();        // ex) example.txt
        // Only the last dot splits: "/a/archive.tar.gz" gives "archive.tar", and ".hidden" gives
        // "".
        int pos = filename.lastIndexOf('.');
        if (pos < 0) {
            return filename;
        }
        return filename.substring(0, pos);
    }

    /**
     * Get the root directory from the first segments of the app's download directory.
     * @return root directory
     */
    public static String getRootPath(Context context) {
        // Splitting on the separator yields an empty first segment for the leading "/".
        String[] paths = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath().split(File.separator);
        StringBuilder path = new StringBuilder();
        int count = 0;
        for (String split : paths) {
            // Four segments are taken, counting the empty first one, so
            // "/storage/emulated/0/Android/data/..." gives "/storage/emulated/0". Empty segments
            // are skipped but still counted.
            if (count > 3) {
                break;
            }

            if (!TextUtils.isEmpty(split)) {
                path.append(File.separator).append(split);
            }
            count++;
        }
        return path.toString();
    }

    /**
     * Create directory if not create
     * @param path Specified directory
     * @return true if the directory exists or was created
     */
    public static boolean makeDirectory(String path) {

        if (path == null) {
            return false;
        }

        boolean result = false;
        try {
            File dir = new File(path);

            // mkdirs returns false for a directory that already exists, so that case is checked
            // first. A plain file at the path gives false.
            if (dir.isDirectory()) {
                result = true;
            } else if (dir.mkdirs()) {
                result = true;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            result = false;
        }
        return result;
    }

    /**
     * Get the download directory under the root path.
     * @param context Context
     * @return download directory path
     */
    public static String getDownloadPath(Context context) {

        // With the root above, this gives for example "/storage/emulated/0/Download".
        return getRootPath(context) + File.separator + Environment.DIRECTORY_DOWNLOADS;
    }

    public static void dump(String path, int[] data) {
    }

    public static void dump(String path, byte[] data) {
    }

    /**
     * Get a list of local IP4 addresses
     * @return String array of ip addresses
     */
    public static String[] getLocalIPv4Address() {
        List<String> ip;
        ip = new ArrayList<String>();
        try {
            // An address is kept when it is not loopback and its string form parses as IPv4. A
            // SocketException stops the walk and returns whatever was collected. With no match the
            // array is empty, never null.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                Enumeration<InetAddress> enumIpAddr = en.nextElement().getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && isValidIPv4Address(inetAddress.getHostAddress())) {
                        ip.add(inetAddress.getHostAddress());
                    }
                }
            }
        } catch (SocketException e) {
            String msg = e.getMessage() + " - " + e.getCause();
            Log.e("getLocalIpv4Address", msg);
        }
        return ip.toArray(new String[0]);
    }

    /**
     * Get a list of local IP6 addresses
     * @return String array of ip addresses
     */
    public static String[] getLocalIPv6Address() {
        List<String> ip;
        ip = new ArrayList<String>();
        try {
            // Same walk as the IPv4 variant, keeping non-loopback IPv6 addresses.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                Enumeration<InetAddress> enumIpAddr = en.nextElement().getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && isValidIPv6Address(inetAddress.getHostAddress())) {
                        ip.add(inetAddress.getHostAddress());
                    }
                }
            }
        } catch (SocketException e) {
            String msg = e.getMessage() + " - " + e.getCause();
            Log.e("getLocalIpv6Address", msg);
        }
        return ip.toArray(new String[0]);
    }

    /**
     * Get the ip address list for the network interface
     * @param net_if  NetworkInterface Class
     * @return String array of ip address
     */
    public static String[] getLocalIPv4Address(NetworkInterface net_if) {
        List<String> array = new ArrayList<String>();

        try {
            // Unlike the device-wide variants, this catches any exception and returns the partial
            // list.
            for (Enumeration<InetAddress> en = net_if.getInetAddresses(); en.hasMoreElements(); ) {
                InetAddress inetAddress = en.nextElement();
                if (!inetAddress.isLoopbackAddress() && isValidIPv4Address(inetAddress.getHostAddress())) {
                    array.add(inetAddress.getHostAddress());
                }
            }
        } catch (Exception e) {
            String msg = e.getMessage() + " - " + e.getCause();
            Log.e("getLocalIpv4Address", msg);
        }

        return array.toArray(new String[0]);
    }

    /**
     * Classifies the string by parsing it. The literal addresses passed above need no name lookup,
     * but a host name passed here may be resolved over the network. Any failure gives false.
     */
    public static boolean isValidIPv4Address(String ip) {
        boolean ret = false;
        try {
            InetAddress address;
            address = InetAddress.getByName(ip);
            if (address instanceof Inet4Address) {
                ret = true;
            }
        } catch (Exception ignored) {

        }
        return ret;
    }

    /**
     * Same as the IPv4 check, but true only for an Inet6Address.
     */
    public static boolean isValidIPv6Address(String ip) {
        boolean ret = false;
        try {
            InetAddress address;
            address = InetAddress.getByName(ip);
            if (address instanceof Inet6Address) {
                ret = true;
            }
        } catch (Exception ignored) {

        }
        return ret;
    }

    /**
     * Get the resource image.
     * @param context Context
     * @param id Resource id
     * @return Bitmap
     */
    public static Bitmap getResourceBitmap(Context context, int id) {
        // Returns null when the resource cannot be decoded as an image.
        return BitmapFactory.decodeResource(context.getResources(), id);
    }

    /**
     * Get the resource file by specifying a resource identifier.
     * @param context  Context
     * @param resource_id Resource identifier.
     * @return Resource data, or null if an error occurred
     */
    public static byte[] getResourceBytes(Context context, int resource_id) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // A missing id throws Resources.NotFoundException. That is not an IOException, so it
            // reaches the caller.
            InputStream in = context.getResources().openRawResource(resource_id);
            BufferedOutputStream bos = new BufferedOutputStream(out);

            try {
                int b;
                // Reads one byte at a time, and the buffered stream batches the writes.
                while ((b = in.read()) != -1) {
                    bos.write(b);
                }
            } finally {
                bos.flush();
                // Closing the buffered stream also closes out. That has no effect on a
                // ByteArrayOutputStream, so toByteArray still works below.
                bos.close();
                in.close();
            }
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            return null;
        }
        return out.toByteArray();
    }

    /**
     * Read the text resource file by specifying the resource identifier
     * @param context  Context
     * @param resource_id Resource identifier.
     * @return text data, or null if an error occurred
     */
    public static String getResourceString(Context context, int resource_id) {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;

        try {
            InputStream in = context.getResources().openRawResource(resource_id);
            // Decodes with the platform default charset.
            reader = new BufferedReader(new InputStreamReader(in));

            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops the line terminator, so "\n" is added back after every line, the
                // last one included. "\r\n" becomes "\n".
                sb.append(line);
                sb.append("\n");
            }
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            return null;
        } finally {
            try {
                if (reader != null)
                    reader.close();
            } catch (IOException e) {
                Log.e(TAG, e.toString());
                // A failed close gives null even when all the text was read, since this return
                // replaces the one below.
                return null;
            }
        }
        return sb.toString();
    }

    /**
     * Get the index of a string in the specified string array resource.
     * @param context  Context
     * @param resource_id resource id
     * @param str search string
     * @return  index on success,  -1 failed.
     */
    @SuppressLint("ResourceType")
    public static int getResourcesStringArrayIndex(Context context, int resource_id, String str) {
        int ret = -1;

        // Ids of zero or below are treated as no resource.
        if (resource_id <= 0 || str == null) {
            return ret;
        }

        try {
            Resources resources = context.getResources();
            String[] array = resources.getStringArray(resource_id);
            for (int i = 0; i < array.length; i++) {
                // The match is exact and case-sensitive. When values repeat, the first index wins.
                if (str.equals(array[i])) {
                    ret = i;
                    break;
                }
            }
        } catch (Resources.NotFoundException e) {
            String msg = e.getMessage() + " - " + e.getCause();
            Log.e("getResourcesStringArray", msg);
        }
        return ret;
    }

    /**
     * Get a string of the specified string array resource.
     * @param context  Context
     * @param resource_id resource id
     * @param index search index
     * @return the string, or null if one cannot be found
     */
    @SuppressLint("ResourceType")
    public static String getResourcesStringArrayString(Context context, int resource_id, int index) {
        String ret = null;

        if (resource_id <= 0 || index < 0) {
            return ret;
        }
        try {
            Resources resources = context.getResources();
            String[] array = resources.getStringArray(resource_id);
            // An index past the end gives null rather than an exception.
            if (index >= array.length) {
                return ret;
            }
            ret = array[index];
        } catch (Resources.NotFoundException e) {
            String msg = e.getMessage() + " - " + e.getCause();
            Log.e("getResourcesStringArray", msg);
        }
        return ret;
    }

    /**
     * Get resource
     * @param context  Context
     * @param resource_id resource id
     * @return a rawResource base64, or null if one cannot be found
     */
    public static String getRawResourceBase64(Context context, int resource_id) {
        byte[] raw = getResourceBytes(context, resource_id);
        if (raw ==null) {
            return null;
        }

        // NO_WRAP keeps the whole encoding on one line with no line breaks.
        String base64 =  Base64.encodeToString(raw, Base64.NO_WRAP);
        base64.length();    //debug point
        return base64;
    }

    /**
     * Get the full URI
     * @param context  Context
     * @param resource_id resource id
     * @return a resourceUri
     * e.g. "android.resource://com.example.app/2131034166"
     */
    public static Uri getResourceUri(Context context, int resource_id) {
        // Uses the numeric id, so the URI points at whatever resource that id names in the
        // installed build.
        String str = ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resource_id;
        return Uri.parse(str);
    }

    public static class AlphanumericSymbolFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // The ranges cover every printable ASCII character, from space through "~". If any
            // character falls outside, the whole inserted text is dropped. An empty source, as in
            // a deletion, fails "+" and is replaced by "", so the deletion still happens.
            boolean ret = source.toString().matches("^[a-zA-Z0-9 -/:-@\\[-`{-~]+$");
            return ret ? source: "";
        }
    }

    /**
     * Length in half-width units; characters other than half-width ones count as 2.
     */
    public static int getHankakuLength(String str) {
        int count = 0;

        int codePoint;
        int strLength = str.length();
        for (int i= strLength - 1; i >=0; --i) {
            // The low half of a surrogate pair is counted with its high half
            if (i > 0 && Character.isSurrogatePair(str.charAt(i - 1), str.charAt(i))) {
                continue;
            }

            codePoint = str.codePointAt(i);

            // Counts one unit for ASCII, the halfwidth katakana block U+FF61 to U+FF9F and the yen
            // sign U+00A5, and two for everything else. "aｱ漢" counts 4.
            if((0<=codePoint && codePoint<=127) || (65377<=codePoint && codePoint<=65439) || 165==codePoint){
                count = count+1;
            } else {
                count = count+2;
            }
        }
        return count;
    }

    /**
     * Cuts to at most charNum characters. In width mode, a string within charNum units is kept
     * whole. Otherwise it keeps charNum / 2 characters, so all-double-width text fits: "漢字かな" with
     * 5 keeps 2 characters.
     */
    public static String trimRight(String str, int charNum, boolean checkByte) {

        if(checkByte) {
            if (getHankakuLength(str) <= charNum) {
                return str;
            } else {
                charNum = charNum/2;
            }
        } else {
            if (str.length() <= charNum) {
                return str;
            }
        }
        str = str.substring(0, charNum);
        return str;
    }

    /**
     * Appends spaces until the count reaches charNum, measured in halfwidth units when checkByte
     * is set: "ab" with 5 gives "ab   ". A string already at or past charNum comes back unchanged.
     */
    public static String addPaddingRight(String str, int charNum, boolean checkByte) {
        int count = str.length();
        if(checkByte) {
            count = getHankakuLength(str);
        }

        if (count < charNum) {
            for (int i = (charNum - count -1); i >= 0; i--) {
                str = str + " ";
            }
        }
        return str;
    }

    /**
     * Same as addPaddingRight with the spaces in front: "ab" with 5 gives "   ab".
     */
    public static String addPaddingLeft(String str, int charNum, boolean checkByte) {
        int count = str.length();
        if(checkByte) {
            count = getHankakuLength(str);
        }

        if(count < charNum) {
            for (int i = (charNum - count -1); i >= 0; i--) {
                str = " " + str;
            }
        }
        return str;
    }

    /**
     * Returns the named column of the first row, or null when the query returns no cursor. A
     * missing column (index -1) or an empty result makes getString fail. That error reaches the
     * caller after the cursor is closed.
     */
    public static String queryMediaStore(Context context, Uri uri, String column_name) {
        String columnValue = null;

        ContentResolver contentResolver = context.getContentResolver();
        // A null projection requests every column, and a null selection every row.
        String[] projection = null;
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = null;

        Cursor cursor = contentResolver.query(uri, projection, selection, selectionArgs, sortOrder);
        if (cursor != null) {
            int index;
            try {
                index = cursor.getColumnIndex(column_name);
                cursor.moveToFirst();
                columnValue = cursor.getString(index);
            } catch (Throwable e) {
                String error = e.getMessage();
                throw e;
            } finally {
                cursor.close();
            }
        }
        return columnValue;
    }

    /**
     * The index counts frames from the top of the trace, so calling this through another helper
     * changes which frame is reported. On Android the trace starts with VMStack.getThreadStackTrace,
     * Thread.getStackTrace and this method, so frame 3 is the caller.
     */
    public static String getClassName() {
        return Thread.currentThread().getStackTrace()[3].getClassName();
    }

    public static String getMethodName() {
        return Thread.currentThread().getStackTrace()[3].getMethodName();
    }

    /**
     * Register a BroadcastReceiver, ignoring any failure
     * @param context         The Context in which to receive broadcasts
     * @param broadcast_receiver The BroadcastReceiver to handle the broadcast.
     * @param intent_filter   The request filter of event
     */
    public static void registerReceiver(Context context, BroadcastReceiver broadcast_receiver, IntentFilter intent_filter) {

        // Null arguments are a silent no-op, as is any registration failure. Callers get no sign
        // that the receiver is inactive.
        if (context == null || broadcast_receiver == null || intent_filter == null) {
            return;
        }

        try {
            context.registerReceiver(broadcast_receiver, intent_filter);
        } catch (Exception ignored) {
            // Registration failures are ignored
        }
    }

    /**
     * Unregister a BroadcastReceiver, ignoring any failure
     * @param context         The Context in which to receive broadcasts
     * @param broadcast_receiver The BroadcastReceiver to handle the broadcast.
     */
    public static void unregisterReceiver(Context context, BroadcastReceiver broadcast_receiver) {

        if (context == null || broadcast_receiver == null) {
            return;
        }

        try {
            context.unregisterReceiver(broadcast_receiver);
        } catch (Exception ignored) {
            // Not registered receivers are ignored
        }
    }

    public static void registerUsbDeviceDetachedReceiver(Context context, BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        Utils.registerReceiver(context, receiver, filter);
    }

    public static void unregisterUsbDeviceDetachedReceiver(Context context, BroadcastReceiver receiver) {
        // unregisterReceiver removes the receiver from every filter it was registered with, not
        // only the USB one.
        Utils.unregisterReceiver(context, receiver);
    }

    /**
     * Shared by all callers. Starting at 0 makes the first call return false.
     */
    public static long lastCheckTime = 0;

    @SuppressWarnings("SameParameterValue")
    public static boolean withinMaskedTime(long maskedTime) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastCheckTime > maskedTime) {
            lastCheckTime = currentTime;
            return false;
        } else {
            return true;
        }
    }

    public static boolean withinMaskedTime() {
        return withinMaskedTime(1000);
    }

    /**
     * minLines is used as a maximum line count. A value of one or less switches to single-line
     * input.
     */
    public static void setMaxInputLines(EditText editText, int minLines) {
        if (editText == null) {
            return;
        }
        if (minLines <= 1) {
            editText.setSingleLine(true);
        } else {
            // setSingleLine(false) resets the maximum line count, so the limit is set after it.
            // maxLines alone only limits the displayed height, hence the Enter listener.
            editText.setSingleLine(false);
            editText.setMaxLines(minLines);
            editText.setOnKeyListener(new EnterLineListener(minLines));
        }
    }

    public static void setMaxInputLines(InputField editText, String key, int minLines) {
        if (editText == null) {
            return;
        }
        if (TextUtils.isEmpty(key)) {
            return;
        }
    }

    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        int version = 0;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // getLongVersionCode carries versionCodeMajor in its upper 32 bits, and the cast keeps
            // only the lower 32, which is versionCode. A failed lookup gives 0.
            version = (int) (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? packageInfo.getLongVersionCode() : packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public static String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String version = "";
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // This can be null when the package declares no version name. The "" default only
            // covers a failed lookup.
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Get the default display information
     * @param activity Activity
     * @return Display
     */
    @SuppressWarnings("deprecation")
    public static Display getDisplayInfo(Activity activity) {

        DisplayMetrics dm = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();

        display.getMetrics(dm);

        String.format("DisplayMetrics xDpi:%f, yDpi:%f, densityDpi:%d, density:%f, scaledDensity:%f, widthPixels:%d, heightPixels:%d",
                dm.xdpi, dm.ydpi, dm.densityDpi, dm.density, dm.scaledDensity, dm.widthPixels, dm.heightPixels);

        String.format("getRefreshRate:%f, getDisplayId:%d",
                display.getRefreshRate(), display.getDisplayId());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics windowMetrics = activity.getWindowManager().getCurrentWindowMetrics();
            // Ignoring visibility reports the system bar sizes even while the bars are hidden.
            Insets insets = windowMetrics.getWindowInsets().getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());

            int width = windowMetrics.getBounds().width();
            int height = windowMetrics.getBounds().height();

            String.format("windowMetrics.getBounds().width(): %d, windowMetrics.getBounds().height(): %d",
                    width, height);
            String.format("insets.top: %d, insets.bottom: %d, insets.left: %d, insets.right: %d",
                    insets.top, insets.bottom, insets.left, insets.right);
        }

        return display;
    }
}
