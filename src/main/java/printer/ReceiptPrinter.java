/*
 * Wraps a session inherited from PrinterManager behind methods that never throw. Each returns 1002
 * without a session, the session's result or 0 on success, mapErrorCode(module, code) for a
 * PrinterException and 1104 for any other exception. searchPrinter works on its own, scanning a
 * /24 network on TCP or running Bluetooth discovery, and it needs setContext first for the
 * Bluetooth case.
 */
package printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import errors.PrinterException;
import escpos.PrinterManager;
import trace.SessionConfig;

/**
 * The printer object the app holds.
 */
public class ReceiptPrinter extends PrinterManager {
    /**
     * Connect timeout per host, in milliseconds as Socket.connect takes it.
     */
    public static final int SEARCH_HOST_TIMEOUT = 500;

    public ReceiptPrinter() {
        config = new SessionConfig();
        // Java's default charset until a caller changes it.
        charsetName = Charset.defaultCharset().name();
        defaultTimeout = 10000;
        readTimeout = 10000;
        writeTimeout = 10000;
        errorMessage = "";
    }

    public final void setContext( Context context ) {
        this.context = context;
    }

    public final int checkConnection() {
        return session == null ? 1002 : session.queryStatus();
    }

    public final int getStatus() {
        return session == null ? 1002 : session.getStatusFlags();
    }

    public final int transactionPrint( int control ) {
        // Success is reported as 0 whatever setBufferMode returns.
        try { if ( this.session == null ) return 1002 ; this.session.setBufferMode( control ) ; return 0 ; }
        catch( PrinterException e ) { return mapErrorCode( e.module , e.code ) ; }
        catch( Exception       e ) { return 1104 ; }
    }

    public final int setPrintMode( int mode ) {
        try { if ( this.session == null ) return 1002 ; this.session.setRotation( mode ) ; return 0 ; }
        catch( PrinterException e ) { return mapErrorCode( e.module , e.code ) ; }
        catch( Exception       e ) { return 1104 ; }
    }

    public final int printStyledText( int style , int size , String text ) {
        try { return this.session == null ? 1002 : this.session.printText( style , size , text ) ; }
        catch( PrinterException e ) { return mapErrorCode( e.module , e.code ) ; }
        catch( Exception       e ) { return 1104 ; }
    }

    public final int lineFeed() {
        try { return this.session == null ? 1002 : this.session.printAndFeed() ; }
        catch( PrinterException e ) { return mapErrorCode( e.module , e.code ) ; }
        catch( Exception       e ) { return 1104 ; }
    }

    public final int printData( byte[] data ) {
        try { return this.session == null ? 1002 : this.session.writeData2( data ) ; }
        catch( PrinterException e ) { return mapErrorCode( e.module , e.code ) ; }
        catch( Exception       e ) { return 1104 ; }
    }

    public final int openDrawer( int drawer ) {
        // The drawer number is passed straight to session.checkStatus, and its result is returned.
        try { return this.session == null ? 1002 : this.session.checkStatus( drawer ) ; }
        catch( PrinterException e ) { return mapErrorCode( e.module , e.code ) ; }
        catch( Exception       e ) { return 1104 ; }
    }

    public final int flush() {
        try { return this.session == null ? 1002 : this.session.printLine() ; }
        catch( PrinterException e ) { return mapErrorCode( e.module , e.code ) ; }
        catch( Exception       e ) { return 1104 ; }
    }

    /**
     * Searches for printers, blocking until done: type 0 network (TCP 9100 on the hosts 1-254 of the network named
     * by the system property escpos.search.network, e.g. "192.168.1", else of this device's IPv4 /24), type 1
     * Bluetooth (discovery for timeout seconds). count[0] gets the number found.
     */
    public final DeviceInfo[] searchPrinter( int type, int timeout, int[] count ) {
        ArrayList<DeviceInfo> found = new ArrayList<>();
        try {
            if ( type == 0 ) {
                // A set property wins; the interface loop below fills network only while it is
                // still null.
                String network = System.getProperty( "escpos.search.network" );
                for ( NetworkInterface nif : Collections.list( NetworkInterface.getNetworkInterfaces() ) ) {
                    for ( InetAddress address : Collections.list( nif.getInetAddresses() ) ) {
                        if ( network == null && address instanceof Inet4Address && !address.isLoopbackAddress() ) {
                            String ip = address.getHostAddress();
                            network = ip.substring( 0, ip.lastIndexOf( '.' ) );
                        }
                    }
                }
                // Indexed by host number, so each task writes only its own slot and the results
                // come out in address order.
                DeviceInfo[] hosts = new DeviceInfo[255];
                // 32 threads at 500 ms each cover 254 hosts in about 8 rounds, roughly 4 seconds
                // when nothing answers.
                ExecutorService pool = Executors.newFixedThreadPool( 32 );
                // With no network known, no task is submitted and the search finds nothing.
                for ( int i = 1; i < 255 && network != null; i++ ) {
                    final int host = i;
                    final String ip = network + "." + i;
                    pool.execute( () -> {
                        try ( Socket socket = new Socket() ) {
                            socket.connect( new InetSocketAddress( ip, RAW_PORT ), SEARCH_HOST_TIMEOUT );
                            DeviceInfo item = new DeviceInfo();
                            item.ipAddress = ip;
                            item.port = String.valueOf( RAW_PORT );
                            hosts[host] = item;
                        } catch ( Exception e ) {
                            // nothing listens there
                        }
                    } );
                }
                pool.shutdown();
                // Waits up to one minute for the probes before reading the slots.
                pool.awaitTermination( 1, TimeUnit.MINUTES );
                for ( DeviceInfo item : hosts ) {
                    if ( item != null ) found.add( item );
                }
            } else if ( type == 1 ) {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                // Keyed by MAC address, so repeated reports of one device replace its entry and
                // keep its first position.
                Map<String, DeviceInfo> devices = Collections.synchronizedMap( new LinkedHashMap<>() );
                BroadcastReceiver receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive( Context c, Intent intent ) {
                        BluetoothDevice device = intent.getParcelableExtra( BluetoothDevice.EXTRA_DEVICE );
                        DeviceInfo item = new DeviceInfo();
                        item.macAddress = device.getAddress();
                        item.deviceName = device.getName();
                        devices.put( item.macAddress, item );
                    }
                };
                // Registered without a handler, so onReceive runs on the main thread; calling this
                // method on the main thread would hold back those callbacks for the whole sleep.
                context.registerReceiver( receiver, new IntentFilter( BluetoothDevice.ACTION_FOUND ) );
                try {
                    // If discovery does not start, nothing is waited for and the result is empty;
                    // timeout is in seconds.
                    if ( adapter.startDiscovery() ) Thread.sleep( timeout * 1000L );
                } finally {
                    // Runs even when the sleep is interrupted, so discovery stops and the receiver
                    // is unregistered.
                    adapter.cancelDiscovery();
                    context.unregisterReceiver( receiver );
                }
                found.addAll( devices.values() );
            }
        } catch ( Exception e ) {
            // Any failure is kept as text in errorMessage; the devices already moved into found
            // are still returned.
            errorMessage = e.toString();
        }
        // count needs at least one element; any type other than 0 or 1 returns an empty array and
        // 0.
        count[0] = found.size();
        return found.toArray( new DeviceInfo[0] );
    }
}
