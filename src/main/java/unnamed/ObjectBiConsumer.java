/*
 * Takes two untyped arguments; each implementer casts them to the types it expects.
 */
package unnamed;

public interface ObjectBiConsumer {
    void accept(Object first, Object second);
}
