/*
 * Acts as a type adapter factory that decides for each class whether it is skipped when
 * serializing or deserializing. If either applies, it returns an ExcludedTypeAdapter carrying both
 * flags; otherwise it returns null so other factories handle the type. Both strategy lists are the
 * same empty list.
 */
package unnamed;

import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class ClassExcluder implements zg0, Cloneable {
    public static final ClassExcluder DEFAULT = new ClassExcluder();
    public final List serializationStrategies = Collections.EMPTY_LIST;
    public final List deserializationStrategies = serializationStrategies;

    @Override
    public final Object clone() {
        try {
            // Cloneable is implemented, so super.clone cannot throw here; the catch turns that
            // impossible case into an AssertionError.
            return (ClassExcluder) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Only when deserializing, a class that is not an enum, not static, and anonymous or local is
     * excluded. With the strategy lists empty, every other class returns false at the hasNext
     * check.
     */
    public final boolean isExcluded(Class clazz, boolean serialize) {
        if (!serialize && !Enum.class.isAssignableFrom(clazz)) {
            if (!Modifier.isStatic(clazz.getModifiers()) && (clazz.isAnonymousClass() || clazz.isLocalClass())) {
                return true;
            }
        }
        Iterator it = (serialize ? this.serializationStrategies : this.deserializationStrategies).iterator();
        if (!it.hasNext()) {
            return false;
        }
        it.next();
        MarginInsetsListener.throwClassCast();
        return false;
    }

    @Override
    public final JsonTypeAdapter a(a4 gson, fi0 typeToken) {
        Class cls = typeToken.a;
        boolean zIsExcluded = isExcluded(cls, true);
        boolean zIsExcluded2 = isExcluded(cls, false);
        if (zIsExcluded || zIsExcluded2) {
            // The deserialization flag is passed before the serialization flag.
            return new ExcludedTypeAdapter(this, zIsExcluded2, zIsExcluded, gson, typeToken);
        }
        return null;
    }
}
