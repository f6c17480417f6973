/*
 * Iterates MapNode links from a start node to an end node, including both ends, following left
 * links when direction is 0 and right links otherwise. onNodeRemoved keeps the range valid during
 * iteration by moving the end back one step or the cursor forward one step.
 */
package unnamed;

import java.util.Iterator;

public final class NodeIterator extends NodeIteratorBase implements Iterator {
  public MapNode next;
  public final int direction;
  public MapNode last;

  public NodeIterator(MapNode minimumMappedContext, MapNode maximumMappedContext, int direction) {
    this.direction = direction;
    this.last = maximumMappedContext;
    this.next = minimumMappedContext;
  }

  @Override
  public final void onNodeRemoved(MapNode node) {
    MapNode last = this.last;
    // Removing the node that is both cursor and end ends iteration.
    if (last == node && node == this.next) {
      this.last = null;
      this.next = null;
      last = null;
    }
    // The end steps in the direction opposite to advance, so the range still ends on a node that
    // is not the removed one.
    if (last == node) {
      switch (this.direction) {
        case 0:
          last = last.right;
          break;
        default:
          last = last.left;
          break;
      }
      this.last = last;
    }
    if (this.next == node) {
      // If the removed cursor was the end, or no end is set, nothing is left; otherwise the cursor
      // moves on.
      if(this.next == last || last == null){
        this.next = null;
      }else{
        this.next = advance(this.next);
      }
    }
  }

  public final MapNode advance(MapNode mapNode) {
    switch (this.direction) {
      case 0:
        return mapNode.left;
      default:
        return mapNode.right;
    }
  }

  @Override
  public final boolean hasNext() {
    return this.next != null;
  }

  @Override
  public final Object next() {
    MapNode result = this.next;
    // The end node is itself returned, and hasNext turns false after it or when no end is set.
    if(this.next == this.last || this.last == null){
      this.next = null;
    }else{
      this.next = advance(this.next);
    }
    return result;
  }
}
