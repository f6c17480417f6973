/*
 * Cancellation flag plus listener; setting a listener waits while busy and fires it immediately if
 * already cancelled.
 */
package unnamed;

public final class CancellationToken {
	public boolean cancelled;
	public CancelCallback cancelListener;
	public boolean busy;

	public final void setCancelListener(CancelCallback cancelListener)
	{
		synchronized (this) {
			while (busy) {
				try {
					wait();
				} catch (InterruptedException ignored) {
				}
			}
			if (this.cancelListener != cancelListener) {
				this.cancelListener = cancelListener;
				if (!cancelled || cancelListener == null) return;
			} else {
				return;
			}
		}
		// Called after leaving the monitor, so the callback never holds this token's lock.
		cancelListener.onCancel();
	}
}
