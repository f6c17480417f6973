package unnamed;

/**
 * A reaction in the overlay's 20-second window: when it arrived (uptime), the reaction 1..40 and
 * the sender's name.
 */
public final class ReactionEntry {
    public final long timestamp;
    public final int count;
    public final String inviteCode;
    public boolean shown;

    public ReactionEntry(long timestamp, int count, String inviteCode) {
        this.timestamp = timestamp;
        this.count = count;
        this.inviteCode = inviteCode;
    }
}
