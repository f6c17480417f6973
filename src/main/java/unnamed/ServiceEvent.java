package unnamed;

/**
 * An event the service queues for itself; type 0x20000000 carries the server properties.
 */
public final class ServiceEvent {
    public int nMsgType;
    public Object payload;
}
