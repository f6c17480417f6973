package unnamed;

/**
 * Signals an integer value that cannot be used where it was read.
 */
public final class IntegerValueException extends Exception {
    public IntegerValueException(String message) {
        super(message);
    }
}
