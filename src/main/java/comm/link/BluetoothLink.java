/*
 * Opens an RFCOMM connection to a Bluetooth device by MAC address and exposes it as a
 * PortConnection. The constructor connects and stores the socket's streams in the inherited output
 * and input fields, which every read, write and close call then uses. Reads drain whatever
 * input.available() reports without blocking: readPoll does one pass, and readWait repeats it for
 * up to 500 ms. Writes take one queued command per call and go through writeBytes.
 */
package comm.link;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.PrintStream;
import java.util.UUID;

import port.ChannelTimeoutException;
import port.CommandBuffer;
import port.CommandPayload;
import port.PortConnection;

/**
 * Bluetooth RFCOMM transport.
 */
public final class BluetoothLink extends PortConnection {
    /**
     * Service record UUID used by both the secure and the insecure socket variant in the
     * constructor.
     */
    public static final UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public BluetoothSocket socket = null;

    public BluetoothLink(String name, String macAddress, boolean insecure) throws ChannelTimeoutException {
        try {
            host = macAddress;
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(macAddress);
            // An ongoing discovery scan slows Bluetooth connections on Android, so it is cancelled
            // before connect.
            if (bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }

            UUID uuid = sppUuid;
            // insecure selects the unauthenticated RFCOMM socket; otherwise an authenticated,
            // encrypted channel is requested.
            socket = !insecure ? device.createRfcommSocketToServiceRecord(uuid) : device.createInsecureRfcommSocketToServiceRecord(uuid);
            if (socket == null) {
                throw new ChannelTimeoutException("Can not open the device.");
            }

            socket.connect();
            // The PrintStream has no autoflush, so each write must be followed by an explicit
            // flush, as writeBytes does.
            output = new PrintStream(socket.getOutputStream(), false);
            input = socket.getInputStream();
            this.name = name;
            type = 7;
        } catch (Exception e) {
            // Every failure lands here, including the null-socket check above; the socket is
            // closed and a 1 s pause passes before the error is rethrown with the original
            // exception's text.
            if (socket != null) {
                try {
                    socket.close();
                    Thread.sleep(1000L);
                } catch (Exception ignored) {
                }
            }

            throw new ChannelTimeoutException(e.toString());
        }
    }

    @Override
    public final void close() {
        // Both streams are null only after an earlier close finished, so a second call does
        // nothing.
        if (output == null && input == null) {
            return;
        }

        // The trailer depends on checkFlag(1): flag bit 1 sends an empty write, bits 8 or 16 send
        // three zero bytes, and otherwise there is only a 2 ms pause.
        if (checkFlag((byte) 1)) {
            try {
                if ((flags & 1) != 0) {
                    writeBytes(new byte[]{});
                } else if ((flags & 8) != 0 || (flags & 16) != 0) {
                    writeBytes(new byte[3]);
                } else {
                    Thread.sleep(2L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            // The fields are cleared only when all three closes succeed; if one throws, the later
            // ones are skipped.
            input.close();
            output.close();
            socket.close();
            output = null;
            input = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Wait until the timeout expires for new data to come in
    @Override
    public final int readWait(byte[] buffer, int bufferSize) throws ChannelTimeoutException {
        int bytesRead;

        // Repeat retrieving data until the timeout expires or there is data to send to the caller
        long expires = System.currentTimeMillis() + 500L;

        // With no data, each empty pass sleeps 10 ms, so about 50 passes run before 0 is returned
        // after 500 ms.
        do {
            bytesRead = read(buffer, bufferSize);
            if (bytesRead > 0) {
                break;
            }

            try {
                Thread.sleep(10L);
            } catch (Exception e) {
            }

        } while (System.currentTimeMillis() < expires);

        return bytesRead;
    }

    // Return immediately if there is no data to be read
    @Override
    public final int readPoll(byte[] buffer, int bufferSize) throws ChannelTimeoutException {
        int bytesRead = read(buffer, bufferSize);

        return bytesRead;
    }

    // Return the number of bytes read into the buffer
    @Override
    public final int read(byte[] buffer, int bufferSize) throws ChannelTimeoutException {
        int bytesRead = 0;

        try {
            int numBytes;
            // Bytes that arrive during a pass are picked up by the next one. Example: bufferSize
            // 10, available() reports 6 and then 8, so the first pass copies 6, the second copies
            // 4, and the loop stops at 10.
            do {
                numBytes = input.available();
                if (numBytes > 0) {
                    // Read all of the available data or till we run out of room
                    for (int i = 0; i < numBytes && bytesRead < bufferSize; ++i) {
                        buffer[bytesRead++] = (byte) input.read();
                    }
                }
            } while (numBytes != 0 && bytesRead < bufferSize);
        } catch (IOException e) {
            // Every IOException is reported as a ChannelTimeoutException with code 1009.
            throw new ChannelTimeoutException(1009);
        }

        return bytesRead;
    }

    // If there is anything in the queue, then write it
    @Override
    public final void writeQueued() throws ChannelTimeoutException {
        CommandBuffer cb = commandQueue.poll();
        if (cb == null) {
            return;
        }

        byte[] replyData = ((CommandPayload) cb.packet).data;

        try {
            writeBytes(replyData);
        } catch (Exception e) {
            throw new ChannelTimeoutException(1009);
        }
    }

    // Writes and flushes the buffer, then pauses briefly
    public final void writeBytes(byte[] buffer) throws IOException, InterruptedException {
        output.write(buffer, 0, buffer.length);
        output.flush();
        Thread.sleep(2L);

        input.available();
    }
}
