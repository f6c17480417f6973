/*
 * Presents a MapInterface as a set of its entries. Membership is a key lookup, size comes from the
 * map's delegate, and iteration and list access go through asList().
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;

public final class EntrySetView extends AbstractEntrySet {
    public final MapInterface map;

    public EntrySetView(MapInterface map) {
        this.map = map;
    }

    @Override
    public final boolean contains(Object obj) {
        // An entry counts as contained only when its key maps to an equal non-null value, so an
        // entry whose value is null never matches.
        if (obj instanceof Map.Entry) {
            Map.Entry entry = (Map.Entry) obj;
            Object obj2 = this.map.get(entry.getKey());
            if (obj2 != null && obj2.equals(entry.getValue())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final ListIteratorImpl listIterator2() {
        return asList().listIterator(0);
    }

    @Override
    public final int hashCode() {
        // The hash comes from the map's own entry set, not from iterating this view.
        return MapsCollections.hashCodeOf(this.map.entrySet());
    }

    @Override
    public final EntryIteratorBase entryIterator() {
        return new EntryIterator(this);
    }

    @Override
    public final Iterator iterator() {
        return asList().listIterator(0);
    }

    @Override
    public final int size() {
        return this.map.delegate.size();
    }
}
