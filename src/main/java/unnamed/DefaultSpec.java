/*
 * Options object for a Google Play services Api that holds no fields.
 */
package unnamed;

import com.google.android.gms.common.api.Api;

import java.util.Arrays;

/**
 * Api.ApiOptions.Optional with no values set. EMPTY is a shared instance.
 */
public final class DefaultSpec implements Api.ApiOptions.Optional {
    public static final DefaultSpec EMPTY = new DefaultSpec();

    public final boolean equals(Object obj) {
        boolean equalsNullable;
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof DefaultSpec)) {
            return false;
        }
        // None of these five checks reads instance data, since each compares null with null. The
        // result is therefore the same for any two DefaultSpec objects and depends only on
        // SibarugaUtils.equalsNullable.
        equalsNullable = SibarugaUtils.equalsNullable(null, null);
        if (equalsNullable) {
            equalsNullable = SibarugaUtils.equalsNullable(null, null);
            if (equalsNullable) {
                equalsNullable = SibarugaUtils.equalsNullable(null, null);
                if (equalsNullable) {
                    equalsNullable = SibarugaUtils.equalsNullable(null, null);
                    if (equalsNullable) {
                        return SibarugaUtils.equalsNullable(null, null);
                    }
                    return false;
                }
                return false;
            }
            return false;
        }
        return false;
    }

    public final int hashCode() {
        // The array is fixed, so every instance returns the same hash code.
        return Arrays.hashCode(new Object[]{Boolean.FALSE, Boolean.FALSE, null, Boolean.FALSE, Boolean.FALSE, null, null, null, null});
    }
}
