/*
 * Runnable with two behaviours chosen by constructor. The three-argument form swaps two views
 * through ViewSwapper.swap on the swapper's target. The no-argument form expects its public fields
 * to be filled in before run. In that form it calls second, treats any Exception as a null result,
 * and posts a PostRunnable carrying third and the result to the Handler in first.
 */
package unnamed;

import android.os.Handler;
import android.view.View;

public final class TaskRunnable implements Runnable {
    public final int kind;
    public Object first;
    public Object second;
    public Object third;

    public TaskRunnable(ViewSwapper viewSwapper, View view, View view2) {
        this.kind = 0;
        this.first = viewSwapper;
        this.second = view;
        this.third = view2;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ViewSwapper.swap(((ViewSwapper) this.first).target, (View) this.second, (View) this.third);
                return;
            default:
                Object obj = null;
                try {
                    obj = ((BackgroundCall) this.second).call();
                } catch (Exception unused) {
                }
                ResultHandler resultHandler = (ResultHandler) this.third;
                ((Handler) this.first).post(new PostRunnable(resultHandler, obj, 5, false));
                return;
        }
    }

    public TaskRunnable() {
        this.kind = 1;
    }
}
