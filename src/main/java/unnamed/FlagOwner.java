package unnamed;

/**
 * Owner of the flag that SwitchRunnable's tag 0 clears. The first commit names only that member.
 */
public final class FlagOwner {
    public boolean active;
}
