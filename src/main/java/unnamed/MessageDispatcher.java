/*
 * Receives backend results and hands them to the owner's handler rather than handling them on the
 * calling thread. The subscriber is found in the owner's subscribers map, keyed by this
 * dispatcher's callback.
 */
package unnamed;

import java.util.Set;

public final class MessageDispatcher implements ResultCallback {

    public final DispatchOwner owner;

    public PendingCall current;

    public Set listeners;
    public boolean closed;
    public final DispatchClient key;
    public final DispatchCallback callback;

    public MessageDispatcher(DispatchOwner dispatchOwner, DispatchClient key, DispatchCallback callback) {
        this.owner = dispatchOwner;
        this.current = null;
        this.listeners = null;
        this.closed = false;
        this.key = key;
        this.callback = callback;
    }

    public final void dispatchToSubscriber(BackendResult backendResult) {
        DispatchSubscriber subscriber = (DispatchSubscriber) owner.subscribers.get(callback);
        // When no subscriber is registered for the callback, the result is dropped without an
        // error.
        if (subscriber != null) {
            subscriber.handleResult(backendResult);
        }
    }

    @Override
    public final void onResult(BackendResult result) {
        // Only posts here. Delivery happens later on whatever thread runs owner.handler.
        owner.handler.post(new PostRunnable(this, 8, result));
    }

}
