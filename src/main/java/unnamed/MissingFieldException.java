package unnamed;

public final class MissingFieldException extends UnsupportedOperationException {
    public final NameVersion missingField;

    public MissingFieldException(NameVersion nameVersion) {
        this.missingField = nameVersion;
    }

    /**
     * String concatenation prints "Missing null" when missingField is null.
     */
    public final String getMessage() {
        return "Missing " + missingField;
    }
}
