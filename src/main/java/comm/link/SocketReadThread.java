package comm.link;

import java.io.IOException;

/**
 * Background socket worker.
 *
 * <p>Runs a timed read on a worker thread.
 */
public final class SocketReadThread extends Thread {
    /** The SocketLink that contains the socket connection */
    public final SocketLink owner;
    /** Place to fill thread results */
    public final byte[] buffer;
    /** Maximum number of bytes to read */
    public final int bufferSize;
    /** Number of bytes read into the buffer */
    public int bytesRead;
    /** Flag indicating whether the read succeeded */
    public volatile boolean success;
    /** Timeout value in milliseconds */
    public final int timeoutMs;

    public SocketReadThread(SocketLink socketLink, byte[] buffer, int bufferSize, int timeoutMs) {
        owner = socketLink;
        this.buffer = buffer;
        this.bufferSize = bufferSize;
        this.timeoutMs = timeoutMs;
        success = false;
        bytesRead = 0;
    }

    // Read an existing buffer on the socket
    @Override
    public final void run() {
        bytesRead = 0;

        try {
            long time = System.currentTimeMillis();
            long endTime = time + (long) timeoutMs;

            while (true) {
                bytesRead = owner.input.available();
                if (bytesRead > 0) {
                    // Read all of the available data or till we run out of room
                    bytesRead = bufferSize < bytesRead ? bufferSize : bytesRead;

                    for (int i = 0; i < bytesRead; ++i) {
                        buffer[i] = (byte) owner.input.read();
                    }

                    break;
                }

                try {
                    Thread.sleep(5L);
                } catch (Exception e) {
                }

                time = System.currentTimeMillis();
                if (time >= endTime) {
                    break;
                }
            }

            success = true;
        } catch (IOException e) {
            success = false;
        }
    }
}
