/*
 * Drives Bluetooth SCO headset audio through AudioManager. start() and stop() set the started flag
 * and then, for each registered listener, cast it to ChatHost and call startSco() or stopSco() on
 * that host's manager. startSco() only proceeds while started is true, so start() has to set the
 * flag before its loop. startSco() and stopSco() are synchronized and pair up through scoStarting
 * and receiverRegistered, so repeated calls neither register the SCO state receiver twice nor
 * unregister it when it isn't registered.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.content.IntentFilter;
import android.media.AudioManager;

import java.util.concurrent.CopyOnWriteArraySet;

public final class BluetoothScoManager {
   public volatile boolean started;
   public final BluetoothEventReceiver headsetStateReceiver;
   public BluetoothHeadset headset;
   public boolean receiverRegistered;
   public final CopyOnWriteArraySet scoListeners;
   public final BluetoothEventReceiver scoStateReceiver;
   public final AudioManager audioManager;
   public final BluetoothAdapter bluetoothAdapter;
   public final BluetoothHeadsetListener headsetListener;
   public final CopyOnWriteArraySet stateListeners;
   public final ChatHost context;
   public boolean scoAudioConnected;
   public boolean scoRequested;
   public volatile boolean headsetConnected;
   public boolean scoStarting;

   public BluetoothScoManager(ChatHost context) {
      this.context = context;
      this.audioManager = (AudioManager)context.getSystemService("audio");
      this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
      this.headsetStateReceiver = new BluetoothEventReceiver(this, 0);
      this.scoStateReceiver = new BluetoothEventReceiver(this, 1);
      this.headsetListener = new BluetoothHeadsetListener(this);
      this.scoListeners = new CopyOnWriteArraySet<>();
      this.stateListeners = new CopyOnWriteArraySet<>();
      this.started = false;
      this.headsetConnected = false;
   }


   public final void start() {
      this.started = true;
      for (ScoListener listener : (CopyOnWriteArraySet<ScoListener>) this.scoListeners) {
         ((ChatHost)listener).scoManager.startSco();
      }
   }

   public final void stop() {
      this.started = false;
      for (ScoListener listener : (CopyOnWriteArraySet<ScoListener>) this.scoListeners) {
         ((ChatHost)listener).scoManager.stopSco();
      }
   }

   public final synchronized void startSco() {
      // Skips when the device can't route SCO outside a call, when start() hasn't run, or when a
      // start is already pending.
      if (this.audioManager.isBluetoothScoAvailableOffCall() && this.started && !this.scoStarting) {
         this.context.registerReceiver(this.scoStateReceiver, new IntentFilter("android.media.ACTION_SCO_AUDIO_STATE_UPDATED"));
         // Mode 3 is AudioManager.MODE_IN_COMMUNICATION; stopSco() puts back MODE_NORMAL (0).
         this.audioManager.setMode(3);
         this.audioManager.startBluetoothSco();
         this.receiverRegistered = true;
         this.scoStarting = true;
      }
   }

   public final synchronized void stopSco() {
      if (this.scoStarting) {
         this.audioManager.stopBluetoothSco();
         this.audioManager.setMode(0);
         // unregisterReceiver throws for a receiver that isn't registered, so the flag guards the
         // call.
         if (this.receiverRegistered) {
            this.context.unregisterReceiver(this.scoStateReceiver);
            this.receiverRegistered = false;
         }

         this.scoStarting = false;
      }
   }

}
