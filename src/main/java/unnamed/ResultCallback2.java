/*
 * Callback with one method, onResult, which receives a ChangeEvent.
 */
package unnamed;

public
interface ResultCallback2 {
  void onResult(ChangeEvent e);
}
