/*
 * Connects to a TCP host and port with retries and exposes the socket as a PortConnection. Every
 * blocking socket operation runs on a short-lived worker thread that is started and joined at
 * once, so each call is still synchronous. The constructor retries SocketIoThread connects with
 * growing per-attempt timeouts until one succeeds or the overall limit passes; the worker stores
 * the new Socket in the shared socket field, and the constructor then takes its streams. Reads go
 * through readTimed and SocketReadThread; writes go through sendBytes, which checks that the host
 * answers before writing.
 */
package comm.link;

import android.os.Build;

import util.HostReachability;

import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import escpos.PrinterManager;

import net.PollHelper;

import port.ChannelTimeoutException;
import port.CommandBuffer;
import port.CommandPayload;
import port.PortConnection;

/**
 * TCP transport; blocking socket calls run on worker threads.
 */
public final class SocketLink extends PortConnection {
    /**
     * Assigned by the SocketIoThread connect worker, and holds the socket of the latest attempt.
     */
    public Socket socket = null;

    public SocketLink(String name, String address, int tcpPort, int connectTimeout) throws ChannelTimeoutException {
        host = address;
        port = tcpPort;
        boolean opened = false;
        InetSocketAddress inetSocketAddress = new InetSocketAddress(host, port);
        // The overall limit is at least PrinterManager.MIN_TIMEOUT ms; smaller values are raised
        // to it.
        int originalLimit = connectTimeout <= PrinterManager.MIN_TIMEOUT ? PrinterManager.MIN_TIMEOUT : connectTimeout;
        // Per-attempt connect timeout handed to SocketIoThread, in ms.
        int retryBackoff = 200;
        long time = System.currentTimeMillis();
        long endTime = time + originalLimit;

        long elapsed;
        int attemptNumber = 0;

        do {
            // Cap the attempt timeout at the remaining time
            elapsed = endTime - time;
            // Clamps the attempt to the time left: with 700 ms remaining and a backoff of 1000,
            // this attempt gets 700.
            if (elapsed > 0L && retryBackoff > elapsed) {
                retryBackoff = (int) elapsed;
            }

            // Run the socket connect on a separate thread
            SocketIoThread t = new SocketIoThread(this, inetSocketAddress, retryBackoff);
            t.start();

            try {
                // If join is interrupted, the worker's result is read as it stands at that moment.
                t.join();
            } catch (InterruptedException e) {
            }

            opened = t.success;
            ++attemptNumber;
            if (opened) {
                break;
            }

            try {
                // The pause counts against the overall limit because time is re-read only after
                // it.
                Thread.sleep(100L);
            } catch (Exception e) {
            }

            // Back off: 200, 300, 500, 1000, then 1000 ms more per attempt
            if (attemptNumber == 1) {
                retryBackoff = 300;
            } else if (attemptNumber == 2) {
                retryBackoff = 500;
            } else if (attemptNumber == 3) {
                retryBackoff = 1000;
            } else {
                retryBackoff += 1000;
            }

            // With a 2000 ms limit and connects that use their full timeout, attempts run about
            // 200, 300 and 500 ms, then only the 700 ms that remain.
            time = System.currentTimeMillis();
        } while (time < endTime);

        if (!opened) {
            throw new ChannelTimeoutException( "Can not open the device");
        }

        try {
            // Blocking reads on the stream throw after 4 s without data.
            socket.setSoTimeout( 4000);
            output = new PrintStream(socket.getOutputStream(), false);
            input = socket.getInputStream();
        } catch (Exception ex) {
            throw new ChannelTimeoutException( "Can not open the device");
        }

        this.name = name;
        type = 6;
    }

    @Override
    public final int read(byte[] buffer, int numBytes) throws ChannelTimeoutException {
        // Plain reads wait at most 20 ms for data.
        return readTimed(buffer, numBytes, 20);
    }

