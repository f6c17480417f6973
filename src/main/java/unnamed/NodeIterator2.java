/*
 * Walks the nodes of a SavedStateMap from its start along next links, returning each node itself
 * and null once past the end rather than throwing. As a removal listener it keeps its place: when
 * the current node is removed it steps back to that node's previous. If there is no previous node,
 * it returns to the start state, so the next call yields the list's start as it is then.
 */
package unnamed;

import java.util.Iterator;

public final class NodeIterator2 extends NodeRemovalListener implements Iterator {
    public MapNode current;
    public boolean atStart;
    public final SavedStateMap list;

    public NodeIterator2(SavedStateMap savedStateMap) {
        this.list = savedStateMap;
        this.atStart = true;
    }

    @Override // unnamed.NodeRemovalListener
    public final void onNodeRemoved(MapNode mapNode) {
        if (mapNode == this.current) {
            this.current = mapNode.previous;
            this.atStart = this.current == null;
        }
    }

    @Override // java.util.Iterator
    public final boolean hasNext() {
        if (this.atStart) {
            return this.list.start != null;
        }
        MapNode mapNode = this.current;
        return (mapNode == null || mapNode.next == null) ? false : true;
    }

    @Override // java.util.Iterator
    public final Object next() {
        MapNode mapNode;
        if (this.atStart) {
            this.atStart = false;
            mapNode = this.list.start;
        } else {
            MapNode mapNode2 = this.current;
            mapNode = mapNode2 != null ? mapNode2.next : null;
        }
        this.current = mapNode;
        return mapNode;
    }
}
