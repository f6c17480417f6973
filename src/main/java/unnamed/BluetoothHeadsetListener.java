/*
 * Receives the headset profile proxy for a BluetoothScoManager and wires it up: the proxy is
 * stored on the manager, SCO is started at once if a headset is already connected, and the
 * manager's receiver is registered for headset connection-state broadcasts before scoRequested is
 * set. Disconnecting the profile only clears the stored proxy.
 */
package unnamed;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

public final class BluetoothHeadsetListener implements BluetoothProfile.ServiceListener {
    public final BluetoothScoManager controller;

    public BluetoothHeadsetListener(BluetoothScoManager controller) {
        this.controller = controller;
    }

    @Override
    public final void onServiceConnected(int profile, BluetoothProfile proxy) {
        BluetoothScoManager sco = this.controller;
        Context context = sco.context;

        // Profile 1 is BluetoothProfile.HEADSET; proxies for any other profile are ignored.
        if (profile != 1) {
            return;
        }

        sco.headset = (BluetoothHeadset) proxy;

        // On API 31 and later, a nonzero permission result returns here with the proxy already
        // stored, so no device query, no receiver registration, and scoRequested keeps its
        // previous value.
        if (Build.VERSION.SDK_INT >= 31
                && ColorMatrices.checkPermission(context, AppPermission.BLUETOOTH.permission) != 0) {
            return;
        }

        if (!sco.headset.getConnectedDevices().isEmpty()) {
            sco.start();
        }

        IntentFilter intentFilter = new IntentFilter("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
        context.registerReceiver(sco.headsetStateReceiver, intentFilter);

        sco.scoRequested = true;
    }

    @Override
    public final void onServiceDisconnected(int profile) {
        if (profile == 1) {
            this.controller.headset = null;
        }
    }
}

/* Listener profil headset:
   - menerima BluetoothHeadset saat service terhubung
   - menyimpan reference ke controller
   - start SCO saat headset sudah terhubung
   - register receiver untuk perubahan koneksi headset
   - membersihkan reference saat service disconnect
*/
