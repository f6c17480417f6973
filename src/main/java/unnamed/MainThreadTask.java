package unnamed;

/** A server-row action run on the main thread (RevokeOperatorTask's row constructor). */
public interface MainThreadTask {
    void launchServerEntry();
}
