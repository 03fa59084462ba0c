package comm.link;

import java.net.InetAddress;

/**
 * Checks on a worker thread whether a host is reachable.
 */
public final class ReachabilityProbe extends Thread {
    public String host;
    public int timeoutMs;
    public volatile boolean reachable;

    @Override
    public final void run() {
        try {
            InetAddress addr = InetAddress.getByName(host);
            reachable = addr.isReachable(timeoutMs);
        } catch (Exception e) {
            reachable = false;
        }
    }
}
