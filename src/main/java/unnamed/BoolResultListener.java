/*
 * Callback that receives a single boolean value each time it changes.
 */
package unnamed;

public interface BoolResultListener {
    void onValueChanged(boolean value);
}
