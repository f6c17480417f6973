/*
 * Callback receiving a boolean state change for the item at an index.
 */
package unnamed;

public interface BooleanEventListener {
    void onChanged(int index, boolean state);
}
