/*
 * A live Set view of the keys of an ArrayMapBase. Lookups, removals and clear go straight to the
 * map, so changes show both ways, while add and addAll throw UnsupportedOperationException. Size
 * is the map's count field, and iteration, hashing and array copies reach keys by index through
 * keyAt.
 */
package unnamed;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public final class KeySetView implements Set {
    public final ArrayMapBase map;

    public KeySetView(ArrayMapBase arrayMapBase) {
        this.map = arrayMapBase;
    }

    @Override
    public final boolean add(Object obj) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean addAll(Collection collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void clear() {
        this.map.clear();
    }

    @Override
    public final boolean contains(Object obj) {
        return this.map.containsKey(obj);
    }

    @Override
    public final boolean containsAll(Collection collection) {
        return this.map.containsAllKeys(collection);
    }

    @Override
    public final boolean equals(Object obj) {
        ArrayMapBase arrayMapBase = this.map;
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Set)) {
            return false;
        }
        Set set = (Set) obj;
        try {
            // Equal means the same size and every element of the other set is a key here. A
            // NullPointerException or ClassCastException while checking turns into false instead
            // of escaping.
            return arrayMapBase.count == set.size() && arrayMapBase.containsAllKeys(set);
        } catch (NullPointerException | ClassCastException unused) {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        xb0 arrayMap = this.map;
        int iHashCode = 0;
        // The hash is the sum of key hashes, with null counting as 0, so it does not depend on key
        // order and equal sets hash alike, as the Set contract needs.
        for (int index = arrayMap.count - 1; index >= 0; index--) {
            Object key = arrayMap.keyAt(index);
            iHashCode += key == null ? 0 : key.hashCode();
        }
        return iHashCode;
    }

    @Override
    public final boolean isEmpty() {
        return this.map.isEmpty();
    }

    @Override
    public final Iterator iterator() {
        return new ArrayMapIterator(this.map, 0);
    }

    @Override
    public final boolean remove(Object obj) {
        xb0 arrayMap = this.map;
        int index = arrayMap.indexOfKey(obj);
        if (index < 0) {
            return false;
        }
        arrayMap.removeAt(index);
        return true;
    }

    @Override
    public final boolean removeAll(Collection collection) {
        return this.map.removeAllKeys(collection);
    }

    @Override
    public final boolean retainAll(Collection collection) {
        xb0 arrayMap = this.map;
        int i = arrayMap.count;
        // The loop runs from the last index down so removeAt never shifts an index not yet
        // visited. The result compares counts: 5 keys with 2 removed leaves 3, so it returns true.
        for (int i2 = i - 1; i2 >= 0; i2--) {
            if (!collection.contains(arrayMap.keyAt(i2))) {
                arrayMap.removeAt(i2);
            }
        }
        return i != arrayMap.count;
    }

    @Override
    public final int size() {
        return this.map.count;
    }

    @Override
    public final Object[] toArray() {
        xb0 arrayMap = this.map;
        int i = arrayMap.count;
        Object[] objArr = new Object[i];
        for (int i2 = 0; i2 < i; i2++) {
            objArr[i2] = arrayMap.keyAt(i2);
        }
        return objArr;
    }

    @Override
    public final Object[] toArray(Object[] objArr) {
        xb0 arrayMap = this.map;
        int i = arrayMap.count;
        // An array that is too short is replaced by a new one of the same component type. A longer
        // array gets null just after the last key: length 5 with 3 keys sets index 3 to null.
        if (objArr.length < i) {
            objArr = (Object[]) Array.newInstance(objArr.getClass().getComponentType(), i);
        }
        for (int i2 = 0; i2 < i; i2++) {
            objArr[i2] = arrayMap.keyAt(i2);
        }
        if (objArr.length > i) {
            objArr[i] = null;
        }
        return objArr;
    }
}
