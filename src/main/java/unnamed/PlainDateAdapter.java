/*
 * Date resolver for the plain Date type: adapt returns the same instance it is given, with no copy
 * or conversion.
 */
package unnamed;

import java.util.Date;

public final class PlainDateAdapter extends DateTypeResolver {
    public PlainDateAdapter(Class type) {
        super(type);
    }

    @Override
    public final Date adapt(Date date) {
        return date;
    }
}
