/*
 * Wraps the packet untyped; PortConnection.write stores a CommandPayload in it.
 */
package port;

/** One entry of a link's write queue. */
public final class CommandBuffer {
    public Object packet;

    public CommandBuffer( Object packet ) {
        this.packet = packet;
    }
}
