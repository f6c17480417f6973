/*
 * Single-method callback: implementers put their cancellation handling in onCancel.
 */
package unnamed;

public interface CancelCallback {
   void onCancel();
}
