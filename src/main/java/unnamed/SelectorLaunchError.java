package unnamed;

/**
 * Error reported when the credential selector screen cannot be launched; type is the error kind.
 */
public final class SelectorLaunchError extends Exception {
    public final int type;

    public SelectorLaunchError(String message, int type) {
        super(message);
        this.type = type;
    }
}
