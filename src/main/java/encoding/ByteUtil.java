/*
 * Decides the printed column width of one UTF-8 character by testing its first code point against
 * wide Unicode ranges.
 */
package encoding;

import java.nio.charset.StandardCharsets;

public final class ByteUtil {

    // Columns one UTF-8 encoded character takes: 2 for East Asian wide and full-width characters
    public static int charWidthOf( byte[] utf8 ) {
        String text = new String( utf8, StandardCharsets.UTF_8 );
        if ( text.isEmpty() ) {
            return 1;
        }
        // Only the first code point counts: "あ" (U+3042) gives 2 and "A" gives 1, while malformed
        // bytes decode to U+FFFD, which gives 1.
        int c = text.codePointAt( 0 );
        boolean wide = ( c >= 0x1100 && c <= 0x115F ) || ( c >= 0x2E80 && c <= 0xA4CF && c != 0x303F )
                || ( c >= 0xAC00 && c <= 0xD7A3 ) || ( c >= 0xF900 && c <= 0xFAFF ) || ( c >= 0xFE30 && c <= 0xFE4F )
                || ( c >= 0xFF00 && c <= 0xFF60 ) || ( c >= 0xFFE0 && c <= 0xFFE6 ) || ( c >= 0x20000 && c <= 0x3FFFD );
        return wide ? 2 : 1;
    }
}
