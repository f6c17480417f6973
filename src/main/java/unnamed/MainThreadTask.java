package unnamed;

/**
 * A row action that runs on the main thread: RevokeOperatorTask's row form opens the server
 * entry editor for its row.
 */
public interface MainThreadTask {
    void launchServerEntry();
}
