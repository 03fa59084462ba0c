/*
 * Writes call-trace lines to the Android log under one fixed tag. Neither method reads enabled, so
 * callers check it first.
 */
package trace;

import android.util.Log;

import java.util.Arrays;

/** Call tracing of the printer object: when enabled, callers log each call's start and end. */
public class SessionConfig {
    public boolean enabled;

    public void logStart( String method, Object... args ) {
        // Arrays.toString prints each argument with its own toString, and an empty array prints as
        // [].
        Log.d( "SessionConfig", method + " start " + Arrays.toString( args ) );
    }

    public void logEnd( String method, Object... args ) {
        Log.d( "SessionConfig", method + " end " + Arrays.toString( args ) );
    }
}
