/*
 * Creates an empty collection chosen by kind: 27 gives an ArrayList, 28 a ConcurrentHashMap, and
 * any other value a ConcurrentSkipListMap. The static helpers don't use kind; they read or write a
 * Configuration's colorMode field and cast an object to OnBackInvokedDispatcher, throwing
 * ClassCastException for any other type.
 */
package unnamed;

import android.content.res.Configuration;
import android.window.OnBackInvokedDispatcher;

import java.util.concurrent.ConcurrentHashMap;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentSkipListMap;

public final class CollectionFactory2 implements CollectionFactory {
    public final int kind;

    public CollectionFactory2(int n) {
        this.kind = n;
    }

    @Override
    public Object createCollection() {
        switch (this.kind) {
            case 27:
                return new ArrayList();
            case 28:
                return new ConcurrentHashMap();
            default:
                return new ConcurrentSkipListMap();
        }
    }

    public static int getColorMode(Configuration configuration) {
        return configuration.colorMode;
    }

    public static OnBackInvokedDispatcher asBackInvokedDispatcher(Object object) {
        return (OnBackInvokedDispatcher) object;
    }

    public static void setColorMode(Configuration configuration, int n) {
        configuration.colorMode = n;
    }
}
