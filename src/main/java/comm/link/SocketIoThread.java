package comm.link;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Background socket worker.
 *
 * <p>Runs a connect or a write operation on a worker thread.
 */
public final class SocketIoThread extends Thread {
    /** The SocketLink that contains the socket connection */
    public final SocketLink owner;
    /** InetSocketAddress or byte[] depending on constructor call */
    public final Serializable payload;
    /** Connect timeout when connecting, or the bytes available after a write */
    public int resultCount;
    /** Flag indicating the connect or write occurred or not */
    public volatile boolean success;
    /** Which flavor of constructor did we call */
    public final int mode;

    // Connect mode
    public SocketIoThread(SocketLink socketLink, InetSocketAddress inetSocketAddress, int timeout) {
        mode = 0;
        owner = socketLink;
        payload = inetSocketAddress;
        resultCount = timeout;
        success = false;
    }

    // Write mode
    public SocketIoThread(SocketLink socketLink, byte[] buffer) {
        mode = 1;
        owner = socketLink;
        payload = buffer;
        success = false;
        resultCount = 0;
    }

    // Connects a new socket or writes the buffer, depending on the mode
    @Override
    public final void run() {
        switch (mode) {
            case 0:
                owner.socket = null;

                try {
                    owner.socket = new Socket();
                    owner.socket.connect((InetSocketAddress) payload, resultCount);
                    success = true;
                } catch (IOException ex) {
                    success = false;
                    try {
                        owner.socket.close();
                    } catch (IOException e) {
                    }
                }
                break;
            case 1:
                resultCount = 0;

                try {
                    owner.output.write((byte[]) payload, 0, ((byte[]) payload).length);
                    owner.output.flush();
                } catch (IOException ex) {
                    success = false;
                    return;
                }

                try {
                    Thread.sleep(2L);
                } catch (Exception e) {
                }

                try {
                    resultCount = owner.input.available();
                    success = true;
                } catch (IOException ex) {
                    success = false;
                }
                break;
        }
    }
}
