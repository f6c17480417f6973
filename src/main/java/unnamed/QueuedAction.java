package unnamed;

/**
 * A received reaction waiting in ReactionDispatcher.pendingQueue; ready once its receipt was
 * checked, count being the verified reaction (0 when it failed).
 */
public final class QueuedAction {
    public boolean ready;
    public int count;
    public final PanelRequest request;

    public QueuedAction(PanelRequest request) {
        this.request = request;
    }
}
