package unnamed;

public interface ResultCallback {
    /**
     * Called with one BackendResult per delivered outcome.
     */
    void onResult(BackendResult result);
}
