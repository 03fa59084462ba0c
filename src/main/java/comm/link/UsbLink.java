/*
 * Opens a USB device whose single interface has bulk IN and bulk OUT endpoints, and exposes them
 * as a PortConnection. The constructor finds the endpoints and calls requestPermission, which
 * blocks for up to 30 s unless permission is already held. It then opens the device into the
 * inherited usbDeviceConnection and claims the interface. Reads go through bulkRead and return at
 * most one packet per call; writes go through bulkWrite, which loops until the whole buffer has
 * been accepted. Before each transfer, the interface that holds the endpoint is found by
 * findInterfaceFor and claimed again with force.
 */
package comm.link;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;

import util.UsbPermissionReceiver;

import port.ChannelTimeoutException;
import port.CommandBuffer;
import port.CommandPayload;
import port.PortConnection;

/**
 * USB transport through bulk transfer endpoints.
 */
public final class UsbLink extends PortConnection {
    /**
     * Timeout for each bulkWrite transfer, doubled for large buffers or when doubleBlocks is set.
     */
    public final int writeTimeoutMs = 8000;
    /**
     * Transfer timeout shared by read and readWait.
     */
    public final int readTimeoutMs = 500;
    public final UsbManager usbManager;
    /**
     * Longest time requestPermission waits for the user's answer.
     */
    public final long permissionTimeoutMs = 30000L;
    public final Context context;
    /**
     * Both bulk endpoints stay null unless the scan below finds them; if either is missing, the
     * constructor fails.
     */
    public UsbEndpoint bulkOut = null;
    public UsbEndpoint bulkIn = null;
    public UsbDevice usbDevice = null;
    public UsbInterface usbInterface = null;
    /**
     * Registered in requestPermission to receive the permission broadcast.
     */
    public final UsbPermissionReceiver permissionReceiver = new UsbPermissionReceiver(1, this);

    public UsbLink(String name, Context context, UsbDevice usbDevice) throws ChannelTimeoutException {
        bulkOut = null;
        bulkIn = null;

        try {
            this.context = context;
            this.usbDevice = usbDevice;
            usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            if (usbManager == null) {
                throw new ChannelTimeoutException("Can not open the device");
            }

            // Only devices with exactly one interface are accepted, and interface 0 is the one
            // searched.
            if (this.usbDevice.getInterfaceCount() != 1) {
                throw new ChannelTimeoutException("Can not open the device");
            }

            usbInterface = this.usbDevice.getInterface(0);
            if (usbInterface.getEndpointCount() <= 0) {
                throw new ChannelTimeoutException("Can not open the device");
            }

            for (int idx = 0; idx < usbInterface.getEndpointCount(); ++idx) {
                UsbEndpoint endpoint = usbInterface.getEndpoint(idx);
                // In Android's UsbConstants, type 2 is the bulk transfer type and direction 128 is
                // device-to-host. If several bulk endpoints share a direction, the last one wins.
                if (endpoint.getType() == 2) {
                    if (endpoint.getDirection() == 128) {
                        bulkIn = endpoint;
                    } else {
                        bulkOut = endpoint;
                    }
                }
            }

            if (bulkIn == null || bulkOut == null) {
                throw new ChannelTimeoutException("Can not open the device");
            }

            // Permission is requested before openDevice; the call returns at once when permission
            // is already held.
            requestPermission(this.usbDevice);
            usbDeviceConnection = usbManager.openDevice(this.usbDevice);
            if (usbDeviceConnection == null) {
                throw new ChannelTimeoutException("Can not open the device");
            }

            usbDeviceConnection.claimInterface(usbInterface, false);
            this.name = name;
            type = 2;
        } catch (Exception e) {
            // Every failure, including the specific throws above, becomes the same message, and
            // the original exception is dropped.
            throw new ChannelTimeoutException("Can not open the device");
        }
    }

    @Override
    public final int read(byte[] buffer, int numBytes) throws ChannelTimeoutException {
        return bulkRead(buffer, numBytes, readTimeoutMs);
    }

