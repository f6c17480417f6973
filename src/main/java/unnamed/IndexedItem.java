/*
 * Abstract item that holds an int index fixed at construction; subclasses implement getIndex.
 */
package unnamed;

public abstract class IndexedItem {
  public final int index;

  public abstract int getIndex();

  public IndexedItem(int n) {
    this.index = n;
  }
}
