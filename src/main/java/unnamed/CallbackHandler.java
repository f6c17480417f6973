/*
 * Dispatches Handler messages for pending results by their what code. Code 2 treats the message
 * object as a BasePendingResult and calls c with Status.i. Code 1 carries a Pair: a non-null first
 * element hands off to CallbackDispatch.deliver, and otherwise the second element is read as a
 * ResultValue. Any other code is logged with Log.wtf and an Exception for its stack trace, and is
 * then dropped.
 */
package unnamed;

import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.Pair;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

public final class CallbackHandler extends MainHandler {

    public CallbackHandler(Looper looper, int flags) {
        super(looper, flags);
    }

    @Override
    public final void handleMessage(Message msg) {
        int what = msg.what;
        if (what != 1) {
            if (what != 2) {
                Log.wtf(
                        "BasePendingResult",
                        Texts.concat(what, "Don't know how to handle message: "),
                        new Exception());
                return;
            }
            ((BasePendingResult) msg.obj).c(Status.i);
            return;
        }
        Pair pair = (Pair) msg.obj;
        // Only the presence of the first element decides the path; its value is not passed to
        // deliver.
        if (pair.first != null) {
            CallbackDispatch.deliver();
            return;
        }
        ResultValue result = (ResultValue) pair.second;
        try {
            // No callback is present, so delivering the result fails with a NullPointerException.
            throw null;
        } catch (RuntimeException e) {
            PendingResultHolder holder = BasePendingResult.j;
            throw e;
        }
    }
}
