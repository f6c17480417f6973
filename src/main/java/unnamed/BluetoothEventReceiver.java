/*
 * Receives Bluetooth broadcasts for a BluetoothScoManager and writes what they report into the
 * manager's flags.
 */
package unnamed;

import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/**
 * Mode 0: a headset's connection state, which starts or stops SCO. Mode 1: the state of the SCO
 * audio link.
 */
public final class BluetoothEventReceiver extends BroadcastReceiver {
    public final BluetoothScoManager manager;
    /**
     * 0 handles headset connection changes; any other value handles SCO audio state changes.
     */
    public final int mode;

    public BluetoothEventReceiver(BluetoothScoManager manager, int mode) {
        this.manager = manager;
        this.mode = mode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mode == 0) {
            // A missing extra counts as disconnected, so only STATE_CONNECTED starts SCO and every
            // other state, including connecting, stops it.
            manager.headsetConnected = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED) == BluetoothProfile.STATE_CONNECTED;
            if (manager.headsetConnected) manager.start();
            else manager.stop();
        } else {
            // A missing extra counts as an error, which leaves the flag false.
            manager.scoAudioConnected = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_ERROR) == AudioManager.SCO_AUDIO_STATE_CONNECTED;
        }
    }
}
