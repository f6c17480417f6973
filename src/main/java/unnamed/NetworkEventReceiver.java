/*
 * Adds nothing to ReceiverActionHelper; the host and cancellation token go straight to its
 * constructor.
 */
package unnamed;

public final class NetworkEventReceiver extends ReceiverActionHelper {
    public NetworkEventReceiver(ReceiverHost host, CancellationToken cancellationToken) {
        super(host, cancellationToken);
    }
}
