/*
 * The code-only constructor builds its message from the code, for example "Error 1010".
 */
package port;

/**
 * A link error: errorCode 1009 I/O, 1010 timeout, or a printer status (108, 201, 203); 0 when only a message is given.
 */
public class ChannelTimeoutException extends Exception {
    public int errorCode;

    public ChannelTimeoutException( String message ) {
        super( message );
    }

    public ChannelTimeoutException( int errorCode ) {
        super( "Error " + errorCode );
        this.errorCode = errorCode;
    }
}
