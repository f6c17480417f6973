package unnamed;

/**
 * Outcome of a backend call: success and the returned text.
 */
public final class ApiResult {
    public final boolean success;
    public final String body;

    public ApiResult(boolean success, String body) {
        this.success = success;
        this.body = body == null ? "" : body;
    }
}
