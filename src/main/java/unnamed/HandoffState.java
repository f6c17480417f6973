package unnamed;

/**
 * Whether the hand-off from the server list to the room screen is still going on.
 */
public final class HandoffState {
    public static volatile boolean inProgress;
}
