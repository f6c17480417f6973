/*
 * Holds a shared concurrent map from normalized keys to ColorTag entries and resolves a few fixed
 * color names to int values.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

import java.util.Locale;

public abstract class ColorNames {
    public static final ConcurrentHashMap<String, ColorTag> colorsByName = new ConcurrentHashMap<>();

    public static int colorForName(String name) {
        // Null becomes the empty key and case is ignored, so "GOLD" hits the gold branch; any
        // unmatched name gets the final value.
        final String key = name == null ? "" : name.toLowerCase(Locale.ROOT);
        if ("gold".equals(key))
            return -14249;
        if ("magenta".equals(key))
            return -39207;
        if ("lime".equals(key))
            return -7536794;
        if ("orange".equals(key))
            return -30147;
        if ("white".equals(key))
            return -657416;
        return -8849665;
    }

    public static void putColor(int color, String argb8, String name, int priority) {
        // Keys are trimmed and upper-cased, so " ab " and "AB" share one entry; blank keys are
        // dropped and a repeated key overwrites the earlier tag.
        final String key = argb8 == null ? "" : argb8.trim().toUpperCase(Locale.ROOT);
        if (!key.isEmpty()) {
            final ColorTag tag = new ColorTag(color, priority, name);
            colorsByName.put(key, tag);
        }
    }
}
