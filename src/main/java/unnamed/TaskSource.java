/*
 * Completes the CompletableTask it owns with a result or an error, setting the state under the
 * task's lock and flushing listeners after the lock is released.
 */
package unnamed;

public final class TaskSource {

    public final CompletableTask task = new CompletableTask();

    public final void setError(final TaskFailure exception) {
        final CompletableTask task = this.task;
        synchronized (task.lock) {
            // Unlike trySetException, setError and setResult go through checkNotComplete before
            // marking the task done.
            task.checkNotComplete();
            task.complete = true;
            task.exception = exception;
        }
        task.listeners.flush(task);
    }

    public final void setResult(final Object o) {
        final CompletableTask task = this.task;
        synchronized (task.lock) {
            task.checkNotComplete();
            task.complete = true;
            task.result = o;
        }
        task.listeners.flush(task);
    }

    public final void trySetException(final Exception ex) {
        final CompletableTask task = this.task;
        // The null check happens before the lock is taken; an already completed task makes this
        // return without flushing listeners again.
        ArgumentChecks.checkNotNull(ex, "Exception must not be null");
        synchronized (task.lock) {
            if (task.complete) {
                return;
            }
            task.complete = true;
            task.exception = ex;
        }
        task.listeners.flush(task);
    }
}
