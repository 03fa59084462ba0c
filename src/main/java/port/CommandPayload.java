/*
 * Keeps the caller's array by reference, as PortConnection.write passes it.
 */
package port;

/** The bytes of one queued write. */
public final class CommandPayload {
    public byte[] data;

    public CommandPayload( byte[] data ) {
        this.data = data;
    }
}
