/*
 * Runs one of two deferred actions on a ChatHost: mode 0 restarts Bluetooth SCO audio, and any
 * other mode carries out a pending update.
 */
package unnamed;

public final class OwnerActionRunnable implements Runnable {
    public final int mode;

    public final ChatHost owner;

    public OwnerActionRunnable(ChatHost chatHost, int mode) {
        this.mode = mode;
        this.owner = chatHost;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                ChatHost chatHost = this.owner;
                BluetoothScoManager bluetoothScoManager = chatHost.scoManager;
                // SCO is restarted only when a manager exists, SCO was requested and started, and
                // no headset is connected.
                if (bluetoothScoManager != null && bluetoothScoManager.scoRequested && bluetoothScoManager.started && !chatHost.scoManager.headsetConnected) {
                    chatHost.scoManager.startSco();
                }
                return;
            default:
                ChatHost chatHost2 = this.owner;
                if (chatHost2.updatePending) {
                    chatHost2.performPendingUpdate();
                }
                return;
        }
    }
}
