package unnamed;

/**
 * Sign-out callback holding the API client connection that RunnableTask 25 disconnects.
 */
public final class SignOutCallback {
    public Object connection;
}
