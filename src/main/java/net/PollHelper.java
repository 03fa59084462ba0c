/*
 * Pings a host up to count times with InetAddress.isReachable and returns at the first answer.
 */
package net;

import java.net.InetAddress;

/** Asks a host for an answer: 2 when it answered, -1 when none came yet. */
public final class PollHelper {
    public int poll( String ip, int count, int timeoutMs ) {
        try {
            InetAddress address = InetAddress.getByName( ip );
            for ( int i = 0; i < count; i++ ) {
                if ( address.isReachable( timeoutMs ) ) {
                    return 2;
                }
            }
        } catch ( Exception e ) {
        }
        // An unknown host or any other failure also yields -1, as does count 0.
        return -1;
    }
}
