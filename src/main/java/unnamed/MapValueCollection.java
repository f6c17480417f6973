/*
 * Presents the values of map l6 as a java.util.Collection view. Reads and removals go straight to
 * the map: a(obj) gives an index that is treated as absent when negative, i(index) reads the value
 * at an index, g(index) removes by index and d holds the count. Adding through the view is not
 * supported.
 */
package unnamed;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;

public final class MapValueCollection implements Collection {
    public final l6 map;

    public MapValueCollection(l6 map) {
        this.map = map;
    }

    @Override // java.util.Collection
    public final boolean add(Object obj) {
        throw new UnsupportedOperationException();
    }

    @Override // java.util.Collection
    public final boolean addAll(Collection collection) {
        throw new UnsupportedOperationException();
    }

    @Override // java.util.Collection
    public final void clear() {
        // Clearing the view clears the whole map, keys included.
        this.map.clear();
    }

    @Override // java.util.Collection
    public final boolean contains(Object obj) {
        // A value counts as present when a(obj) gives a non-negative index.
        return this.map.a(obj) >= 0;
    }

    @Override // java.util.Collection
    public final boolean containsAll(Collection collection) {
        Iterator it = collection.iterator();
        while (it.hasNext()) {
            if (!contains(it.next())) {
                return false;
            }
        }
        return true;
    }

    @Override // java.util.Collection
    public final boolean isEmpty() {
        return this.map.isEmpty();
    }

    @Override // java.util.Collection, java.lang.Iterable
    public final Iterator iterator() {
        // Iteration is delegated to h6 built with this map and selector 1.
        return new h6(this.map, 1);
    }

    @Override // java.util.Collection
    public final boolean remove(Object obj) {
        // Only the single entry at the index found by a(obj) is removed.
        xb0 arrayMap = this.map;
        int index = arrayMap.a(obj);
        if (index < 0) {
            return false;
        }
        arrayMap.g(index);
        return true;
    }

    @Override // java.util.Collection
    public final boolean removeAll(Collection collection) {
        xb0 arrayMap = this.map;
        // After g(index) the loop steps index back and lowers size, so the element that moved into
        // that slot is tested too. With 3 values where the first two match, index 0 is removed
        // twice and the loop ends with size 1.
        int size = arrayMap.d;
        boolean changed = false;
        for (int index = 0; index < size; index++) {
            if (collection.contains(arrayMap.i(index))) {
                arrayMap.g(index);
                index--;
                size--;
                changed = true;
            }
        }
        return changed;
    }

    @Override // java.util.Collection
    public final boolean retainAll(Collection collection) {
        xb0 arrayMap = this.map;
        // Same shifting walk as removeAll, with the test inverted so that only values contained in
        // the argument survive.
        int size = arrayMap.d;
        boolean changed = false;
        for (int index = 0; index < size; index++) {
            if (!collection.contains(arrayMap.i(index))) {
                arrayMap.g(index);
                index--;
                size--;
                changed = true;
            }
        }
        return changed;
    }

    @Override // java.util.Collection
    public final int size() {
        return this.map.d;
    }

    @Override // java.util.Collection
    public final Object[] toArray(Object[] array) {
        xb0 arrayMap = this.map;
        int size = arrayMap.d;
        // A too-small array is replaced by a new one of the same component type; one longer than
        // size gets null right after the last value, as the Collection contract asks.
        if (array.length < size) {
            array = (Object[]) Array.newInstance(array.getClass().getComponentType(), size);
        }
        for (int index = 0; index < size; index++) {
            array[index] = arrayMap.i(index);
        }
        if (array.length > size) {
            array[size] = null;
        }
        return array;
    }

    @Override // java.util.Collection
    public final Object[] toArray() {
        xb0 arrayMap = this.map;
        int size = arrayMap.d;
        // The plain form always allocates an array of exactly size.
        Object[] array = new Object[size];
        for (int index = 0; index < size; index++) {
            array[index] = arrayMap.i(index);
        }
        return array;
    }
}
