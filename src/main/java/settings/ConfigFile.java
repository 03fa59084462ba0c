/*
 * Reads one value from a key=value settings file and holds the dump switch and target directory; a
 * read failure of any kind gives null rather than an exception.
 */
package settings;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * Dump settings: when enabled, the data sent to the printer is also written below directory.
 */
public final class ConfigFile {
    public boolean enabled;
    public String directory;

    // The value of key in a key=value file, or null when the file or the key is missing
    public static String readValue( String key, String file ) {
        Properties properties = new Properties();
        // try-with-resources closes the stream on success and on failure, so the early return
        // leaks no handle.
        try ( InputStream input = new FileInputStream( file ) ) {
            properties.load( input );
        } catch ( Exception exception ) {
            // Any failure, including a missing or unreadable file or a malformed escape, ends in
            // null, the same as a missing key.
            return null;
        }
        return properties.getProperty( key );
    }
}
