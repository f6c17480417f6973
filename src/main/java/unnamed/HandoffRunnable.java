package unnamed;

import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import dk.galbemex.gui.SibarugaStableMainActivity;
import dk.galbemex.gui.SibarugaStableServerListActivity;

/**
 * The hand-off from the server list to the room. Mode 0 (ackWatchdog) waits for the room to report
 * itself up (SibarugaUtils.initialized) and brings it to the front once if it has not after
 * ACK_TIMEOUT_MS; mode 1 (resumeCheck) brings back the room of a service that was already handed
 * off when the list is resumed.
 */
public final class HandoffRunnable implements Runnable {
    public static final long ACK_TIMEOUT_MS = 4000, ACK_POLL_MS = 250;
    public final SibarugaStableServerListActivity activity;
    public final int mode;

    public HandoffRunnable(SibarugaStableServerListActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void run() {
        SibarugaStableServerListActivity a = activity;
        if (SibarugaUtils.initialized || a.isFinishing()) return;
        ChatHost service = a.activityState.connected ? a.activityState.getService() : null;
        if (mode == 0) {
            if (!a.loginHandled) return;
            if (SystemClock.uptimeMillis() - a.loginCompletedAt < ACK_TIMEOUT_MS) {
                a.uiHandler.postDelayed(this, ACK_POLL_MS);
                return;
            }
            Log.w("SIBARUGA_HANDOFF", "No ACK from stable Main UI; bringing it to front");
        } else {
            if (a.loginHandled || service == null || !service.handedOff || !service.connected) return;
            Log.i("SIBARUGA_HANDOFF", "Service already handed off; restoring Main UI");
        }
        Intent main = new Intent(a, SibarugaStableMainActivity.class);
        if (service != null && service.serverEntry != null) main.putExtra("servername", service.serverEntry.name);
        a.startActivity(main.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }
}
