/*
 * Parses comma-separated integer lists into arrays.
 */
package base;

import java.util.StringTokenizer;

public class SpacingTable {

    // "0,1,2" gives {0, 1, 2}; an empty text gives an empty table
    public static int[] parseIntArray( String text ) {
        // Empty tokens are skipped, so "1,,2" gives {1, 2}; a non-numeric token throws
        // NumberFormatException.
        StringTokenizer tokens = new StringTokenizer( text, "," );
        int[] values = new int[ tokens.countTokens() ];
        for ( int index = 0; index < values.length; index++ ) {
            values[index] = Integer.parseInt( tokens.nextToken().trim() );
        }
        return values;
    }
}
