/*
 * Hands out the Random held in a DefaultValueThreadLocal built with 0, casting what get() returns.
 */
package unnamed;

import java.util.Random;

public final class RandomProvider extends RandomBase {
    public final DefaultValueThreadLocal threadLocalRandom =
            new DefaultValueThreadLocal(0);

    @Override
    public final Random getRandom() {
        Object random = threadLocalRandom.get();
        return (Random) random;
    }
}
