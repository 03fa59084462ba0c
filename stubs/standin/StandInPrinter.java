// A plain stand-in for an ESC/POS receipt printer (a device, not rebuilt): it listens on a TCP port of 127.0.0.1
// (9100 unless told otherwise) or is attached to a pair of streams (a Bluetooth socket's or a USB connection's ends),
// and keeps every byte it receives. It prints nothing and answers nothing: what it holds is what the app sent.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public final class StandInPrinter implements AutoCloseable {
    public static final int RAW_PORT = 9100;

    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private ServerSocket server;

    /** Listens on 127.0.0.1:port and takes connections one after another until closed. */
    public StandInPrinter listen( int port ) throws IOException
    {
        server = new ServerSocket( port, 50, InetAddress.getByName( "127.0.0.1" ) );
        Thread t = new Thread( () -> {
            while ( !server.isClosed() )
            {
                try
                {
                    Socket s = server.accept();
                    attach( s.getInputStream() );
                }
                catch ( IOException e )
                {
                    return;
                }
            }
        } );
        t.setDaemon( true );
        t.start();
        return this;
    }

    /** Reads what the app writes into the given stream, on a thread of its own. */
    public StandInPrinter attach( InputStream fromApp )
    {
        Thread t = new Thread( () -> {
            byte[] buf = new byte[4096];
            try
            {
                for ( int n; ( n = fromApp.read( buf ) ) >= 0; )
                {
                    if ( n > 0 ) keep( buf, n );
                }
            }
            catch ( IOException e )
            {
                // the link was closed
            }
        } );
        t.setDaemon( true );
        t.start();
        return this;
    }

    public synchronized void keep( byte[] data, int length )
    {
        // Bytes are stored exactly as sent and never interpreted: commands such as ESC @ or a
        // paper cut have no effect here, whereas a real ESC/POS printer carries them out.
        received.write( data, 0, length );
    }

    public synchronized byte[] received()
    {
        return received.toByteArray();
    }

    @Override
    public void close() throws IOException
    {
        if ( server != null ) server.close();
    }

    /** Runs beside the app: listens (port = first argument, else 9100) and prints each byte count as it grows. */
    public static void main( String[] args ) throws Exception
    {
        StandInPrinter p = new StandInPrinter().listen( args.length > 0 ? Integer.parseInt( args[0] ) : RAW_PORT );
        System.out.println( "stand-in printer on 127.0.0.1:" + p.server.getLocalPort() );
        for ( int last = 0; ; Thread.sleep( 500 ) )
        {
            byte[] now = p.received();
            if ( now.length != last )
            {
                System.out.println( "received " + now.length + " bytes" );
                last = now.length;
            }
        }
    }
}
