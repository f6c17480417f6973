/*
 * Callback interface with one method taking a single int.
 */
package unnamed;

public interface IntCallback {
    void accept(int err_code);
}
