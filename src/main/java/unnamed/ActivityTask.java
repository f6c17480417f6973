package unnamed;

import android.os.SystemClock;

import dk.galbemex.gui.SibarugaMainActivity;

/**
 * Posted work of the room: 0 the throttled refresh poll, 3 and 4 a forced receive-policy refresh,
 * 5 the startup work, 6 the follow-up after leaving the own channel, 7 a second view refresh.
 */
public final class ActivityTask implements Runnable {
    public final SibarugaMainActivity activity;
    public final int id;

    public ActivityTask(SibarugaMainActivity activity, int id) {
        this.activity = activity;
        this.id = id;
    }

    @Override
    public void run() {
        if (activity.isFinishing() || activity.isDestroyed()) return;
        switch (id) {
            case 0:
                activity.lastRefreshElapsed = SystemClock.elapsedRealtime();
                activity.refreshViews();
                break;
            case 3:
            case 4:
                activity.refreshSelfRx(true);
                break;
            case 5:
                activity.startIdentitySync();
                activity.showBackgroundGuide();
                AddressDialogs.promptAddressIfMissing(activity);
                break;
            case 6:
                activity.refreshViews();
                activity.refreshSelfRx(false);
                break;
            default:
                activity.refreshViews();
                break;
        }
    }
}
