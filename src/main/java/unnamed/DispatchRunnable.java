/*
 * Runnable that, when run, fetches the current listener from a ListenerHolder, casts it to
 * ItemConsumer and passes it the stored item; both switch branches take this same path.
 */
package unnamed;

public final class DispatchRunnable implements Runnable {
    public final ListenerHolder holder;
    public final Item item;
    public final int type;

    public DispatchRunnable(ListenerHolder holder, Item item, int type) {
        this.holder = holder;
        this.item = item;
        this.type = type;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0: {
                final ListenerHolder holder = this.holder;
                final Item item = this.item;
                // The listener is looked up when run executes, not when the runnable is built, and
                // the cast throws if the holder returns another type.
                final ItemConsumer callback = (ItemConsumer) holder.get();

                callback.accept(item);
                return;
            }
            default: {
                final ListenerHolder holder = this.holder;
                final Item item = this.item;
                final ItemConsumer callback = (ItemConsumer) holder.get();
                callback.accept(item);
                return;
            }
        }
    }
}
