/*
 * Carries a module and an extended code, with all constructors funnelling into the three-argument
 * one.
 */
package errors;

/**
 * A printer error: module is the error class (106 illegal, 108 offline, 109, 111 failure, 112 timeout,
 * 114 extended), code the extended code (201 cover open, 203 paper empty, 206, 207).
 */
public class PrinterException extends Exception {
    public int module;
    public int code;

    public PrinterException( int module ) {
        this( module, null, 0 );
    }

    public PrinterException( int module, int code ) {
        this( module, null, code );
    }

    public PrinterException( int module, String message, int code ) {
        super( message );
        this.module = module;
        this.code = code;
    }

    public PrinterException( String message ) {
        this( 106, message, 0 );
    }

    // The extended codes (201, 203, 206, 207) alone: an extended error
    public PrinterException( int code, String message ) {
        // Mind the argument order: new PrinterException(203, "x") gives module 114 and code 203,
        // whereas new PrinterException(108, 0) keeps module 108 and code 0.
        this( 114, message, code );
    }
}