    @Override
    public final void close() {
        // Trailer choice: flag bit 1 sends an empty write, bits 8 or 16 send three zero bytes, and
        // otherwise the host is probed for up to 1000 ms. A failure is only logged, so the streams
        // are still closed.
        try {
            if ((flags & 1) != 0) {
                sendBytes(new byte[]{});
            } else if ((flags & 8) != 0 || (flags & 16) != 0) {
                sendBytes(new byte[3]);
            } else {
                HostReachability.probe(1000, host);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // If one close throws, the later ones are skipped.
            input.close();
            output.close();
            socket.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Wait until the timeout expires for new data to come in
     * Repeat retrieving data until the timeout expires or there is data to send to the caller
     */
    @Override
    public final int readWait(byte[] buffer, int numBytes) throws ChannelTimeoutException {
        return readTimed(buffer, numBytes, 500);
    }

    // Return immediately if there is no data to be read
    @Override
    public final int readPoll(byte[] buffer, int numBytes) throws ChannelTimeoutException {
        // With a zero timeout, the worker checks available() once, sleeps 5 ms and returns.
        return readTimed(buffer, numBytes, 0);
    }

    @Override
    public final void writeQueued() throws ChannelTimeoutException {
        CommandBuffer cb = commandQueue.poll();
        if (cb == null) {
            return;
        }

        byte[] replyData = ((CommandPayload) cb.packet).data;
        try {
            sendBytes(replyData);
        } catch (Exception e) {
            // Any failure, including the host check in sendBytes, is rethrown with code 1009.
            throw new ChannelTimeoutException(1009);
        }
    }

    // Read with timeout on a worker thread
    // Return the number of bytes read into the buffer
    public final int readTimed(byte[] buffer, int numBytes, int timeoutMillis) throws ChannelTimeoutException {
        // The worker fills the caller's buffer, and join makes its writes visible to this thread.
        SocketReadThread t = new SocketReadThread(this, buffer, numBytes, timeoutMillis);
        t.start();

        try {
            t.join();
        } catch (InterruptedException e) {
        }

        // Only an IOException makes the read fail; a timeout with no data succeeds with 0 bytes.
        if (!t.success) {
            throw new ChannelTimeoutException(1009);
        }

        return t.bytesRead;
    }

    /**
     * Writes the buffer on a worker thread, after checking that the host
     * still answers (the check is skipped on the emulator).
     */
    public final void sendBytes(byte[] buffer) throws ChannelTimeoutException {
        String model = Build.PRODUCT;
        // Build.PRODUCT values that mark the Android emulator skip the host check.
        boolean isEmulator = "sdk".equals(model) || "google_sdk".equals(model);
        if (!isEmulator) {
            boolean reachable;
            if ((flags & 8) != 0) {
                String ipAddress = host;
                PollHelper pollHelper = new PollHelper();
                long time = System.currentTimeMillis();
                long endTime = time + 4000L;
                int state = 0;

                int poll;
                // Within 4000 ms, the first three tries are capped at 200, 500 and 1000 ms; after
                // that no cap applies, so the next try waits for all the time left. A result of -1
                // means no answer and leads to another try.
                for (poll = -1; time < endTime; time = System.currentTimeMillis()) {
                    long elapsed = endTime - time;
                    switch (state) {
                        case 0:
                            elapsed = elapsed <= 200L ? elapsed : 200L;
                            break;
                        case 1:
                            elapsed = elapsed <= 500L ? elapsed : 500L;
                            break;
                        case 2:
                            elapsed = elapsed <= 1000L ? elapsed : 1000L;
                            break;
                    }

                    poll = pollHelper.poll(ipAddress, 1, (int) elapsed);
                    if (poll != -1) {
                        break;
                    }

                    ++state;
                }

                // Only a poll result of 2 counts as reachable; any other result that ends the loop
                // makes the send fail.
                reachable = 2 == poll;
            } else {
                reachable = HostReachability.probe(4000, host);
            }

            if (!reachable) {
                throw new ChannelTimeoutException("Can not connect the device");
            }
        }

        // The worker reports success only after the write, the flush and a call to available() all
        // succeed.
        SocketIoThread t = new SocketIoThread(this, buffer);
        t.start();

        try {
            t.join();
        } catch (InterruptedException e) {
        }

        if (!t.success) {
            throw new ChannelTimeoutException(1009);
        }
    }
}
