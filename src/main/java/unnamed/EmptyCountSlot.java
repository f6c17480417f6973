/*
 * IndexedItem whose getIndex always returns 0, whatever source index the constructor passes to the
 * superclass.
 */
package unnamed;

public final class EmptyCountSlot extends IndexedItem {
    @Override
    public final int getIndex() {
        return 0;
    }

    public EmptyCountSlot(int sourceIndex) {
        super(sourceIndex);
    }
}
