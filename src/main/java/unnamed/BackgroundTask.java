/*
 * Runs a TaskBody on a shared static thread pool and hands results to the main thread. Each
 * instance builds its own ResultSinkTask and ResultPosterTask around itself and holds flags and a
 * one-count latch for tracking its progress. run simply calls the callback. postResult wraps the
 * task and a value in a PostedResult and sends it through one MainHandler bound to the main
 * Looper, which all instances share.
 */
package unnamed;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class BackgroundTask implements Runnable {
    public static final ThreadPoolExecutor executor;
    public static MainHandler mainHandler;
    public final TaskBody callback;
    public final ResultPosterTask resultPoster;
    public final ResultSinkTask resultSink;
    public final AtomicBoolean started;
    public volatile int state;
    public final AtomicBoolean cancelled;
    public final CountDownLatch doneLatch;

    static {
        // With a core size of 5, a queue of 10 and a maximum of 128, threads beyond the fifth
        // start only after the queue already holds 10 tasks. Once 128 threads are busy and the
        // queue is full, BoundedRejectHandler receives the overflow.
        final BoundedRejectHandler pressureHandler = new BoundedRejectHandler(1);
        final LinkedBlockingQueue<Runnable> backgroundTaskQueue = new LinkedBlockingQueue<>(10);
        executor = new ThreadPoolExecutor(5, 128, 1L, TimeUnit.SECONDS, backgroundTaskQueue, pressureHandler);
    }

    public BackgroundTask(final TaskBody callback) {
        this.callback = callback;
        // A new task begins in state 1 with both flags false, and the latch needs exactly one
        // countDown to release waiters.
        this.state = 1;
        this.started = new AtomicBoolean();
        this.cancelled = new AtomicBoolean();
        this.resultSink = new ResultSinkTask(this);
        this.resultPoster = new ResultPosterTask(this, this.resultSink);
        this.doneLatch = new CountDownLatch(1);
    }

    public final void postResult(final Object o) {
        MainHandler handler;
        // The handler is created lazily under the class lock, so two threads posting at the same
        // time still share a single MainHandler.
        synchronized (BackgroundTask.class) {
            handler = BackgroundTask.mainHandler;
            if (handler == null) {
                handler = new MainHandler(Looper.getMainLooper(), 0, false);
                BackgroundTask.mainHandler = handler;
            }
        }
        // The message uses code 1, and its object pairs this task with the posted value.
        handler.obtainMessage(1, new PostedResult(this, o)).sendToTarget();
    }

    @Override
    public final void run() {
        // The task body runs on whichever executor thread picks up this task.
        this.callback.perform();
    }
}
