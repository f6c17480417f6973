package unnamed;

/**
 * Error reported when the credential selector screen cannot be launched.
 */
public final class SelectorLaunchError extends Exception {
    public SelectorLaunchError(String message, int type) {
        super(message);
    }
}
