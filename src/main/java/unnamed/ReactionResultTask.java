package unnamed;

import android.content.Context;

/**
 * Main-thread end of a receipt check: marks the queued reaction ready with the verified action and
 * lets the queue drain, unless the dispatcher was reset or the session changed meanwhile.
 */
public final class ReactionResultTask implements Runnable {
    public final ReactionDispatcher dispatcher;
    public final int generation;
    public final String token;
    public final Context context;
    public final QueuedAction action;
    public final BackgroundLoadTask onDone;
    public final int safeAction;

    public ReactionResultTask(ReactionDispatcher dispatcher, int generation, String token, Context context, QueuedAction action, BackgroundLoadTask onDone, int safeAction) {
        this.dispatcher = dispatcher;
        this.generation = generation;
        this.token = token;
        this.context = context;
        this.action = action;
        this.onDone = onDone;
        this.safeAction = safeAction;
    }

    @Override
    public void run() {
        if (generation == dispatcher.generation && token.equals(ReactionDispatcher.getGuestToken(context))) {
            action.count = safeAction;
            action.ready = true;
            dispatcher.drainQueue();
        }
        if (onDone != null) onDone.run();
    }
}
