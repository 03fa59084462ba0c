/*
 * Manages one printer session: connect opens a socket, port or USB link by type, wraps it in a
 * session class chosen from cfg.model, initializes it, and turns failures into numeric codes. A
 * non-null session means connected, so connect refuses while one exists and disconnect clears it
 * once close succeeds. printBitmap forwards to the session and maps a PrinterException through
 * mapErrorCode.
 */
package escpos;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.nio.charset.Charset;
import java.util.SortedMap;

import errors.PrinterException;
import trace.SessionConfig;

public abstract class PrinterManager {
    public static final SortedMap CHARSET_MAP = Charset.availableCharsets();
    /**
     * The lowest open timeout that connect passes on for types 0 to 2.
     */
    public static final int MIN_TIMEOUT = 1000;
    /**
     * The socket port used for connection type 0.
     */
    public static final int RAW_PORT    = 9100;
    public    int    defaultTimeout;
    public    String errorMessage;
    public    int    readTimeout;
    public    int    writeTimeout;
    public SessionConfig config;
    public PrinterSessionBase session;
    public Context   context;
    public String charsetName;
    /**
     * Maps a module and code pair to a result code: module 114 is split further by code, and any
     * unlisted pair gives 1101. For example (114, 206) gives 1204 and (114, 202) gives 1101.
     */
    public static int mapErrorCode( int module, int code ) 
    {
        int error = 1101 ;

        switch( module )
        {
            case 108 : error = 1102 ;
                       break ;

            case 109 : error = 1103 ;
                       break ;

            case 111 : error = 1104 ;
                       break ;

            case 112 : error = 1105 ;
                       break ;

            case 114 : 
                       switch( code )
                       {
                           case 201 : error = 1201 ;
                                      break ;

                           case 203 : error = 1202 ;
                                      break ;

                           case 206 : error = 1204 ;
                                      break ;

                           case 207 : error = 1203 ;
                                      break ;
                       }
                       break ;
        }

        return error ;
    }
    public final int connect( int type , String name ) 
    {
        int rc = 1001 ;
        // 8000 remains only for a type outside 0..3, and the open switch then returns 1101 anyway.
        int timeout = 8000 ;

        switch( type )
        {
            case 0 : 
                         timeout = this.defaultTimeout ;
                         break ;

            case 1 : 
            case 2 : 
                         timeout = this.readTimeout ;
                         break ;

            case 3 : 
                         timeout = this.writeTimeout ;
                         break ;
        }

        this.errorMessage = "";
        PrinterConfig cfg = null ;
        try
        {
            // An existing session is left alone and 1001 is returned.
            if ( this.session != null )
            {
                rc = 1001 ;
            }
            else
            {
                cfg = new PrinterConfig() ;
                cfg.options    = 0 ;
                cfg.connection = null ;
                cfg.endMarker  = ""  ;
                cfg.retries    = 0 ;
                cfg.model    = 0 ;
                cfg.version  = 1 ;
                // Raises short timeouts to the minimum, for example 300 becomes 1000; the USB case
                // passes writeTimeout unclamped instead.
                int useTimeout = timeout < MIN_TIMEOUT ? MIN_TIMEOUT : timeout;
                try
                {
                    switch( type )
                    {
                        case 0: 
                                rc = cfg.openSocket( RAW_PORT, name, useTimeout ) ;
                                break ;

                        case 1: 
                                rc = cfg.open( name, useTimeout, false ) ;
                                break ;

                        case 2: 
                                rc = cfg.open( name, useTimeout, true ) ;
                                break ;

                        case 3: 
                                rc = cfg.openUsb( this.context, this.writeTimeout ) ;
                                break ;

                        default: 
                                rc = 1101 ;
                                break ;
                    }
                }
                catch( PrinterException e )
                {
                    // 60001 maps to 1004 and 60003 to 1005; any other code keeps the message in
                    // errorMessage and returns 1003.
                    if ( e.code == 60001 )
                        rc = 1004 ;
                    else if ( e.code == 60003 )
                        rc = 1005 ;
                    else
                    {
                        this.errorMessage = e.getMessage();

                        rc = 1003;
                    }

                    Log.e( "", e.getMessage() + " (" + e.module + ","
                                                     + e.code   + ")" ) ;
                }

                if ( rc == 0 )
                {
                    // A session is built only after a successful open; model 2 selects
                    // CompactPrinter, and any other model selects EscPosPrinter.
                    this.session = cfg.model == 2 ? new CompactPrinter( this.charsetName , cfg ) :
                                                    new EscPosPrinter( this.charsetName , cfg ) ;
                    try 
                    {
                        // Setup runs as initialize, resetLayout, resetTimeout; any
                        // PrinterException tears the session down and returns 1003.
                        this.session.initialize() ;
                        this.session.resetLayout() ;
                        this.session.resetTimeout() ;
                    }
                    catch( PrinterException e )
                    {
                        disconnect() ;
                        rc = 1003 ;
                    }
                }
            }
        }
        catch( Exception e )
        {
            // Any other failure returns 1104; the connection is closed directly only when no
            // session owns it.
            Log.e( "" , e.toString() ) ;
            this.errorMessage = e.toString() ;
            rc = 1104 ;
            disconnect() ;
            if ( this.session == null && cfg != null && cfg.connection != null ) cfg.connection.close() ;
        }

        return rc ;
    }

    public final int disconnect() 
    { 
        // Returns 1002 when not connected; the session is dropped only if close returns without
        // throwing.
        int rc = 1002 ;

        try
        {
            if ( this.session != null )
            {
                this.session.close()  ;
                rc = 0 ;
            }

            if ( rc == 0 ) this.session = null ;
        }
        catch( Exception e )
        {
            Log.e( "" , e.toString() ) ;
        }

        return rc ;
    }

    public final int printBitmap( Bitmap bitmap ) 
    {
        // Stays 1104 for exceptions other than PrinterException, which are swallowed.
        int rc = 1104 ;

        try
        {
            if ( this.session != null )
            {
                this.session.printBitmap( bitmap , -2 , 2 , true ) ;

                rc = 0 ;
            }
            else
            {
                // Without a session nothing is printed and 1002 is returned.
                rc = 1002 ;
            }
        }
        catch( PrinterException e ) { rc = mapErrorCode( e.module , e.code ) ; }
        catch( Exception       e ) { }

        return rc ;
    }

}
