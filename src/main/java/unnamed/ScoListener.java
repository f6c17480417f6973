package unnamed;

/**
 * Marks a user of a {@link BluetoothScoManager}; the manager starts and stops SCO on each.
 */
public interface ScoListener {
}
