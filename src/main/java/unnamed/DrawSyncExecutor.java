/*
 * Executor that runs a task during the next draw of an activity's window. execute stores the task
 * in pendingTask. If attach has already registered the draw listener, it requests a redraw;
 * otherwise it posts a SwitchRunnable on the next animation frame. onDraw runs the pending task,
 * and the listener is removed by run, posted to the decor view. That happens once drawState
 * reports done, or once a draw with no task comes ten seconds after construction.
 */
package unnamed;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

import java.util.concurrent.Executor;

public final class DrawSyncExecutor implements ViewTreeObserver.OnDrawListener,
        Runnable, Executor {
    public final ComponentHost activity;
    public final long deadline;
    /**
     * True while this object is registered as a draw listener, so repeated attach calls register
     * it only once.
     */
    public boolean drawn;
    public Runnable pendingTask;

    public DrawSyncExecutor(ComponentHost activity) {
        this.activity = activity;
        deadline = SystemClock.uptimeMillis() + 10000;
        drawn = false;
    }

    public final void attach(View view) {
        if (!drawn) {
            drawn = true;
            view.getViewTreeObserver().addOnDrawListener(this);
        }
    }

    @Override
    public final void execute(Runnable task) {
        pendingTask = task;
        View decor = activity.getWindow().getDecorView();

        if (drawn) {
            // invalidate is used on the main thread; other threads must use postInvalidate.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                decor.invalidate();
                return;
            }

            decor.postInvalidate();
            return;
        }

        decor.postOnAnimation(new SwitchRunnable(5, this));
    }

    @Override
    public final void onDraw() {
        Runnable task = pendingTask;

        if (task != null) {
            task.run();
            pendingTask = null;
            ChannelPropResult result = activity.drawState;
            boolean isDone;
            synchronized (result.lock) {
                isDone = result.done;
            }
            // stop listening once the pending work has been reported
            if (isDone) {
                drawn = false;
                Window window = activity.getWindow();
                View decorView = window.getDecorView();
                // Removal is posted instead of done here because ViewTreeObserver does not allow
                // removing an OnDrawListener while onDraw is being dispatched.
                decorView.post(this);
            }
            return;
        }

        // give up listening after the deadline passes
        if (SystemClock.uptimeMillis() > deadline) {
            drawn = false;
            Window window = activity.getWindow();
            View decorView = window.getDecorView();
            decorView.post(this);
        }
    }

    @Override
    public final void run() {
        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        ViewTreeObserver observer = decorView.getViewTreeObserver();
        observer.removeOnDrawListener(this);
    }
}
