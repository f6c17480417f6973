/*
 * Holds a ResultConsumer and a ChangeEvent together in two final fields.
 */
package unnamed;

public final class SourceCallbackPair {
    public final ResultConsumer source;
    public final ChangeEvent callback;

    public SourceCallbackPair(ResultConsumer source, ChangeEvent callback) {
        this.source = source;
        this.callback = callback;
    }
}
