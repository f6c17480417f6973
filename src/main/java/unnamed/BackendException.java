/*
 * Checked exception that carries an optional message or a wrapped cause; a null message stays
 * null.
 */
package unnamed;

public final class BackendException extends Exception {
    public BackendException(String message) {
        super(message != null ? message.toString() : null);
    }

    public BackendException() {
    }

    public BackendException(Throwable cause) {
        super(cause);
    }
}
