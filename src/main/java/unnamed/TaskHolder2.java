/*
 * Mutable holder for a FutureTask with start and end times and a state code.
 */
package unnamed;

import java.util.concurrent.FutureTask;

public final class TaskHolder2 {
    public FutureTask task;
    public long startTime;
    public long endTime;
    public int state;
}
