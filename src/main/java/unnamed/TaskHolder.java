/*
 * Mutable holder for one PendingTask reference, null until it is set.
 */
package unnamed;

public final class TaskHolder {
    public PendingTask task;
}
