package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * An activity's connection to the voice service: whether it is bound, the service, and the
 * activity's hooks, which it registers with the service while bound. After unbindService the
 * activity calls onServiceDisconnected(null) itself, since Android does not.
 */
public final class ActivityState implements ServiceConnection {
    public final ItemActionListener owner;
    public boolean connected;
    public ChatHost service;

    public ActivityState(ItemActionListener owner) {
        this.owner = owner;
    }

    public ChatHost getService() {
        return service;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        service = ((ServiceBinder) binder).service;
        connected = true;
        service.listeners.add(owner);
        owner.onServiceConnected(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        ChatHost old = service;
        connected = false;
        service = null;
        if (old == null) return;
        old.listeners.remove(owner);
        owner.onServiceDisconnected(old);
    }
}
