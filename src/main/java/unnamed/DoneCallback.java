/*
 * Listener with one callback, onDone, which takes no arguments.
 */
package unnamed;

public
interface DoneCallback extends Listener {
  void onDone();
}
