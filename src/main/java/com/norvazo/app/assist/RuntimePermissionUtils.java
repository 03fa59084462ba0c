/*
 * Thin loops over the Activity permission calls available from API 23, which check or request a
 * whole array of permissions at once.
 */
package com.norvazo.app.assist;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Runtime permission helpers on the framework Activity API.
 */
public class RuntimePermissionUtils {

    /**
     * True when every permission is granted (an empty list counts as granted).
     */
    public static boolean checkPermissions(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            // Stops at the first permission not granted.
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The result arrives in the activity's onRequestPermissionsResult with requestCode.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Returns at once while the system shows its own prompt.
        activity.requestPermissions(permissions, requestCode);
    }

    /**
     * True when the system would show a rationale for any of the permissions.
     */
    public static boolean shouldShowRationale(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            // Stops at the first permission that asks for a rationale.
            if (activity.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }
}
