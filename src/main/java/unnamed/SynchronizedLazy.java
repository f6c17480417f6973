/*
 * Computes a value on first request with double-checked locking and caches it; the UNINITIALIZED
 * marker in the volatile field means not yet computed.
 */
package unnamed;

import java.io.Serializable;

public final class SynchronizedLazy implements Serializable {
    public ValueFactory initializer;
    public volatile Object value;
    public final Object lock;

    public SynchronizedLazy(ValueFactory initializer) {
        this.initializer = initializer;
        this.value = ApplicationKey.UNINITIALIZED;
        this.lock = this;
    }

    public final Object getValue() {
        Object cached = this.value;
        ApplicationKey uninitialized = ApplicationKey.UNINITIALIZED;
        // Once set, the value is returned without locking; the volatile read makes the fully built
        // value visible across threads.
        if (cached != uninitialized) {
            return cached;
        }
        Object result;
        synchronized (this.lock) {
            result = this.value;
            // Rechecked under the lock so that two racing callers run create only once.
            if (result == uninitialized) {
                ValueFactory initializer = this.initializer;
                result = initializer.create();
                this.value = result;
                // The factory is dropped after use; if create throws, value stays unset and the
                // factory is kept, so the next call tries again.
                this.initializer = null;
            }
        }
        return result;
    }

    @Override
    public final String toString() {
        // Reading the field directly means toString never triggers the computation.
        return this.value != ApplicationKey.UNINITIALIZED ? String.valueOf(this.getValue()) : "Lazy value not initialized yet.";
    }
}
