package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class CallbackNotifier implements Runnable {
    public final int kind;   // 0 = font request failure, 1 = init callbacks, other = Consumer2
    public final Object target;   // FontOwner / ArrayList of rg / Consumer2
    public final int state;  // value passed on; for kind 1: 1 calls b(), anything else a()

    /**
     * @param initCallbacks the callbacks to notify
     * @param stateToNotify 1 calls b() on each callback, any other value calls a()
     */
    public CallbackNotifier(List initCallbacks, int stateToNotify, Throwable ex) {
        kind = 1;

        dm.k(initCallbacks, "initCallbacks cannot be null");
        // The list is copied, so later changes to the caller's list do not change who is notified.
        this.target = new ArrayList<>(initCallbacks);
        this.state = stateToNotify;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                final SibarugaUtils utils = (SibarugaUtils) (((FontOwner) (target)).listener);
                // When no listener is set, the failure is dropped silently.
                if (utils != null) {
                    utils.onFontRequestFailed(state);
                }
                return;
            case 1:
                final ArrayList<rg> arrayList = (ArrayList<rg>) (target);
                final int n = arrayList.size();
                int i = 0;
                // Any state other than 1 calls a() on every callback.
                if (state != 1) {
                    while (i < n) {
                        ((rg) (arrayList.get(i))).a();
                        ++i;
                    }
                } else {
                    while (i < n) {
                        ((rg) (arrayList.get(i))).b();
                        ++i;
                    }
                }
                return;
            // Any other kind treats target as a Consumer2 and passes state to it.
            default:
                ((Consumer2) target).accept(state);
        }
    }

    /**
     * target must match kind: FontOwner for 0, an ArrayList of rg for 1, and Consumer2 otherwise.
     */
    public CallbackNotifier(Object owner, int batchId, int kind) {
        this.kind = kind;
        target = owner;
        state = batchId;
    }
}
