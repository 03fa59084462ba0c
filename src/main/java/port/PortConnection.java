/*
 * Shared state and helpers for the printer links; subclasses do the actual reading, writing and
 * closing. write queues the bytes on the thread-safe commandQueue and then calls writeQueued.
 * sendByte closes the link and marks statusChannel closed, and checkFlag compares against that
 * state.
 */
package port;

import android.hardware.usb.UsbDeviceConnection;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import app.printer.ByteBuilder;

/**
 * Base of the printer links (2 USB, 6 TCP, 7 Bluetooth).
 */
public abstract class PortConnection {
    /** Open state of a link: 1 while open, 0 once closed. */
    public static final class StatusChannel {
        /**
         * volatile, so a close done on one thread is seen by checkFlag on another.
         */
        public volatile int state = 1;

        public int readStatus() {
            return state;
        }
    }

    public String host;
    public int port;
    public OutputStream output;
    public InputStream input;
    public String name;
    public int type;
    public int flags;
    public final Queue<CommandBuffer> commandQueue = new ConcurrentLinkedQueue<>();
    public UsbDeviceConnection usbDeviceConnection;
    public boolean doubleBlocks;
    public boolean statusEnabled;
    // Every link carries plain ESC/POS (TCP RAW port 9100, Bluetooth SPP, USB bulk): no reply handshake to wait for
    public boolean rawMode = true;
    public int retries;
    public final Object lock = new Object();
    public ByteBuilder inputBuffer = new ByteBuilder();
    public int inputLength;
    public boolean continuation;
    public final StatusChannel statusChannel = new StatusChannel();

    public abstract void close();

    public abstract int read( byte[] buffer, int numBytes ) throws ChannelTimeoutException;

    public abstract int readWait( byte[] buffer, int numBytes ) throws ChannelTimeoutException;

    public abstract int readPoll( byte[] buffer, int numBytes ) throws ChannelTimeoutException;

    public abstract void writeQueued() throws ChannelTimeoutException;

    public final void write( byte[] data ) throws ChannelTimeoutException {
        // The array itself is queued, so the caller must not change it after handing it over.
        commandQueue.add( new CommandBuffer( new CommandPayload( data ) ) );
        writeQueued();
    }

    // Logs the bytes the printer sent
    public final void handleResponse( byte[] data, int length ) {
        StringBuilder hex = new StringBuilder();
        for ( int i = 0; i < length; i++ ) {
            // Bytes are masked to 0..255 first, so 0x1B prints as "1B " rather than as a negative
            // value.
            hex.append( String.format( "%02X ", data[i] & 0xFF ) );
        }
        Log.d( "PortConnection", "received " + hex );
    }

    /**
     * Reads the automatic status blocks (4 bytes, the first 0xx1xx00) in data: returns { code, bytes consumed },
     * code 201 cover open, 203 paper empty, 0 otherwise; a block not yet complete is not consumed.
     */
    public static int[] parseStatus( byte[] data, int length ) {
        int code = 0;
        int i = 0;
        while ( i < length ) {
            // The mask checks that bit 4 is set and bits 7, 1 and 0 are clear; bytes that fail are
            // skipped one at a time.
            if ( ( data[i] & 0x93 ) != 0x10 ) {
                i++;
                continue;
            }
            // An incomplete block stops the scan at its first byte, so the returned count leaves
            // it for the next call.
            if ( i + 4 > length ) {
                break;
            }
            // A later complete block overwrites the code of an earlier one: 0x30 as the first byte
            // gives 201, and 0x10 as the first byte with 0x04 in the third gives 203.
            code = ( data[i] & 0x20 ) != 0 ? 201 : ( data[i + 2] & 0x0C ) != 0 ? 203 : 0;
            i += 4;
        }
        return new int[]{ code, i };
    }

    // Closes the link (command 1), after which the status channel reads 0
    public final void sendByte( byte command ) {
        // Closes before marking, so checkFlag((byte) 1) turns false only after close returns.
        close();
        statusChannel.state = 0;
    }

    // Whether the status channel is in the given state (1 open)
    public final boolean checkFlag( byte state ) {
        return statusChannel.readStatus() == state;
    }
}
