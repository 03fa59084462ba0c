/*
 * Opens a socket, Bluetooth or USB link and keeps it in connection, with the link's type in
 * portType. Each open method overwrites both on success and returns 0. A ChannelTimeoutException
 * from the link becomes PrinterException module 111 carrying the link's errorCode.
 */
package escpos;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import comm.link.BluetoothLink;
import comm.link.SocketLink;
import comm.link.UsbLink;
import errors.PrinterException;
import port.ChannelTimeoutException;
import port.PortConnection;

/**
 * What a session is built from: the opened link and the printer's settings.
 */
public final class PrinterConfig {
    public int options;
    public PortConnection connection;
    public String endMarker;
    public int retries;
    public int model;
    public int version;
    public int portType;

    public final int openSocket( int port, String host, int timeoutMs ) throws PrinterException {
        try {
            // The link's name is a port prefix plus the host, so host "printer" gives
            // "TCP:printer".
            connection = new SocketLink( "TCP:" + host, host, port, timeoutMs );
        } catch ( ChannelTimeoutException e ) {
            throw new PrinterException( 111, e.getMessage(), e.errorCode );
        }
        portType = connection.type;
        return 0;
    }

    // The Bluetooth stack bounds the connect itself
    public final int open( String mac, int timeoutMs, boolean insecure ) throws PrinterException {
        try {
            connection = new BluetoothLink( "BT:" + mac, mac, insecure );
        } catch ( ChannelTimeoutException e ) {
            throw new PrinterException( 111, e.getMessage(), e.errorCode );
        }
        portType = connection.type;
        return 0;
    }

    // Opens the first attached device that works as a printer link; the link's own transfer timeouts apply
    public final int openUsb( Context context, int timeoutMs ) throws PrinterException {
        UsbManager manager = (UsbManager) context.getSystemService( Context.USB_SERVICE );
        // Starts as the fallback error, so an empty device list throws with this message and
        // errorCode 0.
        ChannelTimeoutException failure = new ChannelTimeoutException( "Can not open the device" );
        for ( UsbDevice device : manager.getDeviceList().values() ) {
            try {
                // Devices are tried in the map's order; a failure is remembered and the next
                // device tried, and the first success returns.
                connection = new UsbLink( "USB:" + device.getDeviceName(), context, device );
                portType = connection.type;
                return 0;
            } catch ( ChannelTimeoutException e ) {
                failure = e;
            }
        }
        // Reached only when every device failed; the last failure's message and code are reported.
        throw new PrinterException( 111, failure.getMessage(), failure.errorCode );
    }
}
