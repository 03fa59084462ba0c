/*
 * Returns the names of the charsets Java supports here as a fresh array on every call, so callers
 * may modify it.
 */
package com.norvazo.app.assist;

import java.nio.charset.Charset;

/**
 * Character sets of this machine, for the "Other..." list of the character-set dialog.
 */
public class CharsetInfo {

    /**
     * Canonical names of all available charsets, sorted as Charset.availableCharsets() sorts them.
     */
    public static String[] getAvailableCharsets() {
        return Charset.availableCharsets().keySet().toArray(new String[0]);
    }
}