    @Override
    public final void close() {
        try {
            // Trailer choice: flag bit 1 sends an empty write, bits 8 or 16 send three zero bytes,
            // and otherwise there is a 2 ms pause. A failure is only logged, so the interface is
            // still released.
            if ((flags & 1) != 0) {
                bulkWrite(new byte[]{});
            } else if ((flags & 8) != 0 || (flags & 16) != 0) {
                bulkWrite(new byte[3]);
            } else {
                Thread.sleep(2L);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            usbDeviceConnection.releaseInterface(usbInterface);
            usbDeviceConnection.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Wait until the timeout expires for new data to come in
    @Override
    public final int readWait(byte[] buffer, int numBytes) throws ChannelTimeoutException {
        return bulkRead(buffer, numBytes, readTimeoutMs);
    }

    // Return immediately if there is no data to be read
    @Override
    public final int readPoll(byte[] buffer, int numBytes) throws ChannelTimeoutException {
        // readPoll uses 1 ms, the smallest timeout bulkRead passes to the transfer.
        return bulkRead(buffer, numBytes, 1);
    }

    @Override
    public final void writeQueued() throws ChannelTimeoutException {
        CommandBuffer cb = commandQueue.poll();
        if (cb == null) {
            return;
        }

        byte[] replyData = ((CommandPayload) cb.packet).data;
        try {
            bulkWrite(replyData);
        } catch (Exception ex) {
            // Any write failure, including claim and "Write Fail" errors, is rethrown with code
            // 1009.
            throw new ChannelTimeoutException(1009);
        }
    }

    /**
     * Walks every interface of the device and matches endpoints by reference; returns null when no
     * interface holds the endpoint.
     */
    public final UsbInterface findInterfaceFor(UsbEndpoint endpoint) {
        for (int i = 0; i < usbDevice.getInterfaceCount(); ++i) {
            UsbInterface usbInterface = usbDevice.getInterface(i);

            for (int j = 0; j < usbInterface.getEndpointCount(); ++j) {
                if (usbInterface.getEndpoint(j) == endpoint) {
                    return usbInterface;
                }
            }
        }

        return null;
    }

    // Request permission to use the USB device
    public final void requestPermission(UsbDevice usbDevice) {
        // When permission is already granted, it returns without registering the receiver or
        // prompting the user.
        if (usbManager.hasPermission(usbDevice)) {
            return;
        }

        int flags;

        // From Android 12, a PendingIntent must state its mutability, so FLAG_IMMUTABLE is added
        // there; FLAG_UPDATE_CURRENT reuses any existing matching intent.
        flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT;

        // The PendingIntent and the filter use the same action string, so the registered receiver
        // gets the permission result.
        PendingIntent permissionIntent = PendingIntent.getBroadcast(context, 0, new Intent("com.norvazo.port.android.USB_PERMISSION"), flags);
        IntentFilter intentFilter = new IntentFilter("com.norvazo.port.android.USB_PERMISSION");

        // From Android 14, receivers registered at runtime must declare whether they are exported;
        // RECEIVER_NOT_EXPORTED keeps this one internal to the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            context.registerReceiver(permissionReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(permissionReceiver, intentFilter);
        }

        // The call returns at once; the user's answer arrives later as a broadcast.
        usbManager.requestPermission(usbDevice, permissionIntent);

        long time = System.currentTimeMillis();

        // Poll until the permission is granted or the timeout expires
        while (!usbManager.hasPermission(usbDevice)) {
            try {
                Thread.sleep(100L);
            } catch (Exception e) {
            }

            long elapsed = System.currentTimeMillis() - time;
            // The loop checks every 100 ms and ends on grant or after 30000 ms. The method returns
            // either way, so the caller learns nothing about the outcome here.
            if (elapsed >= permissionTimeoutMs) {
                break;
            }
        }

        usbManager.hasPermission(usbDevice);
    }

    // Returns the number of bytes read into the buffer after reading bulk USB data
    public final int bulkRead(byte[] buffer, int numBytes, int timeoutMs) throws ChannelTimeoutException {
        int bytesRead = 0;

        try {
            // The force flag claims the interface even when a kernel driver holds it; a failed
            // claim is reported as 1009.
            if (!usbDeviceConnection.claimInterface(findInterfaceFor(bulkIn), true)) {
                throw new ChannelTimeoutException(1009);
            }

            // One transfer reads at most one packet of getMaxPacketSize bytes. Example: 64-byte
            // packets, 40 bytes received and numBytes 64 gives 40 bytes copied into buffer.
            byte[] temp = new byte[bulkIn.getMaxPacketSize()];
            // Zero or negative timeouts are raised to 1 ms, because bulkTransfer treats 0 as
            // waiting forever.
            int timeout = timeoutMs <= 0 ? 1 : timeoutMs;
            bytesRead = usbDeviceConnection.bulkTransfer(bulkIn, temp, bulkIn.getMaxPacketSize(), timeout);
            bytesRead = numBytes < bytesRead ? numBytes : bytesRead;
            if (bytesRead > 0) {
                for (int i = 0; i < bytesRead; ++i) {
                    buffer[i] = temp[i];
                }
            } else {
                // A negative transfer result, meaning an error or a timeout, is reported as 0
                // bytes read.
                bytesRead = 0;
            }
        } catch (Exception e) {
            throw new ChannelTimeoutException(1009);
        }

        return bytesRead;
    }

    /**
     * Blocking write: loops until the full buffer is written.
     * Large buffers or double-block mode double the transfer timeout.
     */
    public final void bulkWrite(byte[] buffer) throws InterruptedException, ChannelTimeoutException {
        if (!usbDeviceConnection.claimInterface(findInterfaceFor(bulkOut), true)) {
            throw new ChannelTimeoutException("Can not connect the device");
        }

        // Total number of bytes to send (remaining bytes to write)
        int bytesToWrite = buffer.length;
        int offset = 0, timeMs = writeTimeoutMs;
        // Example: a 4000-byte buffer gets 16000 ms per transfer, while exactly 3072 bytes keeps
        // 8000 ms.
        if (bytesToWrite > 3072 || doubleBlocks) {
            timeMs <<= 1;
        }

        while (bytesToWrite > 0) {
            // The value of bytesToWrite might change on each pass
            // Ensure the size of txBuffer and bytesToWrite always match
            byte[] txBuffer = new byte[bytesToWrite];
            // Each pass copies only the unsent tail. Example: for 5000 bytes, if the first
            // transfer accepts 4096, the next pass copies 904 bytes starting at offset 4096.
            System.arraycopy(buffer, offset, txBuffer, 0, bytesToWrite);

            // The timeout applies to each transfer, not to the whole buffer.
            int bytesWritten = usbDeviceConnection.bulkTransfer(bulkOut, txBuffer, txBuffer.length, timeMs);
            // Error occurred or the device disconnected
            if (bytesWritten < 0) {
                // A negative result means an error or a disconnected device, and the remaining
                // bytes are not sent.
                throw new ChannelTimeoutException("Write Fail");
            }

            // Advance data pointer as needed
            offset += bytesWritten;
            bytesToWrite -= bytesWritten;
            Thread.sleep(2L);
        }
    }
}
