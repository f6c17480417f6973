/*
 * Gives each thread its own starting value chosen by kind: a new Random for 0, FALSE for 1, and a
 * Long zero for any other kind.
 */
package unnamed;

import java.util.Random;

public final class DefaultValueThreadLocal extends ThreadLocal {

    public final int kind;

    public DefaultValueThreadLocal(final int kind) {
        this.kind = kind;
    }

    @Override
    public final Object initialValue() {
        switch (kind) {
            case 0:
                return new Random();
            case 1:
                return Boolean.FALSE;
            default:
                return Long.valueOf(0L);
        }
    }
}
