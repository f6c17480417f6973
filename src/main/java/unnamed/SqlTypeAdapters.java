/*
 * Decides once, at class load, which type adapter factories are exposed: three factories when
 * java.sql.Date can be loaded, and an empty list otherwise.
 */
package unnamed;

import java.util.Collections;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public abstract class SqlTypeAdapters {
    public static List factories;

    static {
        // java.sql types are not present on every platform
        boolean hasSqlTypes = false;
        try {
            Class.forName("java.sql.Date");
            hasSqlTypes = true;
        } catch (ClassNotFoundException ignore) {
        }

        if (hasSqlTypes) {
            new jc0(0, Date.class);
            new jc0(1, Timestamp.class);

            zg0[] factories = {
                    gc0.b,
                    fc0.b,
                    ic0.b
            };

            // The list is wrapped as unmodifiable, so callers cannot add to it.
            SqlTypeAdapters.factories = Collections.unmodifiableList(Arrays.asList(factories));
        } else {
            SqlTypeAdapters.factories = Collections.EMPTY_LIST;
        }
    }
}
