/*
 * Callback type with one no-argument refresh method for implementers to supply.
 */
package unnamed;

public interface Refreshable {
    void refresh();
}
