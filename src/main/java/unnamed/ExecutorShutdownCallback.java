package unnamed;

import androidx.emoji2.text.MetadataRepo;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Callback wrapper that shuts down the executor once the wrapped callback has
 * been told about success or failure.
 */
public final class ExecutorShutdownCallback extends ChangeEvent {
    public final ThreadPoolExecutor executor;
    /** The wrapped callback. */
    public final ChangeEvent delegate;

    public ExecutorShutdownCallback(ChangeEvent delegate, ThreadPoolExecutor executor) {
        this.delegate = delegate;
        this.executor = executor;
    }

    @Override
    public final void onFailed(final Throwable throwable) {
        // finally shuts the executor down even when the delegate throws; the exception still
        // propagates, and already queued tasks still run.
        try {
            delegate.onFailed(throwable);
        } finally {
            executor.shutdown();
        }
    }

    /**
     * Forwards the result and then shuts down the executor.
     */
    @Override
    public final void onLoaded(MetadataRepo result) {
        try {
            delegate.onLoaded(result);
        } finally {
            executor.shutdown();
        }
    }
}
