package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dk.galbemex.backend.SibarugaTeamTalkService;

/**
 * Mode 1 (the only one used): the hardware PTT key's "com.talkpod.ptt.down" / "up" broadcasts for
 * a {@link PttServiceConnection}. A press binds to a running voice service first; the connection
 * replays it once bound.
 */
public final class MultiBroadcastReceiver extends BroadcastReceiver {
    public final PttServiceConnection connection;

    public MultiBroadcastReceiver(int mode, PttServiceConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PttServiceConnection c = connection;
        if ("com.talkpod.ptt.down".equals(intent.getAction())) {
            c.pendingStart = true;
            if (!c.connected && !c.connecting) {
                c.connecting = c.appContext.bindService(new Intent(c.appContext, SibarugaTeamTalkService.class), c, 0);
            } else {
                c.updatePtt();
            }
        } else if ("com.talkpod.ptt.up".equals(intent.getAction())) {
            c.pendingStart = false;
            if (c.pttActive && !c.wasTalking && c.service != null) c.service.setTransmitting(false);
            c.pttActive = false;
        }
    }
}
