/*
 * Runs a ReachabilityProbe thread for a host and timeout, then blocks the caller until it ends and
 * returns its reachable flag.
 */
package util;

import comm.link.ReachabilityProbe;

/** Host reachability check run on a worker thread. */
public final class HostReachability {
    public static boolean probe( int timeoutMs, String host ) {
        ReachabilityProbe probe = new ReachabilityProbe();
        probe.host = host;
        probe.timeoutMs = timeoutMs;
        probe.start();
        // join makes the calling thread wait for the probe, so call this off the main thread.
        try {
            probe.join();
        } catch ( InterruptedException e ) {
        }
        return probe.reachable;
    }
}
